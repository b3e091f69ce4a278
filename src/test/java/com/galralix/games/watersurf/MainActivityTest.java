/*
 * Exercises MainActivity under Robolectric, one fresh activity per test: system-service shadows
 * are primed through the controller before setup so onCreate sees them, then the test drives
 * lifecycle steps or engine messages and checks replies, dialogs, toasts and logs. The billing and
 * ad stubs answer by posting to the main looper, so tests idle it before checking, and the
 * analytics and ad outcomes are observed through ShadowLog.
 */
package com.galralix.games.watersurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own built but uncreated activity,
     * whose system services can be shadowed before onCreate reads them.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity start() {
        return controller.setup().get();
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper, where the stubs post their callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String text) {
        // Substring match over all messages logged since the test began or the last
        // ShadowLog.clear.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void startReadsTheTelephonyDeviceIdAndAnswersUnpaid() {
        // Primed before start() because setup reads it; the uuid reply echoes it whatever follows
        // the colon.
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        MainActivity activity = start();
        assertEquals("com.galralix.games.watersurf", activity.getPackageName());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertEquals("uuid:356938035643809", activity.OnCppMessage("uuid:1"));
        // Nothing is owned under the billing stub, hence 0.
        assertEquals("pay:0", activity.OnCppMessage("pay:1"));
    }

    private MainActivity startWithWifiMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        // Telephony stays unprimed here, forcing the device id to fall back to this MAC.
        shadowOf(controller.get().getSystemService(WifiManager.class)).setConnectionInfo(info);
        return start();
    }

    @Test
    public void withoutTelephonyIdTheDeviceIdIsTheWifiMacWithoutColons() {
        // Colons are dropped: a1:b2:c3:d4:e5:f6 becomes a1b2c3d4e5f6.
        assertEquals("uuid:a1b2c3d4e5f6", startWithWifiMac("a1:b2:c3:d4:e5:f6").OnCppMessage("uuid:1"));
    }

    @Test
    public void withoutTelephonyIdOrWifiMacTheGameStillStarts() {
        // Only startup and message replies are checked with both id sources empty, not the id.
        assertEquals("hello:world!", startWithWifiMac(null).OnCppMessage("hello:1"));
    }

    @Test
    public void analyticsSessionOpensOnStartAndEndsOnStop() {
        // Never resumed, so the session must open at start; stop alone then closes it.
        controller.create().start();
        assertTrue(logged("Session started with key YOUR_FLURRY_API_KEY"));
        controller.stop();
        assertTrue(logged("Session ended with key YOUR_FLURRY_API_KEY"));
    }

    @Test
    public void screenStaysBrightWhileResumed() {
        start();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
    }

    @Test
    public void engineMessagesAnswerByNameInAnyCase() {
        MainActivity activity = start();
        // Names match in any case; no colon gives an empty reply and an unknown name throws.
        assertEquals("hello:world!", activity.OnCppMessage("HeLLo:1"));
        assertEquals("", activity.OnCppMessage("hello"));
        assertThrows(IllegalArgumentException.class, () -> activity.OnCppMessage("nosuch:1"));
        activity.OnCppMessage("exit:1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void javaExitMessageEndsTheGame() {
        MainActivity activity = start();
        activity.OnJavaMessage("exit:now");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadedInterstitialIsShownOnShowad() {
        MainActivity activity = start();
        // A non-empty ad unit loads in the stub, but only once idled.
        activity.loadInterstitial("ca-app-pub-test");
        idle();
        assertTrue(logged("onAdLoaded"));
        assertEquals("", activity.OnCppMessage("showad:1"));
        idle();
        assertTrue(logged("onAdClosed"));
        // Once shown, a second load asks for a fresh ad.
        ShadowLog.clear();
        activity.loadInterstitial("ca-app-pub-test");
        idle();
        assertTrue(logged("onAdLoaded"));
    }

    @Test
    public void interstitialWithoutAdUnitFailsAsInvalidAndIsNotShown() {
        MainActivity activity = start();
        // An empty id fails as ERROR_CODE_INVALID_REQUEST, so the ad never becomes loaded.
        activity.loadInterstitial("");
        idle();
        assertTrue(logged("onAdFailedToLoad (Invalid request)"));
        activity.showInterstitial("1");
        assertTrue(logged("Interstitial ad was not ready to be shown."));
    }

    @Test
    public void showinfoToastsFromAnotherThread() throws InterruptedException {
        MainActivity activity = start();
        activity.showinfo("Saved");
        // Polls for up to about two seconds, 200 rounds of 10 ms, idling each round to run the
        // toast posted back.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void networkStateFollowsTheConnections() {
        MainActivity activity = start();
        // Robolectric starts connected, so only marking every network DISCONNECTED turns the check
        // false.
        assertTrue(MainActivity.checkConState(activity));
        for (NetworkInfo info : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(MainActivity.checkConState(activity));
    }

    @Test
    public void volumeStepsMusicUpAndDown() {
        MainActivity activity = start();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // From 5, up gives 6 and two downs 4: one step per call.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.setvolumeup("");
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.setvolumedown("");
        activity.setvolumedown("");
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void loadingDialogShowsUntilStopped() {
        MainActivity activity = start();
        assertEquals("Loading", activity.Startloading("Loading"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Loading", shadowOf((ProgressDialog) dialog).getMessage());
        assertEquals("Done", activity.Stoploading("Done"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingStoppedFromTheGameThreadBeforeItShowsIsDismissed() throws InterruptedException {
        MainActivity activity = start();
        // Both calls run off the main thread before any idling, so the stop arrives before the
        // dialog has shown; it must still end hidden.
        Thread game = new Thread(() -> activity.Stoploading(activity.Startloading("Loading")));
        game.start();
        game.join();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void languageIsChineseOnlyForZh() {
        // Robolectric's default locale is English, so this gives 0.
        assertEquals(0, start().isChinese());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void languageIsChineseForTraditionalChinese() {
        assertEquals(1, start().isChinese());
    }

    @Test
    public void errorDialogIsPostedWithTitleMessageAndOk() {
        start().ShowDialog("Error", "Broken");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals("Broken", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
    }

    @Test
    public void billingOwnsNothingAndEveryPurchaseEndsUnpaid() {
        MainActivity activity = start();
        // The stub's setup succeeds, so no error dialog may appear after idling.
        activity.loadIAB("key");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("NONE", activity.checkBought("coins_100"));
        // The stub cancels every flow, which the activity reports in an alert dialog; the pay
        // status stays 0.
        activity.Buy("coins_100");
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("pay:0", activity.OnCppMessage("pay:1"));
    }
}
