/*
 * Ties together the nine DAOs of schema version 6. It can create or drop all their tables at once
 * and supplies SQLiteOpenHelper subclasses that build the tables on a fresh database.
 * DevOpenHelper handles an upgrade by dropping every table and recreating it, so all stored rows
 * are lost. The constructor registers each DAO class, and newSession hands the resulting config
 * map to a DaoSession.
 */
package me.fundo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
 */ 
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade on its next
     * open.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Creates one table per DAO; a DAO left out here has no table on a new database.
        SportBeanDao.createTable(db, ifNotExists);
        HeartBeanDao.createTable(db, ifNotExists);
        AltitudePressureBeanDao.createTable(db, ifNotExists);
        UltravioletRaysBeanDao.createTable(db, ifNotExists);
        AlarmClockBeanDao.createTable(db, ifNotExists);
        SportHistoryBeanDao.createTable(db, ifNotExists);
        SleepHistoryBeanDao.createTable(db, ifNotExists);
        HeartHistoryBeanDao.createTable(db, ifNotExists);
        BraceletFunctionsBeanDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Must list the same DAOs as createAllTables, or an upgrade through DevOpenHelper would
        // recreate a table that still exists and fail.
        SportBeanDao.dropTable(db, ifExists);
        HeartBeanDao.dropTable(db, ifExists);
        AltitudePressureBeanDao.dropTable(db, ifExists);
        UltravioletRaysBeanDao.dropTable(db, ifExists);
        AlarmClockBeanDao.dropTable(db, ifExists);
        SportHistoryBeanDao.dropTable(db, ifExists);
        SleepHistoryBeanDao.dropTable(db, ifExists);
        HeartHistoryBeanDao.dropTable(db, ifExists);
        BraceletFunctionsBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade abstract, so each concrete helper decides how to move between schema
     * versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a table missing from the old version does not abort the upgrade.
            dropAllTables(db, true);
            // Recreates the tables empty at the new schema version.
            onCreate(db);
        }
    }

    /**
     * Each registered DAO class gets a config entry in daoConfigMap, which every DaoSession built
     * here receives.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SportBeanDao.class);
        registerDaoClass(HeartBeanDao.class);
        registerDaoClass(AltitudePressureBeanDao.class);
        registerDaoClass(UltravioletRaysBeanDao.class);
        registerDaoClass(AlarmClockBeanDao.class);
        registerDaoClass(SportHistoryBeanDao.class);
        registerDaoClass(SleepHistoryBeanDao.class);
        registerDaoClass(HeartHistoryBeanDao.class);
        registerDaoClass(BraceletFunctionsBeanDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
