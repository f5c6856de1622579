/*
 * Base content URI for the authority that ConfiguratorProvider registers in its UriMatcher.
 */
package pl.pellefen.openfm.configurator.provider;

import android.net.Uri;

public final class ProviderAuthority {
    public static final Uri AUTHORITY_URI = Uri.parse("content://pl.pellefen.openfm.configurator.provider");
}
