package com.obtelor.android.project.readKids.db;

import android.content.Context;

/**
 * Base of the stores that keep their own table in the app's one database
 * (GreenDaoHelper.getInstance().db). The table name is set before createTable() runs, so a
 * subclass may replace it there (a per-user table) and create the table. The context is not kept.
 */
public abstract class BeemDBAdapter {

	protected String DATABASE_TABLE_NAME;

	public BeemDBAdapter(Context context, String tableName) {
		DATABASE_TABLE_NAME = tableName;
		createTable();
	}

	protected abstract void createTable();

}
