/*
 * Creates and versions the SQLite file configurator.db holding the key/value table that
 * ConfiguratorProvider serves. Any version change, upward or downward, drops the table and
 * recreates it empty, so every stored entry is lost.
 */
package pl.pellefen.openfm.configurator.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ConfiguratorDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this value wipes all entries through onUpgrade on the next open.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "configurator.db";

    /**
     * key is UNIQUE and value NOT NULL, so inserting an existing key or a null value fails.
     */
    private static final String CREATE_ENTIRES = "CREATE TABLE entries (_id INTEGER PRIMARY KEY, key TEXT UNIQUE NOT NULL, value TEXT NOT NULL);";
    private static final String DELETE_ENTRIES = "DROP TABLE IF EXISTS entries";

    public ConfiguratorDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ENTIRES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DELETE_ENTRIES);
        onCreate(db);
    }
}
