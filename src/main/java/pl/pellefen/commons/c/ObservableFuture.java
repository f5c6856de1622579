/*
 * Adds no methods; it marks a Future whose completion can be observed.
 */
package pl.pellefen.commons.c;

import java.util.concurrent.Future;

public interface ObservableFuture extends Future {
}
