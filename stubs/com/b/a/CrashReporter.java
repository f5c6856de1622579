/*
 * Every call only writes to the Android log under one tag; nothing is kept.
 */
package com.b.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting service's client, which no registry serves. It reports
 * nothing to any server: it writes what it is given to the log.
 */
public final class CrashReporter {
    private static final String TAG = "ErrorReporter";

    public static void start(Context context) {
        Log.i(TAG, "crash reporting stand-in started for " + context.getPackageName());
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "reported exception", t);
    }

    public static void log(String message, int value) {
        Log.i(TAG, message + ": " + value);
    }
}
