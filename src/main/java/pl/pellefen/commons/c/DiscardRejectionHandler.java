/*
 * Rejection policy that drops any task the executor refuses, for example after shutdown, without
 * running it, logging it or throwing.
 */
package pl.pellefen.commons.c;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class DiscardRejectionHandler implements RejectedExecutionHandler {
    private static final String TAG = DiscardRejectionHandler.class.getSimpleName();

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // rejected tasks are silently discarded
    }
}
