/*
 * Persists MessageModel objects as rows of the MESSAGE_MODEL table through greenDAO's AbstractDao,
 * with one column for each of its 28 fields. bindValues writes an entity into a prepared
 * statement, and the two readEntity methods read a cursor row back, either into a new MessageModel
 * or into an existing one. They all rely on one position order: Properties ordinal n is column n
 * in CREATE TABLE, statement parameter n+1 and cursor slot offset+n. Text fields may be null,
 * while the int and double fields are declared NOT NULL and are always bound.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.MessageModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE_MODEL".
 * The key is set after each insert, so a new message's id can be read at once.
*/
public class MessageModelDao extends AbstractDao<MessageModel, Long> {

    /**
     * Code outside the SQL uses this constant, but the CREATE and DROP strings below write the
     * name out again.
     */
    public static final String TABLENAME = "MESSAGE_MODEL";

    /**
     * Properties of entity MessageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key property uses a boxed Long, so a message that was never inserted can have a null
         * id and receive one from SQLite.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Flag-like fields such as this one and IsRead, IsError and IsSending are stored as TEXT,
         * not as integers, so a query must compare them with the same strings the model holds.
         */
        public final static Property SendOrRcv = new Property(1, String.class, "sendOrRcv", false, "SEND_OR_RCV");
        public final static Property MsgID = new Property(2, String.class, "msgID", false, "MSG_ID");
        public final static Property Mime = new Property(3, String.class, "mime", false, "MIME");
        public final static Property IsRead = new Property(4, String.class, "isRead", false, "IS_READ");
        public final static Property IsError = new Property(5, String.class, "isError", false, "IS_ERROR");
        public final static Property IsSending = new Property(6, String.class, "isSending", false, "IS_SENDING");
        public final static Property FromNickName = new Property(7, String.class, "fromNickName", false, "FROM_NICK_NAME");
        public final static Property FromJID = new Property(8, String.class, "fromJID", false, "FROM_JID");
        public final static Property ToNickName = new Property(9, String.class, "toNickName", false, "TO_NICK_NAME");
        public final static Property ToJID = new Property(10, String.class, "toJID", false, "TO_JID");
        public final static Property Body = new Property(11, String.class, "body", false, "BODY");
        public final static Property TimeStamp = new Property(12, String.class, "timeStamp", false, "TIME_STAMP");
        public final static Property RemoteFileName = new Property(13, String.class, "remoteFileName", false, "REMOTE_FILE_NAME");
        /**
         * This field and the next two, like ProgressLoader and UnReadStatisticsFlag, use
         * int.class, so they map to NOT NULL INTEGER columns and the model never holds null for
         * them.
         */
        public final static Property ResLength = new Property(14, int.class, "resLength", false, "RES_LENGTH");
        public final static Property ResWidth = new Property(15, int.class, "resWidth", false, "RES_WIDTH");
        public final static Property ResHeight = new Property(16, int.class, "resHeight", false, "RES_HEIGHT");
        /**
         * The coordinates use primitive double and map to NOT NULL REAL columns.
         */
        public final static Property Longitude = new Property(17, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(18, double.class, "latitude", false, "LATITUDE");
        public final static Property Location = new Property(19, String.class, "location", false, "LOCATION");
        public final static Property ProgressLoader = new Property(20, int.class, "progressLoader", false, "PROGRESS_LOADER");
        public final static Property LocalFilePath = new Property(21, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
        public final static Property LocalThumbnailFilePath = new Property(22, String.class, "localThumbnailFilePath", false, "LOCAL_THUMBNAIL_FILE_PATH");
        public final static Property MessageType = new Property(23, String.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property UnReadStatisticsFlag = new Property(24, int.class, "unReadStatisticsFlag", false, "UN_READ_STATISTICS_FLAG");
        public final static Property GroupMemberJID = new Property(25, String.class, "groupMemberJID", false, "GROUP_MEMBER_JID");
        public final static Property GroupName = new Property(26, String.class, "groupName", false, "GROUP_NAME");
        /**
         * This is the last property, at ordinal 27. A field added after it takes ordinal 28, is
         * the 29th column in CREATE TABLE, uses parameter 29 in bindValues and is read from cursor
         * slot offset + 28.
         */
        public final static Property Voice_isread = new Property(27, String.class, "voice_isread", false, "VOICE_ISREAD");
    };


    public MessageModelDao(DaoConfig config) {
        super(config);
    }
    
    public MessageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if MESSAGE_MODEL already
        // exists; use the IF NOT EXISTS form when the table may already be there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Properties ordinal order. The NOT NULL columns are exactly the
        // seven backed by primitive int or double properties.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SEND_OR_RCV' TEXT," + // 1: sendOrRcv
                "'MSG_ID' TEXT," + // 2: msgID
                "'MIME' TEXT," + // 3: mime
                "'IS_READ' TEXT," + // 4: isRead
                "'IS_ERROR' TEXT," + // 5: isError
                "'IS_SENDING' TEXT," + // 6: isSending
                "'FROM_NICK_NAME' TEXT," + // 7: fromNickName
                "'FROM_JID' TEXT," + // 8: fromJID
                "'TO_NICK_NAME' TEXT," + // 9: toNickName
                "'TO_JID' TEXT," + // 10: toJID
                "'BODY' TEXT," + // 11: body
                "'TIME_STAMP' TEXT," + // 12: timeStamp
                "'REMOTE_FILE_NAME' TEXT," + // 13: remoteFileName
                "'RES_LENGTH' INTEGER NOT NULL," + // 14: resLength
                "'RES_WIDTH' INTEGER NOT NULL," + // 15: resWidth
                "'RES_HEIGHT' INTEGER NOT NULL," + // 16: resHeight
                "'LONGITUDE' REAL NOT NULL," + // 17: longitude
                "'LATITUDE' REAL NOT NULL," + // 18: latitude
                "'LOCATION' TEXT," + // 19: location
                "'PROGRESS_LOADER' INTEGER NOT NULL," + // 20: progressLoader
                "'LOCAL_FILE_PATH' TEXT," + // 21: localFilePath
                "'LOCAL_THUMBNAIL_FILE_PATH' TEXT," + // 22: localThumbnailFilePath
                "'MESSAGE_TYPE' TEXT," + // 23: messageType
                "'UN_READ_STATISTICS_FLAG' INTEGER NOT NULL," + // 24: unReadStatisticsFlag
                "'GROUP_MEMBER_JID' TEXT," + // 25: groupMemberJID
                "'GROUP_NAME' TEXT," + // 26: groupName
                "'VOICE_ISREAD' TEXT);"); // 27: voice_isread
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the DROP fails when the table is missing; either way, every stored
        // message row is removed with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageModel entity) {
        // The statement is reused across entities, so it is reset first: a null field skipped
        // below must end up NULL, not the last message's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indices are ordinal plus one, so id, at ordinal 0, goes to parameter 1. A
            // null id is left unbound, which passes NULL and lets AUTOINCREMENT choose the row id.
            stmt.bindLong(1, id);
        }
 
        String sendOrRcv = entity.getSendOrRcv();
        if (sendOrRcv != null) {
            stmt.bindString(2, sendOrRcv);
        }
 
        String msgID = entity.getMsgID();
        if (msgID != null) {
            stmt.bindString(3, msgID);
        }
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(4, mime);
        }
 
        String isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindString(5, isRead);
        }
 
        String isError = entity.getIsError();
        if (isError != null) {
            stmt.bindString(6, isError);
        }
 
        String isSending = entity.getIsSending();
        if (isSending != null) {
            stmt.bindString(7, isSending);
        }
 
        String fromNickName = entity.getFromNickName();
        if (fromNickName != null) {
            stmt.bindString(8, fromNickName);
        }
 
        String fromJID = entity.getFromJID();
        if (fromJID != null) {
            stmt.bindString(9, fromJID);
        }
 
        String toNickName = entity.getToNickName();
        if (toNickName != null) {
            stmt.bindString(10, toNickName);
        }
 
        String toJID = entity.getToJID();
        if (toJID != null) {
            stmt.bindString(11, toJID);
        }
 
        String body = entity.getBody();
        if (body != null) {
            // This shows the index rule: body has ordinal 11 and column BODY, so it is parameter
            // 12 here and is read back from offset + 11.
            stmt.bindString(12, body);
        }
 
        String timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindString(13, timeStamp);
        }
 
        String remoteFileName = entity.getRemoteFileName();
        if (remoteFileName != null) {
            stmt.bindString(14, remoteFileName);
        }
        // These primitive fields are bound without a null check, matching their NOT NULL columns;
        // together with 321 and 339, all seven such columns get a value on every bind.
        stmt.bindLong(15, entity.getResLength());
        stmt.bindLong(16, entity.getResWidth());
        stmt.bindLong(17, entity.getResHeight());
        // bindDouble stores the coordinates as REAL values, so they are not rounded to integers.
        stmt.bindDouble(18, entity.getLongitude());
        stmt.bindDouble(19, entity.getLatitude());
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(20, location);
        }
        // Bound values alternate between checked and unchecked fields, but each index still equals
        // ordinal plus one: progressLoader, at ordinal 20, is parameter 21.
        stmt.bindLong(21, entity.getProgressLoader());
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(22, localFilePath);
        }
 
        String localThumbnailFilePath = entity.getLocalThumbnailFilePath();
        if (localThumbnailFilePath != null) {
            stmt.bindString(23, localThumbnailFilePath);
        }
 
        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(24, messageType);
        }
        // unReadStatisticsFlag is ordinal 24, so it is parameter 25, between messageType
        // (parameter 24) and groupMemberJID (parameter 26).
        stmt.bindLong(25, entity.getUnReadStatisticsFlag());
 
        String groupMemberJID = entity.getGroupMemberJID();
        if (groupMemberJID != null) {
            stmt.bindString(26, groupMemberJID);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(27, groupName);
        }
 
        String voice_isread = entity.getVoice_isread();
        if (voice_isread != null) {
            // Parameter 28 is the last one and matches the 28 columns declared in createTable.
            stmt.bindString(28, voice_isread);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is at offset +
        // 0; a NULL key comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageModel readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, so the MessageModel constructor's parameter order must
        // match Properties exactly. Swapping two String arguments would still compile but would
        // silently mix up columns.
        MessageModel entity = new MessageModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sendOrRcv
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // isRead
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isError
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // isSending
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fromNickName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fromJID
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // toNickName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // toJID
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // body
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // timeStamp
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // remoteFileName
            cursor.getInt(offset + 14), // resLength
            cursor.getInt(offset + 15), // resWidth
            cursor.getInt(offset + 16), // resHeight
            cursor.getDouble(offset + 17), // longitude
            cursor.getDouble(offset + 18), // latitude
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // location
            cursor.getInt(offset + 20), // progressLoader
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // localFilePath
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // localThumbnailFilePath
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // messageType
            cursor.getInt(offset + 24), // unReadStatisticsFlag
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // groupMemberJID
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // groupName
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // voice_isread
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageModel entity, int offset) {
        // Overwrites every field of an existing object in place, including id, using the same
        // offsets as the constructor path above; NULL columns reset text fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendOrRcv(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsRead(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsError(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsSending(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFromNickName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFromJID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setToNickName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setToJID(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBody(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTimeStamp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRemoteFileName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Primitive columns are read directly with no isNull check, relying on their NOT NULL
        // declaration.
        entity.setResLength(cursor.getInt(offset + 14));
        entity.setResWidth(cursor.getInt(offset + 15));
        entity.setResHeight(cursor.getInt(offset + 16));
        entity.setLongitude(cursor.getDouble(offset + 17));
        entity.setLatitude(cursor.getDouble(offset + 18));
        entity.setLocation(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setProgressLoader(cursor.getInt(offset + 20));
        entity.setLocalFilePath(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLocalThumbnailFilePath(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setMessageType(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setUnReadStatisticsFlag(cursor.getInt(offset + 24));
        entity.setGroupMemberJID(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setGroupName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setVoice_isread(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageModel entity, long rowId) {
        // rowId is the new _id value here, because an INTEGER PRIMARY KEY column is SQLite's alias
        // for the row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageModel entity) {
        if(entity != null) {
            // Returns null both for a null entity and for a message whose id was never assigned.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements on these rows, so an existing
        // message can be changed in place instead of being deleted and inserted again.
        return true;
    }
    
}
