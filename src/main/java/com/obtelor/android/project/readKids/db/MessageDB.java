/*
 * Declares the column names for message records and binds BeemDBAdapter to a table name chosen by
 * the caller; its createTable is empty, so this class sets up no schema of its own.
 */
package com.obtelor.android.project.readKids.db;

import android.content.Context;

public class MessageDB extends BeemDBAdapter {

	public static final String messageTable = "_messageDB";
	public static final String TIMESTAMP = "timeStamp";
	public static final String BODY = "body";
	public static final String FROM_JID = "fromJID";
	public static final String TO_JID = "toJID";
	public static final String SENDORRCV = "sendOrRCV";
	public static final String MESSAGEID = "msgID";
	public static final String MIME_TYPE = "mimeType";
	public static final String FROM_NICK_NAME = "fromNickName";
	public static final String TO_NICK_NAME = "toNickName";

	public MessageDB(Context context, String tableName) {
		super(context, tableName);
	}

	@Override
	protected void createTable() {

	}

}
