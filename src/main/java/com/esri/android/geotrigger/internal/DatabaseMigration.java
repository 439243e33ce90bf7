package com.esri.android.geotrigger.internal;

import android.database.sqlite.SQLiteDatabase;

/**
 * Facilitates migrating databases.
 * 
 */
interface DatabaseMigration
{
    /**
     * Run the database migration.
     * 
     * @param db
     *            the database to migrate
     * @param currentVersion
     *            the current version of the database
     * @param targetVersion
     *            the desired version of the database
     * 
     * @return true if the database migration was successful; false
     *         otherwise
     */
    abstract boolean migrate(SQLiteDatabase db, int currentVersion,
            int targetVersion);
}
