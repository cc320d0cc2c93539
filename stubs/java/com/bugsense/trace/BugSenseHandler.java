// Stand-in for BugSense's crash-report client (com.bugsense.trace.BugSenseHandler), which no
// registry serves: it logs reports locally through android.util.Log and sends nothing.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
    private static final String TAG = "BugSense";

    /**
     * The apiKey is ignored; the real client sends reports under that key.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void sendException(Throwable t) {
        Log.e(TAG, "exception report", t);
    }

    public static void sendExceptionMessage(String tag, String message, Exception e) {
        Log.e(TAG, tag + ": " + message, e);
    }
}
