/*
 * Caches the board list in an SQLite boards table, with a base index kept in a preferences file
 * for each account. insertBoards replaces the whole table with the given list inside one
 * transaction. getBoards reads every row back into a Boards object and takes its base index from
 * those preferences. All three methods use the database held by the GreenDaoHelper singleton.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.bll.BoardData;
import com.obtelor.android.project.readKids.bll.Boards;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class BoardsDB {
	public static final String DATABASE_TABLE_NAME = "boards";
	public static final String ROWID = "_ROWID";
	public static final String NO_ID = "_NO_ID";
	public static final String TITLE = "_TITLE";
	public static final String DELETEFLAG = "_DELETEFLAG";
	public static final String LISTORDER = "_LISTORDER";
	public static final String ICON = "_ICON";
	public static final String TIME = "_TIME";
	public static final String URL = "_URL";
	/**
	 * Preferences key for the base index, which is stored apart from the table rows.
	 */
	private static final String BASE_INDEX = "BASE_INDEX";

	public static String createSql = "CREATE TABLE IF NOT EXISTS '" + DATABASE_TABLE_NAME + "'(" + ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

	NO_ID + " VARCHAR, " + DELETEFLAG + " INTEGER, " + LISTORDER + " INTEGER, " + ICON + " VARCHAR, " + TITLE + " VARCHAR, " + TIME + " long, " + URL + " VARCHAR" + ");";


	private Context context;
	private SharedPreferences preferences;
	/**
	 * The preferences file is named after the current user's JID, so each account keeps its own
	 * BASE_INDEX. It is fetched once here, so this instance keeps using the account that was
	 * current when it was built.
	 */
	public BoardsDB(Context context) {
		super();
		this.context = context;
		String login = AccountManager.getInstance().getSelfJID();
		preferences = this.context.getSharedPreferences(login , Context.MODE_PRIVATE);
	}

	public void insertBoards(Boards boards) {

		SQLiteDatabase db=GreenDaoHelper.getInstance().db;
		db.beginTransaction();											//开始事务
		try{
			// Wiping the table first makes it match the new list exactly. If anything throws
			// before setTransactionSuccessful, the transaction rolls back and the old rows remain.
			db.execSQL("delete from '"+DATABASE_TABLE_NAME+"'");				//删除表内所有数据
			for (BoardData boardData : boards.getDataList()) {
				ContentValues cv = new ContentValues();
				cv.put(NO_ID, boardData.getId());
				cv.put(DELETEFLAG, boardData.getDeleteflag());
				cv.put(LISTORDER, boardData.getListorder());
				cv.put(ICON, boardData.getIcon());
				cv.put(TITLE, boardData.getTitle());
				// A null update time leaves _TIME as NULL in that row.
				if(boardData.getUpdatetime() != null){
					cv.put(TIME, boardData.getUpdatetime().getTime());
				}
				cv.put(URL, boardData.getUrl());
				db.insert("'" + DATABASE_TABLE_NAME + "'", null, cv);
			}
			db.setTransactionSuccessful();								//事务是成功的
		}finally{
			db.endTransaction();										//结束事务
		}
	}

	public Boards getBoards() {

		// There is no ORDER BY, so rows come back in table order; LISTORDER is loaded into each
		// item but not used for sorting here.
		String sql = "select * from '" + DATABASE_TABLE_NAME + "';";
		Cursor cursor = GreenDaoHelper.getInstance().db.rawQuery(sql, null);
		Boards boards = new Boards();
		// Defaults to 0 when the key was never written for this account.
		boards.setBaseindex(preferences.getInt(BASE_INDEX, 0));
		List<BoardData> list = new LinkedList<BoardData>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			BoardData boardData = new BoardData();
			boardData.setId(cursor.getString(cursor.getColumnIndex(NO_ID)));
			boardData.setDeleteflag(cursor.getInt(cursor.getColumnIndex(DELETEFLAG)));
			boardData.setIcon(cursor.getString(cursor.getColumnIndex(ICON)));
			boardData.setListorder(cursor.getInt(cursor.getColumnIndex(LISTORDER)));
			// A NULL _TIME reads back as 0 through getLong, which gives Date(0) rather than null.
			boardData.setUpdatetime(new Date(cursor.getLong(cursor.getColumnIndex(TIME))));
			boardData.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			boardData.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
			list.add(boardData);
		}
		cursor.close();
		boards.setDataList(list);
		return boards;
	}

	/**
	 * Runs outside any transaction and leaves the BASE_INDEX preference untouched.
	 */
	public void deleteAll(){
		String sql = "delete from " +
				"boards";

		GreenDaoHelper.getInstance().db.execSQL(sql);
	}
}
