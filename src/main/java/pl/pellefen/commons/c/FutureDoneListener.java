/*
 * Callback invoked when a Future such as ObservableFutureTask completes.
 */
package pl.pellefen.commons.c;

import java.util.concurrent.Future;

public interface FutureDoneListener {
    void onFutureDone(final Future future);
}
