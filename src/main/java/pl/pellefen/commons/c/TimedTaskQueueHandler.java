/*
 * Handler that turns the delayed timeout messages from TimedTaskQueue into onSoftTimeout or
 * onHardTimeout calls on the looper thread given to the queue.
 */
package pl.pellefen.commons.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TimedTaskQueueHandler extends Handler {
    TimedTaskQueueHandler(final TimedTaskQueue owner, final Looper looper) {
        super(looper);

        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case SOFT_TIMEOUT:
                owner.onSoftTimeout();
                break;
            case HARD_TIMEOUT:
                owner.onHardTimeout();
                break;
            // TimedTaskQueue posts only the two timeout codes; any other what value throws on the
            // looper thread.
            default:
                throw new IllegalArgumentException("Unsupported what value: " + msg.what);
        }
    }

    static final int SOFT_TIMEOUT = 1;
    static final int HARD_TIMEOUT = 2;

    final TimedTaskQueue owner;
}
