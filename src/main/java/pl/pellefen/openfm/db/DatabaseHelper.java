/*
 * Creates and versions the SQLite file openfm.db, which holds the groups, channels and tracks
 * tables. On first open onCreate creates all three tables and seeds two groups. Any change of the
 * version passed to the superclass, up or down, drops all three tables and rebuilds them, so every
 * stored row is lost and only the seed groups come back.
 */
package pl.pellefen.openfm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Version 1; raising or lowering it makes SQLiteOpenHelper call onUpgrade or onDowngrade
        // on the next open.
        super(context, "openfm.db", null, 1);
    }

    private void createGroupsTable(SQLiteDatabase sqLiteDatabase) {
        // _id is the local row key, while id is a separate unique group id; expanded defaults to 1
        // and position is required.
        sqLiteDatabase.execSQL(
                "CREATE TABLE groups (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "id INTEGER UNIQUE NOT NULL," +
                        "name TEXT," +
                        "expanded INTEGER DEFAULT 1 NOT NULL," +
                        "position INTEGER NOT NULL" +
                        ");"
        );
        // The insert has no column list, so each tuple must give all five columns in table order;
        // NULL for _id lets SQLite assign the key. Seeds groups with ids -20 and -10, both
        // expanded, at positions -2 and -1.
        sqLiteDatabase.execSQL(
                "INSERT INTO groups " +
                        "VALUES (NULL, -20, 'Ulubione', 1, -2), " +
                        "(NULL, -10, 'Polecane', 1, -1);"
        );
    }

    private void createChannelsTable(SQLiteDatabase sqLiteDatabase) {
        // Only instance_id is unique; id has no UNIQUE constraint, so the same channel id may
        // appear in several rows, for example with different group_id values.
        sqLiteDatabase.execSQL(
                "CREATE TABLE channels (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "instance_id INTEGER UNIQUE NOT NULL," +
                        "id INTEGER NOT NULL," +
                        "name TEXT," +
                        "group_id INTEGER NOT NULL," +
                        "logo_date INGETER," +
                        "logo_url TEXT," +
                        "attractiveness_prio INTEGER," +
                        "recommended_prio INTEGER," +
                        "favourite INTEGER," +
                        "position INTEGER NOT NULL" +
                        ");"
        );
    }

    private void createTracksTable(SQLiteDatabase sqLiteDatabase) {
        // id is unique, so inserting a track whose id is already stored fails under the default
        // conflict handling.
        sqLiteDatabase.execSQL(
                "CREATE TABLE tracks (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "id INTEGER UNIQUE NOT NULL," +
                        "channel_id INTEGER NOT NULL," +
                        "begin INTEGER," +
                        "end INTEGER," +
                        "song_title TEXT," +
                        "song_artist TEXT," +
                        "song_album_year INTEGER," +
                        "song_album_title TEXT," +
                        "song_album_cover_uri TEXT" +
                        ");"
        );
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Called by SQLiteOpenHelper only when the database file is first created.
        this.createGroupsTable(sqLiteDatabase);
        this.createChannelsTable(sqLiteDatabase);
        this.createTracksTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // No table declares a foreign key, so this drop order has no bearing on success.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tracks");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS channels");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS groups");
        this.onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Same reset as onUpgrade, so moving back to an older version also rebuilds the tables and
        // the seed groups.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tracks");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS channels");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS groups");
        this.onCreate(sqLiteDatabase);
    }
}
