/*
 * Stores TreeModel nodes in the TREE_MODEL table through greenDAO's AbstractDao. Each node carries
 * a node id, a parent node id, a path, a level and a tree name. Unlike GroupModelDao and
 * MessageModelDao, the key is a primitive long, so the key column is declared NOT NULL, always
 * bound in bindValues and read without a null check. bindValues and both readEntity methods share
 * one position order: ordinal n means column n, statement parameter n+1 and cursor slot offset+n.
 * updateKeyAfterInsert copies SQLite's row id back into the entity after each insert.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.TreeModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TREE_MODEL".
*/
public class TreeModelDao extends AbstractDao<TreeModel, Long> {

    public static final String TABLENAME = "TREE_MODEL";

    /**
     * Properties of entity TreeModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This uses long.class rather than Long.class, so the model's id can never be null; that
         * drives the NOT NULL key column and the unconditional bind and read below.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Bytalkjid = new Property(1, String.class, "bytalkjid", false, "BYTALKJID");
        public final static Property Isparent = new Property(2, String.class, "isparent", false, "ISPARENT");
        public final static Property Nodeid = new Property(3, String.class, "nodeid", false, "NODEID");
        public final static Property Nodename = new Property(4, String.class, "nodename", false, "NODENAME");
        public final static Property Nodepath = new Property(5, String.class, "nodepath", false, "NODEPATH");
        public final static Property Parentnodeid = new Property(6, String.class, "parentnodeid", false, "PARENTNODEID");
        public final static Property Icantalk = new Property(7, String.class, "icantalk", false, "ICANTALK");
        /**
         * Level is the only boxed Integer field, so unlike the key it may be null, and it maps to
         * a nullable INTEGER column.
         */
        public final static Property Level = new Property(8, Integer.class, "level", false, "LEVEL");
        public final static Property OwnerJID = new Property(9, String.class, "ownerJID", false, "OWNER_JID");
        public final static Property Version = new Property(10, String.class, "version", false, "VERSION");
        public final static Property TreeName = new Property(11, String.class, "treeName", false, "TREE_NAME");
    };


    public TreeModelDao(DaoConfig config) {
        super(config);
    }
    
    public TreeModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Choosing IF NOT EXISTS makes repeated creation do nothing; without it, execSQL fails on
        // an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key column adds NOT NULL to match the primitive id. Columns must stay in Properties
        // ordinal order; for example, LEVEL is ordinal 8 and is the ninth column.
        db.execSQL("CREATE TABLE " + constraint + "'TREE_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "'BYTALKJID' TEXT," + // 1: bytalkjid
                "'ISPARENT' TEXT," + // 2: isparent
                "'NODEID' TEXT," + // 3: nodeid
                "'NODENAME' TEXT," + // 4: nodename
                "'NODEPATH' TEXT," + // 5: nodepath
                "'PARENTNODEID' TEXT," + // 6: parentnodeid
                "'ICANTALK' TEXT," + // 7: icantalk
                "'LEVEL' INTEGER," + // 8: level
                "'OWNER_JID' TEXT," + // 9: ownerJID
                "'VERSION' TEXT," + // 10: version
                "'TREE_NAME' TEXT);"); // 11: treeName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table removes every stored tree node; ifExists avoids an error when the
        // table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TREE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TreeModel entity) {
        // Bindings are cleared first so that a null text field does not inherit a value bound for
        // the previous node.
        stmt.clearBindings();
        // The id is bound every time, so an insert stores exactly the entity's current id as _id
        // instead of leaving the choice to SQLite.
        stmt.bindLong(1, entity.getId());
 
        String bytalkjid = entity.getBytalkjid();
        if (bytalkjid != null) {
            stmt.bindString(2, bytalkjid);
        }
 
        String isparent = entity.getIsparent();
        if (isparent != null) {
            stmt.bindString(3, isparent);
        }
 
        String nodeid = entity.getNodeid();
        if (nodeid != null) {
            stmt.bindString(4, nodeid);
        }
 
        String nodename = entity.getNodename();
        if (nodename != null) {
            stmt.bindString(5, nodename);
        }
 
        String nodepath = entity.getNodepath();
        if (nodepath != null) {
            stmt.bindString(6, nodepath);
        }
 
        String parentnodeid = entity.getParentnodeid();
        if (parentnodeid != null) {
            stmt.bindString(7, parentnodeid);
        }
 
        String icantalk = entity.getIcantalk();
        if (icantalk != null) {
            stmt.bindString(8, icantalk);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            // bindLong takes the Integer after unboxing; a null level is skipped and stays NULL.
            stmt.bindLong(9, level);
        }
 
        String ownerJID = entity.getOwnerJID();
        if (ownerJID != null) {
            stmt.bindString(10, ownerJID);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(11, version);
        }
 
        String treeName = entity.getTreeName();
        if (treeName != null) {
            // treeName is parameter 12, the last of the twelve columns.
            stmt.bindString(12, treeName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no null check because the NOT NULL key always yields a long at offset + 0,
        // which is boxed into the returned Long.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TreeModel readEntity(Cursor cursor, int offset) {
        // Arguments go to the TreeModel constructor in ordinal order, and the level slot passes a
        // boxed Integer or null.
        TreeModel entity = new TreeModel( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bytalkjid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // isparent
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nodeid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nodename
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nodepath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parentnodeid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // icantalk
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // level
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ownerJID
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // version
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // treeName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TreeModel entity, int offset) {
        // This overwrites the id too, so refreshing an object from a row gives it that row's key.
        entity.setId(cursor.getLong(offset + 0));
        entity.setBytalkjid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsparent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNodeid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNodename(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNodepath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentnodeid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIcantalk(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Checking isNull before getInt keeps a NULL level as null instead of turning it into a
        // number.
        entity.setLevel(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOwnerJID(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTreeName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TreeModel entity, long rowId) {
        // rowId is the new _id, because an INTEGER PRIMARY KEY column is SQLite's alias for the
        // row id. It is stored in the primitive id field and boxed for the return value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TreeModel entity) {
        if(entity != null) {
            // The primitive id is boxed, so any non-null entity yields a key, even one that was
            // never inserted; only a null entity gives null.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows AbstractDao update calls on tree rows.
        return true;
    }
    
}
