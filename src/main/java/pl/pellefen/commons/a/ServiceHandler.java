package pl.pellefen.commons.a;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the IdleIntentService worker thread.
 */
final class ServiceHandler extends Handler {

    public ServiceHandler(final IdleIntentService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case HANDLE_SERVICE_INTENT:
                // calling onHandleIntent with intent
                service.onHandleIntent((Intent) msg.obj);
                // remove all previous request for auto stop self
                service.serviceHandler.removeMessages(REQUEST_AUTO_STOP);
                // set the next request on auto stop self after idleTimeout milliseconds
                Message autoStopMsg = service.serviceHandler.obtainMessage();
                autoStopMsg.what = REQUEST_AUTO_STOP;
                // stopSelf(startId) does nothing if a newer start request came in, so a stale id
                // cannot stop the service early.
                autoStopMsg.arg1 = msg.arg1;
                // The timer restarts after each intent. With idleTimeout 30000, the service stops
                // 30 s after the last intent finished.
                service.serviceHandler.sendMessageDelayed(autoStopMsg, service.idleTimeout);
                break;
            case REQUEST_AUTO_STOP:
                // call stopSelf after idleTimeout between events.
                service.stopSelf(msg.arg1);
                break;
        }
    }

    final IdleIntentService service;

    static final int HANDLE_SERVICE_INTENT = 0;
    private static final int REQUEST_AUTO_STOP = 1;
}
