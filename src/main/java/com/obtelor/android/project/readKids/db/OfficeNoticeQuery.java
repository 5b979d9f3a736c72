/*
 * Per-user SQLite table of office notices, kept in the shared database from GreenDaoHelper. The
 * constructor runs createTable, which replaces the table name with one derived from the logged-in
 * JID and creates the table if it is missing. After that, the save, query, mark-read and delete
 * calls all address that name. Every value is stored as text. Rows are returned as
 * NoticeModelOffice objects, sorted by the create-time text in descending order.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The office notices of the logged-in user, in a table of their own (as NoticeMsgDB keeps the
 * user's notices).
 */
public class OfficeNoticeQuery extends BeemDBAdapter
{
	public static final String ID = "noticeID";
	public static final String TITLE = "title";
	public static final String NICKNAME = "nickname";
	public static final String MSGTYPE = "msgtype";
	public static final String ISREAD = "isRead";
	public static final String CREATE_TIME = "createTime";
	public static final String CONTENT = "content";
	/**
	 * Suffix added to the user part of the JID, so each account gets its own table.
	 */
	public static final String officeNoticeTable = "_officeNoticeDB";

	public OfficeNoticeQuery(Context ctx, String tableName)
	{
		super(ctx, tableName);
	}

	@Override
	protected void createTable()
	{
		// The tableName passed to the constructor is discarded here. Smack's parseName keeps the
		// part of the JID before '@', so "u1@host/res" gives "u1_officeNoticeDB". The name is
		// quoted in every statement.
		DATABASE_TABLE_NAME = StringUtils.parseName(AccountManager.getInstance().getSelfJID()) + officeNoticeTable;
		GreenDaoHelper.getInstance().db.execSQL("CREATE TABLE IF NOT EXISTS '" + DATABASE_TABLE_NAME + "'(" + ID
				+ " VARCHAR, " + TITLE + " VARCHAR, " + NICKNAME + " VARCHAR, " + MSGTYPE + " VARCHAR, " + ISREAD
				+ " VARCHAR, " + CREATE_TIME + " VARCHAR, " + CONTENT + " VARCHAR);");
	}

	/**
	 * A plain insert with no uniqueness check, so saving the same id twice leaves two rows.
	 */
	public void save(NoticeModelOffice office)
	{
		ContentValues values = new ContentValues();
		values.put(ID, office.getId());
		values.put(TITLE, office.title);
		values.put(NICKNAME, office.nickname);
		values.put(MSGTYPE, office.msgtype);
		values.put(ISREAD, office.getIsRead());
		values.put(CREATE_TIME, office.getCreateTime());
		values.put(CONTENT, office.getBody());
		GreenDaoHelper.getInstance().db.insert("'" + DATABASE_TABLE_NAME + "'", null, values);
	}

	/**
	 * Every office notice, the newest first.
	 */
	public List<NoticeModel> queryAllOrderByTime()
	{
		// With no selection, query returns every row.
		return query(null, null);
	}

	/**
	 * The office notice with this id; null when there is none.
	 */
	public NoticeModelOffice queryByID(String id)
	{
		List<NoticeModel> list = query(ID + "=?", new String[]{id});
		// With duplicate ids, the first row in create-time descending order is returned.
		return list.isEmpty() ? null : (NoticeModelOffice) list.get(0);
	}

	public void updateReaded(String id)
	{
		ContentValues values = new ContentValues();
		// "1" is the stored text for read.
		values.put(ISREAD, "1");
		GreenDaoHelper.getInstance().db.update("'" + DATABASE_TABLE_NAME + "'", values, ID + "=?", new String[]{id});
	}

	/**
	 * Deletes one notice, or several given as ids joined by ','.
	 */
	public void delete(String ids)
	{
		// Builds one "?" per id. For example, "a,b" gives "noticeID in (?,?)" with args [a, b], so
		// ids are bound and never spliced into the SQL.
		String[] idList = ids.split(",");
		GreenDaoHelper.getInstance().db.delete("'" + DATABASE_TABLE_NAME + "'",
				ID + " in (" + TextUtils.join(",", Collections.nCopies(idList.length, "?")) + ")", idList);
	}

	private List<NoticeModel> query(String where, String[] args)
	{
		List<NoticeModel> list = new ArrayList<NoticeModel>();
		Cursor c = GreenDaoHelper.getInstance().db.query("'" + DATABASE_TABLE_NAME + "'", null, where, args, null, null,
				CREATE_TIME + " desc");
		while (c.moveToNext())
		{
			NoticeModelOffice office = new NoticeModelOffice();
			office.setId(c.getString(c.getColumnIndex(ID)));
			office.title = c.getString(c.getColumnIndex(TITLE));
			office.nickname = c.getString(c.getColumnIndex(NICKNAME));
			// The nickname is copied to the from-nickname too, because the list screens read that
			// field.
			office.setFromNickName(office.nickname);
			office.msgtype = c.getString(c.getColumnIndex(MSGTYPE));
			office.setIsRead(c.getString(c.getColumnIndex(ISREAD)));
			office.setCreateTime(c.getString(c.getColumnIndex(CREATE_TIME)));
			office.setBody(c.getString(c.getColumnIndex(CONTENT)));
			list.add(office);
		}
		c.close();
		return list;
	}
}
