/*
 * Holds the tracks collection uri, built on the provider base uri.
 */
package pl.pellefen.openfm.provider;

import android.net.Uri;

public final class TrackUris {

    public static final Uri tracksUri;

    static {
        tracksUri = Uri.withAppendedPath(ProviderUris.baseUri, "tracks");
    }
}
