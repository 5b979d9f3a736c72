package com.obtelor.android.project.readKids.db;

import android.content.Context;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.Collections;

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
	public static final String officeNoticeTable = "_officeNoticeDB";

	public OfficeNoticeQuery(Context ctx, String tableName)
	{
		super(ctx, tableName);
	}

	@Override
	protected void createTable()
	{
		DATABASE_TABLE_NAME = StringUtils.parseName(AccountManager.getInstance().getSelfJID()) + officeNoticeTable;
		GreenDaoHelper.getInstance().db.execSQL("CREATE TABLE IF NOT EXISTS '" + DATABASE_TABLE_NAME + "'(" + ID
				+ " VARCHAR, " + TITLE + " VARCHAR, " + NICKNAME + " VARCHAR, " + MSGTYPE + " VARCHAR, " + ISREAD
				+ " VARCHAR, " + CREATE_TIME + " VARCHAR);");
	}

	/**
	 * Deletes one notice, or several given as ids joined by ','.
	 */
	public void delete(String ids)
	{
		String[] idList = ids.split(",");
		GreenDaoHelper.getInstance().db.delete("'" + DATABASE_TABLE_NAME + "'",
				ID + " in (" + TextUtils.join(",", Collections.nCopies(idList.length, "?")) + ")", idList);
	}
}
