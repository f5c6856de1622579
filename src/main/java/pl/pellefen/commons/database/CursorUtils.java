/*
 * Closes a cursor, and does nothing when the cursor is null.
 */
package pl.pellefen.commons.database;

import android.database.Cursor;

public class CursorUtils {

    public static void closeQuietly(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
