/*
 * Wraps CrashReporter: starts it once per process, then forwards exceptions and log messages with
 * their priority.
 */
package pl.pellefen.commons.log;

import android.content.Context;

import com.b.a.CrashReporter;

public class ErrorReporter {

    private static boolean initialized = false;

    /**
     * Being synchronized together with the flag means concurrent or repeated calls start the
     * reporter only once.
     */
    public synchronized static void init(final Context context) {
        if (!initialized) {
            initialized = true;
            CrashReporter.start(context.getApplicationContext());
        }
    }

    public static void reportException(final Throwable t) {
        CrashReporter.logException(t);
    }

    public static void logMessage(final String msg, final int priority) {
        CrashReporter.log(msg, priority);
    }
}
