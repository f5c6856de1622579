package pl.pellefen.commons.c;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Execute queued <code>Runnable</code>s on a <code>Looper</code> thread with
 * soft and hard timeouts. The soft timeout is set to check for queued
 * <code>Runnable</code>s after a certain number of milliseconds from the
 * last enqueued message. The hard timeout is set to force check for
 * <code>Runnable</code>s after a certain number of milliseconds from the
 * first enqueued message. This works to handle enqueuing messages within
 * very short time periods and avoid timeouts, but also guarantees messages
 * will not be indefinitely delayed.
 */
public class TimedTaskQueue {
    private static final String TAG = TimedTaskQueue.class.getSimpleName();

    private final Handler handler;
    private final BlockingQueue<Runnable> queue;
    private final int softMaxTimeMs;
    private final int hardMaxTimeMs;

    /**
     * Create a queue with the looper. Both timeouts must be greater than 0
     * and soft must be less than hard.
     *
     * @param looper The looper to process tasks on.
     * @param softMaxTimeMs The soft timeout in milliseconds.
     * @param hardMaxTimeMs The hard timeout in milliseconds.
     * @throws NullPointerException if looper is <code>null</code>.
     * @throws IllegalArgumentException If either timeout is less than 1 or
     * the hard timeout is not greater than the soft timeout.
     */
    public TimedTaskQueue(final Looper looper, final int softMaxTimeMs, final int hardMaxTimeMs) {
        if (looper == null) {
            throw new NullPointerException("Looper cannot be null");
        }
        if (softMaxTimeMs <= 0) {
            throw new IllegalArgumentException("Soft max time in queue must be > 0");
        }
        if (hardMaxTimeMs <= 0) {
            throw new IllegalArgumentException("Hard max time in queue must be > 0");
        }
        if (hardMaxTimeMs <= softMaxTimeMs) {
            throw new IllegalArgumentException("Hard max time must be > soft max time");
        }

        // Unbounded (capacity Integer.MAX_VALUE), so offer fails only at that size.
        queue = new LinkedBlockingQueue<>();
        this.softMaxTimeMs = softMaxTimeMs;
        this.hardMaxTimeMs = hardMaxTimeMs;
        // The handler uses the given looper, so tasks run on that looper's thread, not on the
        // caller's thread.
        this.handler = new TimedTaskQueueHandler(this, looper);
    }

    /**
     * Enqueue a <code>Runnable</code> task on the queue and delay processing
     * until timeouts expire. The enqueued task will be send to the looper
     * provided in the constructor.
     *
     * @param task The <code>Runnable</code> to enqueue.
     * @return <code>true</code> if the task was successfully added to the
     * queue, <code>false</code> otherwise.
     * @throws NullPointerException if the <code>task</code> is
     * <code>null</code>.
     */
    public boolean enqueue(final Runnable task) {
        if (task == null) {
            throw new NullPointerException("Runnable cannot be null");
        }

        // The timeout is created from the latest added Runnable, so
        // remove this one if it is in there.
        queue.remove(task);
        // Only the soft timeout is reset. Earlier hard timeouts stay pending, so the first enqueue
        // caps the total delay.
        handler.removeMessages(TimedTaskQueueHandler.SOFT_TIMEOUT);

        final boolean result = queue.offer(task);
        if (result) {
            handler.sendEmptyMessageDelayed(TimedTaskQueueHandler.SOFT_TIMEOUT, softMaxTimeMs);
            // Every enqueue adds another hard message, and the earliest one fires first. With soft
            // 100 and hard 500, tasks arriving every 50 ms are drained 500 ms after the first one.
            handler.sendEmptyMessageDelayed(TimedTaskQueueHandler.HARD_TIMEOUT, hardMaxTimeMs);
        }

        return result;
    }

    /**
     * Called when the soft timeout expires. Execute all tasks.
     */
    protected void onSoftTimeout() {
        drainQueue();
    }

    /**
     * Called when the hard timeout expires. Execute all tasks.
     */
    protected void onHardTimeout() {
        drainQueue();
    }

    private void drainQueue() {
        // Cancel any other timeouts.
        handler.removeMessages(TimedTaskQueueHandler.SOFT_TIMEOUT);
        handler.removeMessages(TimedTaskQueueHandler.HARD_TIMEOUT);

        // Poll tasks and exec until done.
        Runnable task;
        // A task enqueued while draining runs in this same loop. Its timeouts later fire on an
        // empty queue and do nothing.
        while ((task = queue.poll()) != null) {
            // If a task throws, the rest stay queued with no timeout pending until the next
            // enqueue.
            task.run();
        }
    }
}
