package com.welvelix.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvelix.common.ThLogger;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    //==================================================================================
    // Private constants
    //==================================================================================

    private static final int DATABASE_VERSION = 1;

    private final List<Object> insertList = new LinkedList<Object>();
    private final List<Object> updateList = new LinkedList<Object>();
    //==================================================================================
    // Logging
    //==================================================================================

    private static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("250E1C011B253E02031F012D"));

    //==================================================================================
    // Constructors
    //==================================================================================

    public BaseDatabaseHelper(Context context, String databaseName) {
        // A null cursor factory gives the default cursors; raising DATABASE_VERSION is what makes
        // SQLiteOpenHelper call onUpgrade for existing database files.
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * Enables foreign key support on writable databases and logs whether it is on.
     */
    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {

            // enable foreign key support if we can
            db.execSQL("PRAGMA foreign_keys=ON;");

            // query foreign_keys to confirm the feature is enabled.
            final Cursor foreignKeyCursor = db.rawQuery("PRAGMA foreign_keys", null);
            if (foreignKeyCursor.moveToFirst()) {
                final int result = foreignKeyCursor.getInt(0);
                LOG.debug("SQLite foreign key support (1 is on, 0 is off): " + result);
            } else {
                LOG.debug("SQLite foreign key support NOT AVAILABLE");
            }

            // The cursor is closed after either branch so it is not left open once logging is
            // done.
            if (!foreignKeyCursor.isClosed()) {
                foreignKeyCursor.close();
            }
        }
    }

    //==================================================================================
    // Create schema
    //==================================================================================

    @Override
    public void onCreate(SQLiteDatabase db) {
        LOG.debug("DataHelper.OpenHelper onCreate database");


        for (final Object object : insertList) {
        }

        for (final Object object : insertList) {
        }

        for (final Object object : updateList) {
        }


    }

    //==================================================================================
    // Upgrade schema
    //==================================================================================

    /**
     * Called when the database version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
        // Logs the version step, e.g. "1 -> 2" once DATABASE_VERSION is raised to 2.
        LOG.debug("SQLiteOpenHelper onUpgrade, " + oldVersion + " -> " + newVersion);
        for (final Object object : insertList) {
        }

        for (final Object object : insertList) {
        }

        for (final Object object : updateList) {
        }

    }
}
