/*
 * Maps GroupModel objects to rows of the GROUP_MODEL SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues copies an entity into a prepared
 * statement, and the readEntity methods build or refill an entity from a cursor row. They all
 * depend on column position: the Properties ordinal, the column order in CREATE TABLE, the
 * statement index (ordinal plus one) and the cursor slot (offset plus ordinal) must line up. After
 * an insert, updateKeyAfterInsert writes SQLite's row id back into the entity, and getKey reads it
 * again for later updates and deletes.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.GroupModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_MODEL".
*/
public class GroupModelDao extends AbstractDao<GroupModel, Long> {

    /**
     * The table name is held here as a constant, but the SQL strings below spell it out again, so
     * a rename needs both changed.
     */
    public static final String TABLENAME = "GROUP_MODEL";

    /**
     * Properties of entity GroupModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to the "_id" column; the boxed Long type lets a
         * group that was never inserted carry a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupJID = new Property(1, String.class, "groupJID", false, "GROUP_JID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupOwnerJID = new Property(3, String.class, "groupOwnerJID", false, "GROUP_OWNER_JID");
    };


    public GroupModelDao(DaoConfig config) {
        super(config);
    }
    
    public GroupModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling
        // it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert that leaves it NULL gets a fresh
        // row id from SQLite that is not reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'GROUP_JID' TEXT," + // 1: groupJID
                "'GROUP_NAME' TEXT," + // 2: groupName
                "'GROUP_OWNER_JID' TEXT);"); // 3: groupOwnerJID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupModel entity) {
        // The statement is reused across entities, so it is cleared first: a parameter skipped
        // below for a null field then stays NULL instead of keeping the previous group's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, which means NULL, and that lets SQLite assign the key on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String groupJID = entity.getGroupJID();
        if (groupJID != null) {
            stmt.bindString(2, groupJID);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
 
        String groupOwnerJID = entity.getGroupOwnerJID();
        if (groupOwnerJID != null) {
            stmt.bindString(4, groupOwnerJID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupModel readEntity(Cursor cursor, int offset) {
        GroupModel entity = new GroupModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupJID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // groupOwnerJID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupJID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupOwnerJID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupModel entity, long rowId) {
        // rowId is the new _id value, because an INTEGER PRIMARY KEY column is SQLite's alias for
        // the row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
