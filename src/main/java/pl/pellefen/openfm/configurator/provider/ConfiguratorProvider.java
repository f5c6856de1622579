/*
 * Exposes the configurator's entries table through a ContentProvider with two URI forms: the whole
 * table, and one row by numeric id. Reads go through SQLiteQueryBuilder restricted by a fixed
 * projection map. Writes run inside TransactionalContentProvider's transactional methods on the
 * database from getDatabase, and each write records its URI with addPendingUri. Query cursors
 * register for change notifications on the queried URI. Any URI that matches neither form throws
 * IllegalArgumentException.
 */
package pl.pellefen.openfm.configurator.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

import pl.pellefen.commons.content.TransactionalContentProvider;

public class ConfiguratorProvider extends TransactionalContentProvider {
    private static final String TAG = ConfiguratorProvider.class.getSimpleName();

    private static final UriMatcher uriMatcher;

    private static final int URI_ENTRIES = 1;
    private static final int URI_ENTRIES_ID = 2;

    private static final Map<String, String> projectionMap;

    private ConfiguratorDbHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "#" matches only a numeric segment, so entries/abc gets NO_MATCH and is rejected.
        uriMatcher.addURI("pl.pellefen.openfm.configurator.provider", "entries", URI_ENTRIES);
        uriMatcher.addURI("pl.pellefen.openfm.configurator.provider", "entries/#", URI_ENTRIES_ID);

        // Maps each allowed column to itself, so a projection may name only _id, key and value.
        final Map<String, String> map = new ArrayMap<String, String>();
        map.put(EntryColumns._ID, EntryColumns._ID);
        map.put("key", "key");
        map.put("value", "value");
        
        projectionMap = Collections.unmodifiableMap(map);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call.
        this.dbHelper = new ConfiguratorDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (uriMatcher.match(uri)) {
        case URI_ENTRIES:
            type = "vnd.android.cursor.dir/vnd.pl.pellefen.openfm.configurator";
            break;

        case URI_ENTRIES_ID:
            type = "vnd.android.cursor.item/vnd.pl.pellefen.openfm.configurator";
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("entries");
        qb.setProjectionMap(projectionMap);

        switch (uriMatcher.match(uri)) {
        case URI_ENTRIES_ID:
            qb.appendWhere("_id=");
            // The id is added as an escaped string literal, and SQLiteQueryBuilder ANDs any caller
            // selection with it.
            qb.appendWhereEscapeString(uri.getLastPathSegment());
            break;

        case URI_ENTRIES:
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    @Override
    public Uri insertInTransaction(final SQLiteDatabase db, final Uri uri,
            final ContentValues values, final boolean callerIsSyncAdapter) {

        // Rows are inserted only through the table URI; an id URI is rejected.
        if (uriMatcher.match(uri) != URI_ENTRIES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Uri insertUri;

        // insert returns -1 on failure, such as a duplicate key, and row ids start at 1, so any id
        // above 0 is a new row.
        final long id = db.insert("entries", null, values);

        if (id > 0) {
            // Built from EntryColumns.CONTENT_URI rather than the incoming uri, and registered as
            // pending before it is returned.
            insertUri = ContentUris.withAppendedId(EntryColumns.CONTENT_URI, id);
            addPendingUri(insertUri);
            return insertUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int deleteInTransaction(final SQLiteDatabase db, final Uri uri,
            final String selection, final String[] selectionArgs, final boolean callerIsSyncAdapter) {

        int count;
        String where;

        switch (uriMatcher.match(uri)) {
        case URI_ENTRIES:
            count = db.delete("entries", selection, selectionArgs);
            break;

        case URI_ENTRIES_ID:
            where = "_id = " + uri.getLastPathSegment();

            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }

            // The id comes from the path segment, which the "#" pattern limits to digits. Example:
            // entries/12 with selection "key=?" deletes where "_id = 12 AND key=?".
            count = db.delete("entries", where, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Recorded even when no row was deleted.
        addPendingUri(uri);
        return count;
    }

    @Override
    public int updateInTransaction(final SQLiteDatabase db, final Uri uri,
            final ContentValues values, final String selection, final String[] selectionArgs,
            final boolean callerIsSyncAdapter) {

        int count;
        String where;

        switch (uriMatcher.match(uri)) {
        case URI_ENTRIES:
            count = db.update("entries", values, selection, selectionArgs);
            break;

        case URI_ENTRIES_ID:
            where = "_id=" + uri.getLastPathSegment();

            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }

            // Example: entries/12 with selection "key=?" updates where "_id=12 AND key=?"; without
            // a selection, only row 12 is updated.
            count = db.update("entries", values, where, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Recorded even when count is 0.
        addPendingUri(uri);
        return count;
    }
}
