package pl.pellefen.openfm.configurator.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Uri of the entries table. _ID comes from BaseColumns.
 */
public final class EntryColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderAuthority.AUTHORITY_URI, "entries");
}
