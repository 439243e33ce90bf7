package com.esri.android.geotrigger.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This helper class manages forward migrations to the shared location fix
 * database.
 * 
 */
public final class FixDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "geotrigger.db";
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Migrations run in array order on every upgrade, and each gets the same old and new versions,
     * so each must decide for itself whether it applies. The array is empty, so an upgrade
     * currently changes nothing.
     */
    private DatabaseMigration[] migrations = new DatabaseMigration[0];

    /**
     * Constructs a new location fix database helper.
     */
    public FixDatabaseHelper(Context ctx)
    {
        // SQLiteOpenHelper compares this version with the stored one. Raising it runs onUpgrade on
        // existing databases, while new installs only run onCreate.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
    {
        runMigrations(db, oldVer, newVer);
    }

    /**
     * Run all of the database migrations.
     * 
     * @param db
     *            the database connection
     * @param oldVer
     *            the current version of the database
     * @param newVer
     *            the desired version of the database
     */
    private void runMigrations(SQLiteDatabase db, int oldVer, int newVer)
    {
        for (DatabaseMigration migration : migrations) {
            migration.migrate(db, oldVer, newVer);
        }
    }

    /**
     * Create the initial tables used by the database.
     * 
     * @param db
     *            the database connection
     */
    private void createTables(SQLiteDatabase db)
    {
        // fixes
        db.execSQL("CREATE TABLE IF NOT EXISTS fixes "
                + "(_id INTEGER PRIMARY KEY," + "provider TEXT,"
                + "latitude REAL," + "longitude REAL,"
                + "speed REAL," + "altitude REAL," + "accuracy REAL,"
                + "verticalAccuracy REAL,"
                + "bearing REAL," + "battery INTEGER,"
                + "batteryState STRING,"
                + "fix_sent BOOLEAN DEFAULT 0," + "timestamp INTEGER,"
                + "minTime INTEGER," + "minDistance REAL,"
                + "properties TEXT," + "trackingProfile TEXT" + ");");
    }
}
