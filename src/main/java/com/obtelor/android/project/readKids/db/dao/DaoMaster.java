package com.obtelor.android.project.readKids.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtelor.android.project.readKids.db.AccountDB;
import com.obtelor.android.project.readKids.db.BoardsDB;
import com.obtelor.android.project.readKids.db.ContactDataDB;
import com.obtelor.android.project.readKids.db.TrendsDB;
import com.obtelor.android.project.readKids.httpUtils.L;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes an existing database run onUpgrade, which in
     * DevOpenHelper drops and recreates the tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageModelDao.createTable(db, ifNotExists);
        LinkedContactsDao.createTable(db, ifNotExists);
        GroupModelDao.createTable(db, ifNotExists);
        GroupMembersDao.createTable(db, ifNotExists);
        TreeModelDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageModelDao.dropTable(db, ifExists);
        LinkedContactsDao.dropTable(db, ifExists);
        GroupModelDao.dropTable(db, ifExists);
        GroupMembersDao.dropTable(db, ifExists);
        TreeModelDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade abstract, so each concrete helper decides what an upgrade does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Also creates the tables of the stores that hold their own SQL (accounts, boards, trends,
         * contact profiles); each is created only if it does not exist.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            L.i("greenDAO: Creating tables for schema version %d", SCHEMA_VERSION);
            // false is enough here, because onCreate runs only for a new database or after
            // DevOpenHelper has dropped these tables.
            createAllTables(db, false);
            // These four statements come from the stores that manage their own tables. They are
            // not covered by dropAllTables, so they are not dropped on upgrade.
            db.execSQL(AccountDB.createSql);
            db.execSQL(BoardsDB.createSql);
            db.execSQL(TrendsDB.createSql);
            db.execSQL(ContactDataDB.createSql);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            L.i("greenDAO: Upgrading schema from version %d to %d by dropping all tables", oldVersion, newVersion);
            // Drops only the five DAO tables (IF EXISTS, so missing ones are ignored), then reruns
            // onCreate to rebuild them. Their rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, which newSession hands to the
        // DaoSession; a DAO not registered here has no config in a session.
        registerDaoClass(MessageModelDao.class);
        registerDaoClass(LinkedContactsDao.class);
        registerDaoClass(GroupModelDao.class);
        registerDaoClass(GroupMembersDao.class);
        registerDaoClass(TreeModelDao.class);
    }
    
    public DaoSession newSession() {
        // With the Session identity scope, loading the same row twice in one session returns the
        // same cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
