/*
 * Builds single-threaded executors backed by an unbounded queue, optionally using named threads
 * with an Android priority.
 */
package pl.pellefen.commons.c;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static ThreadPoolExecutor createExecutor(final ThreadFactory threadFactory) {
        final LinkedBlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
        final RejectedExecutionHandler rejectedExecutionHandler = new DiscardRejectionHandler();
        // Core and maximum size are both 1, so tasks run one at a time in submission order; with
        // the unbounded queue the discard handler only receives tasks submitted after shutdown.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, runnableQueue, threadFactory, rejectedExecutionHandler);
    }

    public static ThreadPoolExecutor createPoolExecutor(final String poolName) {
        // Uses the Android background priority, which PriorityThread applies when each worker
        // starts.
        return createNamedExecutor(poolName, Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static ThreadPoolExecutor createNamedExecutor(final String poolName, final int threadPriority) {
        return createExecutor(new PriorityThreadFactory(poolName, threadPriority));
    }

}
