package pl.pellefen.commons.c;

import android.os.Process;

public class PriorityThread extends Thread {
    protected final String tag = getClass().getSimpleName();
    protected final int priority;

    /**
     * Allocates a new {@code PriorityThread} object. The {@code
     * target} is the object whose {@code run} method is called.
     *
     * @param runnable the object whose {@code run} method is called.
     * @param shortName the name of the new thread.
     * @param priority the Android thread priority, clamped to the range 0..19.
     */
    public PriorityThread(final Runnable runnable, final String shortName, int priority) {
        super(runnable, shortName);
        this.priority = clampPriority(priority);
    }

    private int clampPriority(final int priority) {
        // The range is 0 (DEFAULT) to 19 (LOWEST), so -8 becomes 0 and 25 becomes 19. Priorities
        // above the default cannot be requested.
        return Math.min(Math.max(priority, Process.THREAD_PRIORITY_DEFAULT), Process.THREAD_PRIORITY_LOWEST);
    }

    @Override
    public final void run() {
        try {
            // setThreadPriority applies to the calling thread, so it must run here on the new
            // thread, not in the constructor.
            Process.setThreadPriority(priority);
        } catch(Exception e) {
            // run with the current priority if it cannot be set
        }
        super.run();
    }
}
