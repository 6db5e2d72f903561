/*
 * Builds and opens the greenDAO database at schema version 1. createAllTables makes the cart table
 * through its DAO and a plain LOCATION_HISTORY table through raw SQL, and dropAllTables removes
 * both. The constructor registers the cart DAO so that newSession can hand its config to
 * DaoSession. OpenHelper creates the tables on a first open, and DevOpenHelper treats any version
 * change by dropping and recreating them, so all stored rows are lost.
 */
package com.raltevan.greendaodb;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): creates the tables and opens sessions. The route history
 * table (LOCATION_HISTORY, read and written by Utilities) has no entity and lives beside the cart.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        TblCartProductsDao.createTable(db, ifNotExists);
        // This statement always uses IF NOT EXISTS, so only the cart table honours the ifNotExists
        // flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS LOCATION_HISTORY (LATITUDE REAL, LONGITUDE REAL, LOCATION_TIME TEXT)");
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        TblCartProductsDao.dropTable(db, ifExists);
        db.execSQL("DROP TABLE IF EXISTS LOCATION_HISTORY");
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration puts the DAO's config into daoConfigMap; DaoSession looks it up by class
        // and cannot be built without it.
        registerDaoClass(TblCartProductsDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key for the life of the returned session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is passed because onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all tables on upgrade.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping before onCreate means both the cart and the route history start empty after
            // any upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
