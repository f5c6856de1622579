/*
 * Serves the groups, channels and tracks tables through a content provider, where every request
 * uri is first classified by the static UriMatcher. That match code picks the table, any extra row
 * filter taken from the last path segment, and which uri is passed to addPendingUri. Writes arrive
 * through the insertInTransaction, updateInTransaction and deleteInTransaction overrides and use
 * the database passed in as a parameter. query builds its own SQLiteQueryBuilder and reads from
 * the readable database. dbHelper is created in onCreate and shared by both paths, so onCreate
 * must run before any other call.
 */
package pl.pellefen.openfm.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

import pl.pellefen.commons.content.TransactionalContentProvider;
import pl.pellefen.openfm.db.DatabaseHelper;

public class OpenFMProvider extends TransactionalContentProvider {

    /**
     * Prefixes for getType; each is completed with the table name, so the groups collection
     * reports vnd.android.cursor.dir/vnd.pl.pellefen.openfm.groups.
     */
    private static final String DIR_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pl.pellefen.openfm.";
    private static final String TYPE_CONTENT_TYPE = "vnd.android.cursor.item/vnd.pl.pellefen.openfm.";

    /**
     * Match codes returned by matcher; the values only need to be distinct and differ from
     * UriMatcher.NO_MATCH (-1), which reaches every default branch.
     */
    private static final int GROUPS = 1;
    private static final int GROUPS_ID = 2;

    private static final int CHANNELS = 3;
    private static final int CHANNELS_ID = 4;
    private static final int CHANNELS_INSTANCE_ID = 7;
    private static final int CHANNELS_GROUP = 8;

    private static final int TRACKS = 5;
    private static final int TRACKS_ID = 6;
    private static final int TRACKS_CHANNEL = 9;

    private static final UriMatcher matcher;

    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("pl.pellefen.openfm.provider", "groups", GROUPS);
        matcher.addURI("pl.pellefen.openfm.provider", "groups/*", GROUPS_ID);
        matcher.addURI("pl.pellefen.openfm.provider", "channels", CHANNELS);
        matcher.addURI("pl.pellefen.openfm.provider", "channels/#", CHANNELS_ID);
        matcher.addURI("pl.pellefen.openfm.provider", "channels/instance/#", CHANNELS_INSTANCE_ID);
        matcher.addURI("pl.pellefen.openfm.provider", "channels/group/#", CHANNELS_GROUP);
        matcher.addURI("pl.pellefen.openfm.provider", "tracks", TRACKS);
        matcher.addURI("pl.pellefen.openfm.provider", "tracks/#", TRACKS_ID);
        matcher.addURI("pl.pellefen.openfm.provider", "tracks/channel/#", TRACKS_CHANNEL);
    }

    /**
     * Identity projection maps handed to SQLiteQueryBuilder: each key is a column a caller may
     * request, mapped to the same column name, and each map is wrapped unmodifiable so the shared
     * static maps cannot change after class init.
     */
    private static final Map<String, String> groupProjection;
    private static final Map<String, String> channelProjection;
    private static final Map<String, String> trackProjection;

    static {
        // A caller projection naming a column missing from the map makes the query throw
        // IllegalArgumentException, and a null projection selects every mapped column.
        Map<String, String> map = new ArrayMap<>();
        map.put("_id", "_id");
        map.put("id", "id");
        map.put("name", "name");
        map.put("expanded", "expanded");
        map.put("position", "position");
        groupProjection = Collections.unmodifiableMap(map);

        map = new ArrayMap<>();
        map.put("_id", "_id");
        map.put("id", "id");
        map.put("instance_id", "instance_id");
        map.put("name", "name");
        map.put("group_id", "group_id");
        map.put("logo_date", "logo_date");
        map.put("logo_url", "logo_url");
        map.put("attractiveness_prio", "attractiveness_prio");
        map.put("recommended_prio", "recommended_prio");
        map.put("favourite", "favourite");
        map.put("position", "position");
        channelProjection = Collections.unmodifiableMap(map);

        map = new ArrayMap<>();
        map.put("_id", "_id");
        map.put("id", "id");
        map.put("channel_id", "channel_id");
        map.put("begin", "begin");
        map.put("end", "end");
        map.put("song_artist", "song_artist");
        map.put("song_title", "song_title");
        map.put("song_album_title", "song_album_title");
        map.put("song_album_year", "song_album_year");
        map.put("song_album_cover_uri", "song_album_cover_uri");
        trackProjection = Collections.unmodifiableMap(map);
    }


    /**
     * Created in onCreate and used both for the writable database in getDatabase and for the
     * readable one in query.
     */
    private DatabaseHelper dbHelper;


    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // Filtered paths such as channels/group/# return a directory type; single-row paths return
        // an item type, e.g. "vnd.android.cursor.item/vnd.pl.pellefen.openfm.tracks".
        switch (matcher.match(uri)) {
            case GROUPS:
                return DIR_CONTENT_TYPE + "groups";
            case GROUPS_ID:
                return TYPE_CONTENT_TYPE + "groups";

            case CHANNELS:
            case CHANNELS_GROUP:
                return DIR_CONTENT_TYPE + "channels";
            case CHANNELS_ID:
            case CHANNELS_INSTANCE_ID:
                return TYPE_CONTENT_TYPE + "channels";

            case TRACKS:
            case TRACKS_CHANNEL:
                return DIR_CONTENT_TYPE + "tracks";
            case TRACKS_ID:
                return TYPE_CONTENT_TYPE + "tracks";

            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Uses insertOrThrow, so a failing insert surfaces as a SQLException instead of a -1 id.
     * Passing name as the null column hack lets an empty ContentValues still insert one row with
     * name NULL. Only a row id of 0 or below returns null.
     */
    private Uri insertGroup(SQLiteDatabase db, ContentValues values, boolean callerIsSyncAdapter) {
        long id = db.insertOrThrow("groups", "name", values);
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(GroupUris.groupsUri, id);
            addPendingUri(GroupUris.groupsUri);
            return uri;
        }
        return null;
    }

    /**
     * Same pattern as insertGroup on the channels table; the returned uri has the form
     * channels/<row id>, which matcher maps to CHANNELS_ID.
     */
    private Uri insertChannel(SQLiteDatabase db, ContentValues values, boolean callerIsSyncAdapter) {
        long id = db.insertOrThrow("channels", "name", values);
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(ChannelUris.channelsUri, id);
            addPendingUri(ChannelUris.channelsUri);
            return uri;
        }
        return null;
    }

    /**
     * Same pattern on the tracks table, with song_album_title as the column left NULL when values
     * is empty.
     */
    private Uri insertTrack(SQLiteDatabase db, ContentValues values, boolean callerIsSyncAdapter) {
        long id = db.insertOrThrow("tracks", "song_album_title", values);
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(TrackUris.tracksUri, id);
            addPendingUri(TrackUris.tracksUri);
            return uri;
        }
        return null;
    }

    @Override
    protected Uri insertInTransaction(SQLiteDatabase db, Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
        // Only the plain collection uris accept inserts; an item or filtered uri such as
        // channels/5 falls to the default branch and throws.
        switch (matcher.match(uri)) {
            case GROUPS:
                return insertGroup(db, values, callerIsSyncAdapter);
            case CHANNELS:
                return insertChannel(db, values, callerIsSyncAdapter);
            case TRACKS:
                return insertTrack(db, values, callerIsSyncAdapter);
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }
    }

    @Override
    protected int updateInTransaction(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {
        String table;

        // Item uris narrow the caller's selection rather than replacing it: for groups/7 with
        // selection name = ? and args [Rock], concatenateWhere gives (name = ?) AND (id = ?), and
        // the args become [Rock, 7]. The id is matched against the id column, not _id.
        // CHANNELS_GROUP and TRACKS_CHANNEL are not handled here and throw.
        switch (matcher.match(uri)) {
            case GROUPS:
                table = "groups";
                break;
            case GROUPS_ID:
                table = "groups";
                selection = DatabaseUtils.concatenateWhere(selection, "id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
                break;
            case CHANNELS:
                table = "channels";
                break;
            case CHANNELS_ID:
                table = "channels";
                selection = DatabaseUtils.concatenateWhere(selection, "id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
                break;
            case CHANNELS_INSTANCE_ID:
                table = "channels";
                // channels/instance/3 updates every channel whose instance_id is 3.
                selection = DatabaseUtils.concatenateWhere(selection, "instance_id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
                break;
            case TRACKS:
                table = "tracks";
                break;
            case TRACKS_ID:
                table = "tracks";
                selection = DatabaseUtils.concatenateWhere(selection, "id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        // A null selection on a collection uri updates every row of the table.
        int rows =  db.update(table, values, selection, selectionArgs);
        // Only a change of at least one row is recorded, and the request uri itself goes to
        // addPendingUri, unlike delete, which passes the collection uri.
        if (rows > 0) {
            addPendingUri(uri);
        }
        return rows;
    }

    @Override
    protected int deleteInTransaction(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {
        String table;
        Uri uriForNotification;

        // Builds the same filters as updateInTransaction but also picks the collection uri to
        // record, so deleting channels/5 records channels, not channels/5.
        switch (matcher.match(uri)) {
            case GROUPS:
                table = "groups";
                uriForNotification = GroupUris.groupsUri;
                break;
            case GROUPS_ID:
                table = "groups";
                uriForNotification = GroupUris.groupsUri;
                selection = DatabaseUtils.concatenateWhere(selection, "id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
                break;
            case CHANNELS:
                table = "channels";
                uriForNotification = ChannelUris.channelsUri;
                break;
            case CHANNELS_ID:
                table = "channels";
                uriForNotification = ChannelUris.channelsUri;
                selection = DatabaseUtils.concatenateWhere(selection, "id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
                break;
            case CHANNELS_INSTANCE_ID:
                table = "channels";
                uriForNotification = ChannelUris.channelsUri;
                selection = DatabaseUtils.concatenateWhere(selection, "instance_id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
                break;
            case TRACKS:
                table = "tracks";
                uriForNotification = TrackUris.tracksUri;
                break;
            case TRACKS_ID:
                table = "tracks";
                uriForNotification = TrackUris.tracksUri;
                selection = DatabaseUtils.concatenateWhere(selection, "id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        // With no selection on a collection uri this deletes all rows and returns their count;
        // zero deleted rows records nothing.
        int rows = db.delete(table, selection, selectionArgs);
        if (rows > 0) {
            addPendingUri(uriForNotification);
        }

        return rows;
    }

    /**
     * Filters from the uri go into the builder's own WHERE, which SQLiteQueryBuilder ANDs with the
     * caller's selection at query time. The last segment is quoted as a string literal, so
     * groups/abc becomes id = 'abc' rather than an error.
     */
    private SQLiteQueryBuilder buildGroupQuery(Uri uri) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (matcher.match(uri)) {
            case GROUPS:
                break;
            case GROUPS_ID:
                qb.appendWhere("id = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        qb.setTables("groups");
        qb.setProjectionMap(groupProjection);
        return qb;
    }

    private SQLiteQueryBuilder buildChannelQuery(Uri uri) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (matcher.match(uri)) {
            case CHANNELS:
                break;
            case CHANNELS_ID:
                qb.appendWhere("id = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case CHANNELS_INSTANCE_ID:
                qb.appendWhere("instance_id = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            // channels/group/4 returns every channel whose group_id is 4, so it is a directory
            // match even though it carries a number.
            case CHANNELS_GROUP:
                qb.appendWhere("group_id = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        qb.setTables("channels");
        qb.setProjectionMap(channelProjection);
        return qb;
    }

    private SQLiteQueryBuilder buildTrackQuery(Uri uri) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (matcher.match(uri)) {
            case TRACKS:
                break;
            case TRACKS_ID:
                qb.appendWhere("id = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            // tracks/channel/9 lists the tracks of channel 9 through the channel_id column.
            case TRACKS_CHANNEL:
                qb.appendWhere("channel_id = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        qb.setTables("tracks");
        qb.setProjectionMap(trackProjection);
        return qb;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb;
        String orderBy;

        // Each table falls back to its own default order when the caller gives none: groups and
        // channels by position, tracks by begin, ascending.
        switch (matcher.match(uri)) {
            case GROUPS:
            case GROUPS_ID:
                qb = buildGroupQuery(uri);
                if (sortOrder == null) {
                    orderBy = "position ASC";
                }
                else {
                    orderBy = sortOrder;
                }
                break;
            case CHANNELS:
            case CHANNELS_ID:
            case CHANNELS_GROUP:
            case CHANNELS_INSTANCE_ID:
                qb = buildChannelQuery(uri);
                if (sortOrder == null) {
                    orderBy = "position ASC";
                }
                else {
                    orderBy = sortOrder;
                }
                break;
            case TRACKS:
            case TRACKS_ID:
            case TRACKS_CHANNEL:
                qb = buildTrackQuery(uri);
                if (sortOrder == null) {
                    orderBy = "begin ASC";
                }
                else {
                    orderBy = sortOrder;
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        Context context = getContext();
        // Reads use the readable database, unlike writes, which use the one from getDatabase.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The limit comes from a query parameter, which UriMatcher ignores, so
        // tracks/channel/3?limit=20 still matches TRACKS_CHANNEL and returns at most 20 rows. A
        // missing or empty limit means no limit.
        String limit = uri.getQueryParameter("limit");
        Cursor cursor;
        if (TextUtils.isEmpty(limit)) {
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        }
        else {
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
        }
        // Ties the cursor to the request uri itself, not to the collection uri.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

}
