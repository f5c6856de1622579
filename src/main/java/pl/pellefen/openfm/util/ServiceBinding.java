/*
 * Handle returned by bind and passed back to unbind; it holds the wrapper used as the key in the
 * bindings map.
 */
package pl.pellefen.openfm.util;

import android.content.ContextWrapper;

public final class ServiceBinding {
    public final ContextWrapper context;

    public ServiceBinding(ContextWrapper context) {
        super();
        this.context = context;
    }
}
