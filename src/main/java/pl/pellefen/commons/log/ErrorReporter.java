package pl.pellefen.commons.log;

import android.content.Context;

import com.b.a.d;

public class ErrorReporter {

    private static boolean initialized = false;

    /**
     * Synchronized guard, so the reporter is set up once per process and with the application
     * context.
     */
    public synchronized static void init(final Context context) {
        if (!initialized) {
            initialized = true;
            d.a(context.getApplicationContext());
        }
    }

    public static void reportException(final Throwable t) {
        d.a(t);
    }

    public static void logMessage(final String msg, final int priority) {
        d.a(msg, priority);
    }
}
