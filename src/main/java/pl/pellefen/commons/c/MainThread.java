/*
 * Static helpers to test for, enforce and post work to the Android main thread.
 */
package pl.pellefen.commons.c;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    public static boolean isMainThread() {
        // A thread with no looper gets null from myLooper(), so it counts as not being the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNotMainThread() {
        return !isMainThread();
    }

    public static void checkMainThread() {
        if(isNotMainThread()) {
            throw new WrongThreadException("It must be called from the main thread!");
        }
    }

    public static void post(final Runnable runnable) {
        if(runnable == null) {
            throw new NullPointerException("Runnable cannot be null");
        }
        mainHandler.post(runnable);
    }


    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
