// Stand-in for the Flurry analytics SDK, whose service is gone: it keeps the open session's key and
// logs the session's start and end.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String sessionKey;

    public static void onStartSession(Context context, String apiKey) {
        sessionKey = apiKey;
        Log.i(TAG, "Session started with key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "Session ended with key " + sessionKey);
        sessionKey = null;
    }
}
