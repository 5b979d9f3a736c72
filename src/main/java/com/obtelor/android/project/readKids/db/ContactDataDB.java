/*
 * Keeps one ContactData per JID in the contact_info table, stored as JSON and converted both ways
 * with Gson. insertContactInfo works as an upsert. getContactInfo returns null whenever there is
 * no usable row.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.bll.ContactData;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.google.gson.Gson;

public class ContactDataDB {
	
	private Context context;

	public static final String TABLE_NAME = "contact_info";
	public static final String JID = "_JID";
	public static final String VALUE = "_VALUE";
	/**
	 * With _JID as the primary key, the table holds at most one row per contact.
	 */
	public static final String createSql = "CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "'(" + JID + " VARCHAR PRIMARY KEY , " +

	VALUE + " VARCHAR " + ");";
	
	public ContactDataDB(Context context) {
		super();
		this.context = context;
	}
	
	public void insertContactInfo(String jid, ContactData contactData) {
		
		String sql = "select _JID from '" + TABLE_NAME + "' where _JID = ?;";
		
		Gson gson = new Gson();
		String value = gson.toJson(contactData);
		
		SQLiteDatabase db=GreenDaoHelper.getInstance().db;
		Cursor cursor = db.rawQuery(sql, new String[] {jid});
		ContentValues cv = new ContentValues();
		cv.put(JID, jid);
		cv.put(VALUE, value);
		
		// A matching JID means the row is updated; otherwise a new row is inserted, so repeated
		// calls keep a single row per JID.
		if (cursor.moveToFirst()){
			db.update("'" + TABLE_NAME + "'", cv, JID + "=?", new String[] {jid});
		} else {
			db.insert("'" + TABLE_NAME + "'", null, cv);
		}
		cursor.close();
	}
	
	public ContactData getContactInfo(String jid) {
		// 如果没有数据，返回空
		String sql = "select _VALUE from '" + TABLE_NAME + "' where _JID = ?;";
		Cursor cursor = GreenDaoHelper.getInstance().db.rawQuery(sql, new String[] {jid});
		try{
			// Null also comes back when the stored value is empty or Gson fails to parse it,
			// because the exception is caught and only printed.
			if (!cursor.moveToFirst()) {
				return null;
			}
			String value = cursor.getString(cursor.getColumnIndex(VALUE));
			if (TextUtils.isEmpty(value)) {
				return null;
			}
			Gson gson = new Gson();
			return gson.fromJson(value, ContactData.class);
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			cursor.close();
		}
		return null;
	}

}
