/*
 * Maps GroupMembers entities to the GROUP_MEMBERS table, whose four columns are an autoincrement
 * _id and three text columns. bindValues writes an entity into a statement in column order, and
 * the readEntity methods rebuild one from a cursor starting at a given offset.
 * updateKeyAfterInsert copies the new row id into the entity. The ordinals in Properties, the bind
 * indexes and the cursor offsets must all follow the same column order.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.GroupMembers;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_MEMBERS".
*/
public class GroupMembersDao extends AbstractDao<GroupMembers, Long> {

    public static final String TABLENAME = "GROUP_MEMBERS";

    /**
     * Properties of entity GroupMembers.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which matches the cursor offset and is one
         * less than the statement bind index. For example, GroupMembJID is ordinal 2, offset + 2
         * and bind index 3.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property GroupJID = new Property(1, String.class, "groupJID", false, "GROUP_JID");
        public final static Property GroupMembJID = new Property(2, String.class, "groupMembJID", false, "GROUP_MEMB_JID");
        public final static Property GroupMembName = new Property(3, String.class, "groupMembName", false, "GROUP_MEMB_NAME");
    };


    public GroupMembersDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMembersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here is the order that readEntity and bindValues depend on.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MEMBERS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "'GROUP_JID' TEXT," + // 1: groupJID
                "'GROUP_MEMB_JID' TEXT," + // 2: groupMembJID
                "'GROUP_MEMB_NAME' TEXT);"); // 3: groupMembName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MEMBERS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMembers entity) {
        // Clearing first matters because statements are reused: a null field is skipped below, and
        // without the clear it would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
        // id is a primitive long, so it is always bound and has no null case.
        stmt.bindLong(1, entity.getId());
 
        String groupJID = entity.getGroupJID();
        if (groupJID != null) {
            stmt.bindString(2, groupJID);
        }
 
        String groupMembJID = entity.getGroupMembJID();
        if (groupMembJID != null) {
            stmt.bindString(3, groupMembJID);
        }
 
        String groupMembName = entity.getGroupMembName();
        if (groupMembName != null) {
            stmt.bindString(4, groupMembName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets an entity's columns start partway through a row, as in a query that joins
        // other tables.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupMembers readEntity(Cursor cursor, int offset) {
        // Text columns that hold NULL become null rather than "".
        GroupMembers entity = new GroupMembers( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupJID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupMembJID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // groupMembName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMembers entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setGroupJID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupMembJID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupMembName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupMembers entity, long rowId) {
        // Writes the SQLite row id back, so the same object can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupMembers entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows update() calls on these entities, not only inserts and deletes.
        return true;
    }
    
}
