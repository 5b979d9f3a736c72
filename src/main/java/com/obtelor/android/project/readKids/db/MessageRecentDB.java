package com.obtelor.android.project.readKids.db;

import android.content.Context;

/**
 * A thin BeemDBAdapter subclass for a table name chosen by the caller, with an empty createTable.
 */
public class MessageRecentDB extends BeemDBAdapter {

	public MessageRecentDB(Context context, String tableName) {
		super(context, tableName);
	}

	@Override
	protected void createTable() {

	}

}
