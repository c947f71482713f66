/*
 * Ties together the schema's ten DAOs and holds the schema version of 4. Its static helpers create
 * or drop every table in a fixed order. OpenHelper hooks table creation into SQLiteOpenHelper, and
 * DevOpenHelper handles a version change by dropping and recreating all tables. A DaoMaster built
 * on an open database registers each DAO class, and its newSession methods build DaoSession
 * objects from the collected configs.
 */
package com.veldato.signals.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file to decide
     * whether to run onCreate or onUpgrade, so it must be raised whenever a table's layout
     * changes.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The tables are independent, so the order matters only to keep this list and
        // dropAllTables easy to check against each other.
        AntennaDao.createTable(db, ifNotExists);
        WifiDao.createTable(db, ifNotExists);
        SignalhistoryDao.createTable(db, ifNotExists);
        CallDao.createTable(db, ifNotExists);
        SmsDao.createTable(db, ifNotExists);
        AppdatalistDao.createTable(db, ifNotExists);
        ApplatestdataregisterDao.createTable(db, ifNotExists);
        SpeedtesthistoryDao.createTable(db, ifNotExists);
        BenchmarkDao.createTable(db, ifNotExists);
        RoamingDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AntennaDao.dropTable(db, ifExists);
        WifiDao.dropTable(db, ifExists);
        SignalhistoryDao.dropTable(db, ifExists);
        CallDao.dropTable(db, ifExists);
        SmsDao.dropTable(db, ifExists);
        AppdatalistDao.dropTable(db, ifExists);
        ApplatestdataregisterDao.dropTable(db, ifExists);
        SpeedtesthistoryDao.dropTable(db, ifExists);
        BenchmarkDao.dropTable(db, ifExists);
        RoamingDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because SQLiteOpenHelper requires onUpgrade, which subclasses such as
     * DevOpenHelper must supply.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a database with no version yet; any
            // existing table would make execSQL throw.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps a table that is missing from the older schema from aborting the
            // drop. All stored rows are lost before onCreate rebuilds the empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // registerDaoClass adds a DaoConfig per DAO to daoConfigMap, which newSession hands to
        // every DaoSession; a DAO left off this list has no config, and DaoSession's lookup for it
        // would fail.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AntennaDao.class);
        registerDaoClass(WifiDao.class);
        registerDaoClass(SignalhistoryDao.class);
        registerDaoClass(CallDao.class);
        registerDaoClass(SmsDao.class);
        registerDaoClass(AppdatalistDao.class);
        registerDaoClass(ApplatestdataregisterDao.class);
        registerDaoClass(SpeedtesthistoryDao.class);
        registerDaoClass(BenchmarkDao.class);
        registerDaoClass(RoamingDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Defaults to a Session identity scope, so within one session the same key resolves to the
        // same cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
