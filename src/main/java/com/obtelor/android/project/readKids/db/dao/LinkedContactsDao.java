/*
 * Maps LinkedContacts entities to rows of the LINKED_CONTACTS table for greenDAO: it creates and
 * drops the table, binds an entity's four fields into insert and update statements, and rebuilds
 * entities from cursor rows. The Properties ordinals, the CREATE TABLE statement, the bind
 * positions and the cursor offsets all share one column order. A new column must therefore go at
 * the same position in all four.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.LinkedContacts;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LINKED_CONTACTS".
*/
public class LinkedContactsDao extends AbstractDao<LinkedContacts, Long> {

    public static final String TABLENAME = "LINKED_CONTACTS";

    /**
     * Properties of entity LinkedContacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks Id as the primary key; its column is "_id", the name Android
         * cursor adapters expect for row identity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property FromJID = new Property(1, String.class, "fromJID", false, "FROM_JID");
        public final static Property ToJID = new Property(2, String.class, "toJID", false, "TO_JID");
        public final static Property UnReadCount = new Property(3, Integer.class, "unReadCount", false, "UN_READ_COUNT");
    };


    public LinkedContactsDao(DaoConfig config) {
        super(config);
    }
    
    public LinkedContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LINKED_CONTACTS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "'FROM_JID' TEXT," + // 1: fromJID
                "'TO_JID' TEXT," + // 2: toJID
                "'UN_READ_COUNT' INTEGER);"); // 3: unReadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LINKED_CONTACTS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LinkedContacts entity) {
        // The clear is needed because a statement is reused. A null field is simply not bound, and
        // without the clear it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // SQLiteStatement positions start at 1, so position n holds the column with ordinal n - 1.
        stmt.bindLong(1, entity.getId());
 
        String fromJID = entity.getFromJID();
        if (fromJID != null) {
            stmt.bindString(2, fromJID);
        }
 
        String toJID = entity.getToJID();
        if (toJID != null) {
            stmt.bindString(3, toJID);
        }
 
        Integer unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindLong(4, unReadCount);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LinkedContacts readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same reader works
        // on rows where other columns come first. The nullable columns are checked with isNull so
        // that NULL columns come back as null.
        LinkedContacts entity = new LinkedContacts( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromJID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // toJID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // unReadCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LinkedContacts entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setFromJID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToJID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnReadCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LinkedContacts entity, long rowId) {
        // After an insert, the row id SQLite assigned is written back into the entity, so a new
        // object carries its key from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LinkedContacts entity) {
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
