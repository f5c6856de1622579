/*
 * Holds the provider's base content uri, from which the group, channel and track uris are built.
 */
package pl.pellefen.openfm.provider;

import android.net.Uri;

public final class ProviderUris {

    public static final Uri baseUri;

    static {
        baseUri = Uri.parse("content://pl.pellefen.openfm.provider");
    }
}
