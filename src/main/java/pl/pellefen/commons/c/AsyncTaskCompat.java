/*
 * Runs an AsyncTask on the shared thread pool where the platform supports it.
 */
package pl.pellefen.commons.c;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskCompat {
    /** Compatibility wrapper for executing AsyncTasks on the thread pool executor. */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static final AsyncTask executeTask(AsyncTask task, Object... params) {
        // From Honeycomb on, plain execute() runs tasks one at a time, so the pool executor is
        // named explicitly; older versions lack executeOnExecutor and fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            return task.execute(params);
        }
    }
}
