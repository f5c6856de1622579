/*
 * Treats null, or the Uri.EMPTY instance itself by reference, as empty.
 */
package pl.pellefen.commons;

import android.net.Uri;

public class UriUtils {
    public static boolean isEmptyUri(Uri uri) {
        return uri == null || uri == Uri.EMPTY;
    }
}
