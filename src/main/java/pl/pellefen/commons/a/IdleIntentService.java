package pl.pellefen.commons.a;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

/**
 * Runs start requests one at a time on a worker thread, and stops only after idleTimeout passes
 * with no new request.
 */
public abstract class IdleIntentService extends Service {

    /**
     * Service waits {@code idleTimeout} milliseconds for the next incoming event. Otherwise when there is
     * no incoming event for {@code idleTimeout} milliseconds it calls stopSelf(). Service keep own
     * ServiceHandler thread to sequential process events.
     * Calls stopSelf() after processing is finished plus no upcoming event has been arrived for {@code idleTimeout}.
     *
     * @param name Used to name the worker thread, important only for debugging.
     * @param idleTimeout timeout in milliseconds for the next event.
     * @param threadPriority Service thread priority level.
     */
    public IdleIntentService(final String name, final long idleTimeout, int threadPriority) {
        threadName = name;
        this.idleTimeout = idleTimeout;
        this.threadPriority = threadPriority;
    }

    /**
     * Service waits {@code idleTimeout} milliseconds for the next incoming event. Otherwise when there is
     * no incoming event for {@code idleTimeout} milliseconds it calls stopSelf(). Service keep own
     * ServiceHandler thread to sequential process events.
     * Calls stopSelf() after processing is finished plus no upcoming event has been arrived for {@code idleTimeout}.
     *
     * @param name Used to name the worker thread, important only for debugging.
     * @param idleTimeout timeout in milliseconds for the next event.
     */
    public IdleIntentService(final String name, final long idleTimeout) {
        this(name, idleTimeout, Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The name is prefixed so the worker stands out in thread dumps.
        HandlerThread thread = new HandlerThread("IntentServiceIdle[" + threadName + "]", threadPriority);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        thread.start();
        looper = thread.getLooper();
        // The handler is bound to the worker looper, so onHandleIntent never runs on the main
        // thread.
        serviceHandler = new ServiceHandler(this, looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = serviceHandler.obtainMessage();
        // arg1 carries startId so the later stopSelf(startId) can tell whether newer requests
        // arrived.
        msg.what = ServiceHandler.HANDLE_SERVICE_INTENT;
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    /**
     * You should not override this method for your IntentService. Instead,
     * override {@link #onHandleIntent}, which is called on the worker thread
     * for each start request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // redeliver is false unless set, so by default the system does not restart the service to
        // redeliver intents.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // quit drops pending messages, including a scheduled auto-stop, and ends the worker
        // thread.
        looper.quit();
    }

    /**
     * Binding is not supported, always returns null.
     *
     * @see Service#onBind
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time. When no further request arrives
     * within the idle timeout, the service stops itself, so you should not
     * call {@link #stopSelf}.
     *
     * @param intent The intent passed with the start request.
     */
    protected abstract void onHandleIntent(Intent intent);

    private final String threadName;
    final long idleTimeout;
    private final int threadPriority;

    /**
     * Written on the main thread in onCreate and read from other threads, hence volatile.
     */
    private volatile Looper looper;
    volatile ServiceHandler serviceHandler;
    private boolean redeliver;

}
