/*
 * Keeps, per account, one row per notice and receiver holding that receiver's read and reply
 * state, in GreenDaoHelper's shared database. createTable sets the per-account DATABASE_TABLE_NAME
 * used by every other method, so it has to run first. save inserts a row, updateReaded and
 * updateReplyed change the row found by noticeID plus toJID, and the queries count or list rows by
 * a chosen column. delete removes rows by noticeID.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 描述通告与接收者关系的数据表（readTime为接收者最近一次的阅读时间）
 * 
 */

public class NoticeMsgStatusDB extends BeemDBAdapter
{
	/**
	 * 播报编号
	 */
	public static final String ID = "noticeID";
	/**
	 * 接收播报者JID（此状态栏时间表示的JID）
	 */
	private static final String TOJID = "toJID";
	/**
	 * 接收播报者昵称
	 */
	private static final String TONAME = "toName";
	/**
	 * 播报是否已读
	 */
	public static final String ISREAD = "isRead";
	/**
	 * 播报的回复状态
	 */
	public static final String ISREPLY = "isReply";
	/**
	 * 接收者最近阅读时间
	 */
	private static final String READTIME = "readTime";
	/**
	 * 播报的回复时间
	 */
	private static final String REPLYTIME = "replyTime";
	/**
	 * 播报的回复内容
	 */
	private static final String REPLCONTENT = "replyContent";

	/**
	 * 回复模式：YNE
	 */
	public static final String REPLY_YNE = "replyYNE";

	/**
	 * 创建数据库模板名
	 */
	public static final String noticeStatusTable = "_noticeStatusDB";

	/**
	 * The constructor
	 * 
	 * @param ctx
	 *            parent context
	 * @param tableName
	 *            The name of the database
	 */
	public NoticeMsgStatusDB(Context ctx, String tableName)
	{
		super(ctx, tableName);
	}

	@Override
	protected void createTable()
	{
		// Named like the notice table: the local part of the self JID plus _noticeStatusDB, e.g.
		// user_noticeStatusDB; the statement is logged before it runs.
		DATABASE_TABLE_NAME = StringUtils.parseName(AccountManager.getInstance().getSelfJID()) + noticeStatusTable;
		String createTableSQL = "CREATE TABLE IF NOT EXISTS " + "'" + DATABASE_TABLE_NAME
				+ "'" + "(" + ID + " VARCHAR, " + TOJID + " VARCHAR, " + TONAME
				+ " VARCHAR, " + ISREAD + " VARCHAR, " + READTIME + " VARCHAR,"
				+ ISREPLY + " VARCHAR," + REPLYTIME + " VARCHAR," + REPLCONTENT
				+ " VARCHAR," + REPLY_YNE + " VARCHAR);";
		L.i("%s", createTableSQL);
		GreenDaoHelper.getInstance().db.execSQL(createTableSQL);
	}

	/**
	 * 保存一条播报状态数据
	 * 
	 * @param notice
	 */
	public void save(NoticeStatusModel notice)
	{
		// Nothing checks for duplicates: saving the same noticeID and toJID twice stores two rows,
		// and the updates then change both together.
		ContentValues initialValues = new ContentValues();
		initialValues.put(ID, notice.getId());
		initialValues.put(TOJID, notice.getToJID());
		initialValues.put(TONAME, notice.getToName());
		initialValues.put(ISREAD, notice.getIsRead());
		initialValues.put(READTIME, notice.getReadTime());
		initialValues.put(ISREPLY, notice.getIsReply());
		initialValues.put(REPLYTIME, notice.getReplyTime());
		initialValues.put(REPLCONTENT, notice.getReplyContent());
		initialValues.put(REPLY_YNE, notice.getReplyMode());

		GreenDaoHelper.getInstance().db.insert("'" + DATABASE_TABLE_NAME + "'", null, initialValues);
	}

	/**
	 * 设置播报已阅读
	 * 
	 * @param nsm
	 *            播报状态model
	 */
	public void updateReaded(NoticeStatusModel nsm)
	{
		// Matches noticeID and toJID together, so only that receiver's row changes; String.valueOf
		// turns each value into text, so a null object value is stored as the text null rather
		// than SQL NULL.
		String updateSql = "UPDATE '" + DATABASE_TABLE_NAME + "' SET " + ISREAD
				+ "=?,readTime=? WHERE " + ID + "=? AND " + TOJID + "=?";
		GreenDaoHelper.getInstance().db.execSQL(updateSql, new Object[]{
				String.valueOf(nsm.getIsRead()), String.valueOf(nsm.getReadTime()),
				String.valueOf(nsm.getId()), String.valueOf(nsm.getToJID())});
	}

	/**
	 * Writes all four reply fields at once for this notice and receiver; empty values are not
	 * skipped and overwrite what was stored.
	 */
	public void updateReplyed(NoticeStatusModel nsm)
	{
		// values are bound as arguments so that quotes in the reply text are kept
		String updateSql = "UPDATE '" + DATABASE_TABLE_NAME + "' SET " + ISREPLY
				+ "=?,replyTime=?," + REPLY_YNE + "=?," + REPLCONTENT + "=? WHERE " + ID
				+ "=? AND " + TOJID + "=?";
		GreenDaoHelper.getInstance().db.execSQL(updateSql, new Object[]{
				String.valueOf(nsm.getIsReply()), String.valueOf(nsm.getReplyTime()),
				String.valueOf(nsm.getReplyMode()), String.valueOf(nsm.getReplyContent()),
				String.valueOf(nsm.getId()), String.valueOf(nsm.getToJID())});
	}

	/**
	 * Query NoticeStatus count by id and a key
	 * 
	 * @param id
	 * @param key
	 * @param where
	 * @return
	 */
	public int queryByID(String id, String key, String where)
	{
		int findCount = 0;
		// key is put into the SQL as a column name, e.g. ISREAD or ISREPLY, and where is bound as
		// its value; the result is the number of rows with this noticeID whose key column equals
		// it.
		String sql = "SELECT count(*) FROM '" + DATABASE_TABLE_NAME + "' WHERE " + ID
				+ "=? AND " + key + "=?;";
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql,
				new String[]{String.valueOf(id), String.valueOf(where)});
		while (c.moveToNext())
		{
			findCount = c.getInt(0);
		}
		c.close();
		return findCount;
	}

	/**
	 * 返回model
	 * 
	 * @param c
	 * @return
	 */
	private NoticeStatusModel createNoticeStatusModel(Cursor c)
	{
		// Every column is read as a string by name with no error handling here, so a failure
		// reaches the caller, where queryListByWhere catches it.
		NoticeStatusModel mNoticeStatusModel = new NoticeStatusModel();
		mNoticeStatusModel.setId(c.getString(c.getColumnIndex(ID)));
		mNoticeStatusModel.setToJID(c.getString(c.getColumnIndex(TOJID)));
		mNoticeStatusModel.setToName(c.getString(c.getColumnIndex(TONAME)));
		mNoticeStatusModel.setIsRead(c.getString(c.getColumnIndex(ISREAD)));
		mNoticeStatusModel.setReadTime(c.getString(c.getColumnIndex(READTIME)));
		mNoticeStatusModel.setIsReply(c.getString(c.getColumnIndex(ISREPLY)));
		mNoticeStatusModel.setReplyTime(c.getString(c.getColumnIndex(REPLYTIME)));
		mNoticeStatusModel.setReplyContent(c.getString(c.getColumnIndex(REPLCONTENT)));
		mNoticeStatusModel.setReplyMode(c.getString(c.getColumnIndex(REPLY_YNE)));
		return mNoticeStatusModel;
	}

	/**
	 * Query noticestatus by a key&whereStr
	 * 
	 * @param key
	 * @param whereStr
	 * @return
	 */
	public List<NoticeStatusModel> queryListByWhere(String key, String whereStr)
	{
		List<NoticeStatusModel> noticeStatusModels = new ArrayList<NoticeStatusModel>();
		try
		{
			// Rows with the chosen column value come newest replyTime first, then by readTime
			// descending among equal reply times; both sorts compare text.
			String sql = "SELECT * FROM '" + DATABASE_TABLE_NAME + "' where " + key
					+ "=? order by " + REPLYTIME + " desc ," + READTIME
					+ " desc ;";
			Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql,
					new String[]{String.valueOf(whereStr)});
			while (c.moveToNext())
			{
				noticeStatusModels.add(createNoticeStatusModel(c));
			}
			c.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return noticeStatusModels;
	}

	/**
	 * 根据ID删除
	 * 
	 * @param delConditions
	 */
	public void delete(String delConditions)
	{
		String sql = "DELETE FROM '" + DATABASE_TABLE_NAME + "' WHERE " + ID
				+ " in(?)";
		// Each comma-separated ID gets its own DELETE, and IN(?) with one bound value acts as an
		// equality test; the parts are not trimmed, so in "a, b" the second ID is " b".
		for (String id : delConditions.split(","))
			GreenDaoHelper.getInstance().db.execSQL(sql, new Object[]{id});
	}
}
