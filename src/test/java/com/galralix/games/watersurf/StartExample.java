/*
 * Drives a fully set-up MainActivity with engine messages taken from a system property, prints
 * each reply, then tears the activity down through pause, stop and destroy.
 */
package com.galralix.games.watersurf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, as on a device: Android starts MainActivity, then the native game sends each message of
 * the comma-separated system property "messages" to OnCppMessage. Run it with
 * mvn -q test -Dtest=StartExample -Dmessages=hello:1,uuid:1,pay:1
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Defaults to hello:1 when the property is unset; since the list is split on commas, no
        // single message can contain one.
        for (String message : System.getProperty("messages", "hello:1").split(",")) {
            System.out.println(message + " -> " + controller.get().OnCppMessage(message));
        }
        controller.pause().stop().destroy();
    }
}
