/*
 * FutureTask that calls an optional FutureDoneListener once the task finishes, fails or is
 * cancelled.
 */
package pl.pellefen.commons.c;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * FutureTask that notifies its listener when it is done.
 */
public class ObservableFutureTask extends FutureTask implements ObservableFuture {

    public ObservableFutureTask(Callable runnable) {
        this(runnable, null);
    }

    public ObservableFutureTask(Callable runnable, FutureDoneListener listener) {
        super(runnable);
        this.listener = listener;
    }

    @Override
    protected synchronized void done() {
        super.done();
        notifyListener();
    }

    protected synchronized void notifyListener() {
        if(listener != null) {
            listener.onFutureDone(this);
        }
    }

    private FutureDoneListener listener;
}
