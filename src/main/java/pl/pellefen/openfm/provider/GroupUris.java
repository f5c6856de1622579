/*
 * Holds the groups collection uri, built on the provider base uri.
 */
package pl.pellefen.openfm.provider;

import android.net.Uri;

public final class GroupUris {

    public static final Uri groupsUri;

    static {
        groupsUri = Uri.withAppendedPath(ProviderUris.baseUri, "groups");
    }
}
