/*
 * Stores the notices the logged-in account sent or received, in one SQLite table per account
 * inside GreenDaoHelper's shared database. createTable sets DATABASE_TABLE_NAME, which every other
 * method puts into its SQL, so it has to run before them. save writes a NoticeModel as a row, and
 * the query methods turn rows back into models through createNotice. The update methods change the
 * read status, the reply fields and the read and reply counters in place. sendOrRCV tells a sent
 * copy (1) from a received one (0), yet most updates and deletes match on noticeID alone.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 描述通告与自己本身相关的数据表（createTime为最近通告时间）
 * 
 */
public class NoticeMsgDB extends BeemDBAdapter
{
	/**
	 * 播报编号
	 */
	public static final String ID = "noticeID";
	/**
	 * 发送or接收 1=发送、0=接收
	 */
	public static final String SENDORRCV = "sendOrRCV";
	/**
	 * mime-type 多媒体类型
	 */
	private static final String TYPE = "type";
	/**
	 * 文本内容
	 */
	private static final String BODY = "body";
	/**
	 * 发送播报者 JID
	 */
	private static final String FROM_JID = "fromJID";
	/**
	 * 接收播报者 JID
	 */
	private static final String TO_JID = "toJID";
	/**
	 * 发送者昵称
	 */
	private static final String FROM_NICKNAME = "fromNickName";
	/**
	 * 播报资源文件路径
	 */
	private static final String RESREMOTEPATH = "resPath";
	/**
	 * 播报资源文件宽
	 */
	private static final String RESWIDTH = "resWidth";
	/**
	 * 播报资源文件高
	 */
	private static final String RESHEIGHT = "resHeight";
	/**
	 * 播报资源文件长度
	 */
	private static final String RESDURATION = "resDuration";
	/**
	 * 播报总共 阅读数
	 */
	private static final String READED_COUNT = "readCount";
	/**
	 * 播报总共 回复条数
	 */
	private static final String REPLY_COUNT = "replyCount";
	/**
	 * 接收播报者昵称
	 */
	private static final String TO_NAME = "toName";
	/**
	 * 创建时间
	 */
	private static final String CREATE_TIME = "createTime";
	/**
	 * 播报可接收总数
	 */
	private static final String RCV_COUNT = "rcvCount";
	/**
	 * 自己回复或阅读状态（2 = 已阅读）
	 */
	public static final String SELFREPLYSTATUES = "selfReplyStatus";
	/**
	 * 本人YNE回复类型
	 */
	private static final String SELFREPLYYNE = "selfReplyYNE";
	/**
	 * 本人YNE回复类型内容
	 */
	private static final String SELFREPLYCONTENT = "selfReplyContent";
	/**
	 * 播报资源缩略图路径
	 */
	private static final String RESTHUMBPATH = "resThumbPath";
	/**
	 * 是否需要回复（1 = 需要）
	 */
	private static final String NEEDREPLY = "needReply";
	/**
	 * 创建数据库模板名称
	 */
	public static final String noticeTable = "_noticeDB";

	/**
	 * The constructor
	 * 
	 * @param ctx
	 *            parent context
	 * @param tableName
	 *            The name
	 */
	public NoticeMsgDB(Context ctx, String tableName)
	{
		super(ctx, tableName);
	}

	@Override
	protected void createTable()
	{
		// The name is the local part of the account's own JID plus the suffix, e.g. a self JID
		// user@host/res gives user_noticeDB, so each account on the device has its own table; this
		// replaces whatever DATABASE_TABLE_NAME held before.
		DATABASE_TABLE_NAME = StringUtils.parseName(AccountManager.getInstance().getSelfJID()) + noticeTable;
		// Every column, counters and flags included, is declared VARCHAR, so SQLite gives it text
		// affinity and stores numbers put into it as text; IF NOT EXISTS lets the call be repeated
		// without error.
		String createTableSQL = "CREATE TABLE IF NOT EXISTS " + "'" + DATABASE_TABLE_NAME
				+ "'" + "(" + ID + " VARCHAR, " + SENDORRCV + " VARCHAR, " + TYPE
				+ " VARCHAR, " + BODY + " VARCHAR, " + FROM_JID + " VARCHAR,"
				+ TO_JID + " VARCHAR," + FROM_NICKNAME + " VARCHAR," + RESREMOTEPATH
				+ " VARCHAR," + RESWIDTH + " VARCHAR," + RESHEIGHT + " VARCHAR,"
				+ RESDURATION + " VARCHAR," + READED_COUNT + " VARCHAR," + REPLY_COUNT
				+ " VARCHAR," + TO_NAME + " VARCHAR," + CREATE_TIME + " VARCHAR,"
				+ RCV_COUNT + " VARCHAR," + SELFREPLYYNE + " VARCHAR,"
				+ SELFREPLYCONTENT + " VARCHAR," + SELFREPLYSTATUES + " VARCHAR,"
				+ RESTHUMBPATH + " VARCHAR," + NEEDREPLY + " VARCHAR);";
		GreenDaoHelper.getInstance().db.execSQL(createTableSQL);
	}

	/**
	 * 保存一条播报数据
	 * 
	 * @param m
	 */
	public void save(NoticeModel m)
	{
		// Nothing checks for an existing row, so saving the same noticeID and sendOrRCV twice
		// leaves two rows, which the ID-based updates and deletes then treat together.
		ContentValues initialValues = new ContentValues();
		initialValues.put(ID, m.getId());
		initialValues.put(SENDORRCV, m.getSendORrcv());
		initialValues.put(TYPE, m.getMimeType());
		initialValues.put(BODY, m.getBody());
		initialValues.put(FROM_JID, m.getFromJID());
		initialValues.put(TO_JID, m.getToJID());
		initialValues.put(FROM_NICKNAME, m.getFromNickName());
		initialValues.put(RESREMOTEPATH, m.getResPath());
		initialValues.put(RESWIDTH, m.getResWidth());
		initialValues.put(RESHEIGHT, m.getResHeight());
		initialValues.put(RESDURATION, m.getResDuration());
		initialValues.put(READED_COUNT, m.getReadCount());
		initialValues.put(REPLY_COUNT, m.getReplyCount());
		initialValues.put(TO_NAME, m.getToName());
		initialValues.put(CREATE_TIME, m.getCreateTime());
		initialValues.put(RCV_COUNT, m.getRcvCount());
		initialValues.put(SELFREPLYYNE, m.getSelfReplyYNE());
		initialValues.put(SELFREPLYCONTENT, m.getSelfReplyContent());
		initialValues.put(SELFREPLYSTATUES, m.getSelfRRStatus());
		initialValues.put(RESTHUMBPATH, m.getResPathThumb());
		initialValues.put(NEEDREPLY, m.getNeedReply());
		GreenDaoHelper.getInstance().db.insert("'" + DATABASE_TABLE_NAME + "'", null, initialValues);
	}

	/**
	 * Query Notice by id&sendORrcv
	 * 
	 * @param id
	 * @param sendORrcv
	 * @return
	 */
	public NoticeModel queryByID(String id, String sendORrcv)
	{
		// Stays null when no row has both the given noticeID and sendOrRCV.
		NoticeModel n = null;
		String sql = "SELECT * FROM '" + DATABASE_TABLE_NAME + "' WHERE " + ID + "=? AND "
				+ SENDORRCV + "=?";
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql, new String[]{id, sendORrcv});
		// Each matching row replaces n, so with duplicate rows the last one the cursor returns is
		// the result.
		while (c.moveToNext())
		{
			n = createNotice(c);
		}
		c.close();
		return n;
	}

	/**
	 * Query all notices
	 * 
	 * @return
	 */
	public List<NoticeModel> queryAll()
	{
		// There is no ORDER BY, so rows come back in whatever order SQLite reads them.
		List<NoticeModel> listAll = new ArrayList<NoticeModel>();
		String sql = "SELECT * FROM '" + DATABASE_TABLE_NAME + "'";
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			NoticeModel model = createNotice(c);
			// createNotice gives null only if building the model itself throws; a failed column
			// read still yields a partly filled model, which is added.
			if (model != null)
			{
				listAll.add(model);
			}
		}
		c.close();
		return listAll;
	}

	/**
	 * Query notices by a key&whereStr
	 * 
	 * @param key
	 * @param whereStr
	 * @return
	 */
	public List<NoticeModel> queryListByWhere(String key, String whereStr)
	{
		List<NoticeModel> listAll = new ArrayList<NoticeModel>();
		// key is put into the SQL as a column name, so it has to be one of the table's columns
		// such as ID or SENDORRCV; only the value is bound.
		String sql = "SELECT * FROM '" + DATABASE_TABLE_NAME + "' where " + key + " = ?;";
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql,
				new String[]{String.valueOf(whereStr)});
		while (c.moveToNext())
		{
			NoticeModel model = createNotice(c);
			// Rows whose body column is NULL are left out of the result.
			if (model.getBody() != null)
			{
				listAll.add(model);
			}
		}
		c.close();
		return listAll;
	}

	/**
	 * 根据ID获取该条通告的数量
	 * 
	 * @param id
	 * @return
	 */
	public int getCountByID(String id)
	{
		int findCount = 0;
		// Counts rows for this noticeID addressed to the account itself; toJID is compared with
		// the full self JID, not the local part used in the table name.
		String sql = "SELECT COUNT(*) FROM '" + DATABASE_TABLE_NAME + "' WHERE " + ID
				+ "=? AND " + TO_JID + "=?";
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql, new String[]{id,
				String.valueOf(AccountManager.getInstance().getSelfJID())});
		while (c.moveToNext())
		{
			findCount = c.getInt(0);
		}
		c.close();
		return findCount;
	}

	/**
	 * 根据cursor获取Notice model
	 * 
	 * @param c
	 * @return
	 */
	private NoticeModel createNotice(Cursor c)
	{
		NoticeModel notice = null;
		// Columns are looked up by name, so their order in createTable does not matter; sendOrRCV
		// and the three counters are read with getInt, which converts the stored text to a number.
		try
		{
			notice = new NoticeModel();
			String noticeId = c.getString(c.getColumnIndex(ID));
			notice.setId(noticeId);
			notice.setSendORrcv(c.getInt(c.getColumnIndex(SENDORRCV)));
			notice.setMimeType(c.getString(c.getColumnIndex(TYPE)));
			notice.setBody(c.getString(c.getColumnIndex(BODY)));
			notice.setFromJID(c.getString(c.getColumnIndex(FROM_JID)));
			notice.setToJID(c.getString(c.getColumnIndex(TO_JID)));
			notice.setFromNickName(c.getString(c.getColumnIndex(FROM_NICKNAME)));
			notice.setResPath(c.getString(c.getColumnIndex(RESREMOTEPATH)));
			notice.setResWidth(c.getString(c.getColumnIndex(RESWIDTH)));
			notice.setResHeight(c.getString(c.getColumnIndex(RESHEIGHT)));
			notice.setResDuration(c.getString(c.getColumnIndex(RESDURATION)));
			notice.setReadCount(c.getInt(c.getColumnIndex(READED_COUNT)));
			notice.setReplyCount(c.getInt(c.getColumnIndex(REPLY_COUNT)));
			notice.setToName(c.getString(c.getColumnIndex(TO_NAME)));
			notice.setCreateTime(c.getString(c.getColumnIndex(CREATE_TIME)));
			notice.setRcvCount(c.getInt(c.getColumnIndex(RCV_COUNT)));
			notice.setSelfRRStatus(c.getString(c.getColumnIndex(SELFREPLYSTATUES)));
			notice.setSelfReplyYNE(c.getString(c.getColumnIndex(SELFREPLYYNE)));
			notice.setSelfReplyContent(c.getString(c.getColumnIndex(SELFREPLYCONTENT)));
			notice.setResPathThumb(c.getString(c.getColumnIndex(RESTHUMBPATH)));
			notice.setNeedReply(c.getString(c.getColumnIndex(NEEDREPLY)));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return notice;
	}

	/**
	 * 设置通告已阅读
	 * <p>
	 * 主要是播报已读的回复状态修改
	 * 
	 * @param nsm
	 *            通告model
	 */
	public void updateReaded(NoticeModel nsm)
	{
		String selfReplyStatus = nsm.getSelfRRStatus();

		List<Object> bindArgs = new ArrayList<Object>();
		String updateSql = "UPDATE '" + DATABASE_TABLE_NAME + "' SET ";
		// Only a non-empty selfReplyStatus is written; with a null or empty status the method
		// returns without touching the table.
		if (selfReplyStatus != null && !"".equals(selfReplyStatus))
		{
			updateSql += SELFREPLYSTATUES + "=? ";
			bindArgs.add(selfReplyStatus);
		}
		if (bindArgs.isEmpty())
			return;
		// Matching on noticeID alone means a sent and a received row with the same ID both change.
		updateSql += "WHERE " + ID + "=?;";
		bindArgs.add(String.valueOf(nsm.getId()));

		GreenDaoHelper.getInstance().db.execSQL(updateSql, bindArgs.toArray());
	}

	/**
	 * <li>批量更新通告回复状态为：已阅读
	 * 
	 * @param noticeIDs
	 *            (',' 拼接的通告ID)
	 */
	public void updateLotsOfReaded(String noticeIDs)
	{
		String updateSql = "UPDATE '" + DATABASE_TABLE_NAME + "' SET ";
		updateSql += SELFREPLYSTATUES + "='" + "2" + "' ";
		// noticeIDs goes into the IN clause exactly as given, so callers pass it already in SQL
		// list form, e.g. 'a','b'.
		updateSql += "WHERE " + ID + " in (" + noticeIDs + ");";

		L.i("<%s>", updateSql);
		GreenDaoHelper.getInstance().db.execSQL(updateSql);
	}

	/**
	 * 设置通告阅读总数
	 * 
	 * @param id
	 *            通告ID
	 */
	public void updateReadedCount(String id)
	{
		// Starting at -1 makes the new value 0 when no row exists, and then the UPDATE matches
		// nothing; a stored readCount of 3 becomes 4.
		int readedCount = -1;
		String sql = "SELECT " + READED_COUNT + " FROM '" + DATABASE_TABLE_NAME
				+ "' WHERE " + ID + "=?";
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql, new String[]{id});
		// With several rows for the ID, the last one read sets the base, and all of them receive
		// the same new count.
		while (c.moveToNext())
		{
			readedCount = c.getInt(0);
		}
		c.close();
		readedCount += 1;
		// The count is an int written straight into the SQL text; only the ID is bound.
		String updateSql = "UPDATE '" + DATABASE_TABLE_NAME + "' SET " + READED_COUNT
				+ "=" + readedCount + " WHERE " + ID + "=?";
		GreenDaoHelper.getInstance().db.execSQL(updateSql, new Object[]{String.valueOf(id)});
	}

	/**
	 * <li>通告中的未阅读数量
	 * 
	 * @return
	 */
	public int getUnreadCount()
	{
		int i = 0;
		// Counts received notices (sendOrRCV=0) with a status below 4; since both columns have
		// text affinity the literals are compared as text, e.g. '3'<'4' holds, and a NULL status
		// is not counted.
		String sql = "select count(*) from '" + DATABASE_TABLE_NAME
				+ "' where selfReplyStatus<4 and sendOrRCV=0";
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql, null);
		// COUNT(*) always returns one row, so a single moveToNext is enough.
		if (c.moveToNext())
		{
			i = c.getInt(0);
		}
		c.close();
		return i;
	}

	/**
	 * 设置通告回复总数
	 * 
	 * @param id
	 *            通告ID
	 */
	public void updateReplyCount(String id)
	{
		// Same read, add one and write steps as updateReadedCount, applied to replyCount: a stored
		// 5 becomes 6, and with no row the UPDATE matches nothing.
		int readedCount = -1;
		String sql = "SELECT " + REPLY_COUNT + " FROM '" + DATABASE_TABLE_NAME
				+ "' WHERE " + ID + "=?";
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql, new String[]{id});
		while (c.moveToNext())
		{
			readedCount = c.getInt(0);
		}
		c.close();
		readedCount += 1;
		String updateSql = "UPDATE '" + DATABASE_TABLE_NAME + "' SET " + REPLY_COUNT
				+ "=" + readedCount + " WHERE " + ID + "=?";
		GreenDaoHelper.getInstance().db.execSQL(updateSql, new Object[]{String.valueOf(id)});
	}

	/**
	 * 设置回复YNE
	 * 
	 * @param nsm
	 *            通告model
	 */
	public void updateRepay(NoticeModel nsm)
	{
		String selfReplyStatus = nsm.getSelfRRStatus();
		String selfReplyYNE = nsm.getSelfReplyYNE();
		String selfReplyContent = nsm.getSelfReplyContent();
		// values are bound as arguments so that quotes in the reply text are kept
		List<Object> bindArgs = new ArrayList<Object>();
		// The SET list takes whichever of status, YNE type and content are non-empty, with a comma
		// before each one after the first; e.g. status 3 and content ok with an empty YNE give SET
		// selfReplyStatus=? , selfReplyContent=? bound to 3, ok, then the ID.
		String updateSql = "UPDATE '" + DATABASE_TABLE_NAME + "' SET ";
		if (selfReplyStatus != null && !"".equals(selfReplyStatus))
		{
			updateSql += SELFREPLYSTATUES + "=?";
			bindArgs.add(selfReplyStatus);
		}
		if (selfReplyYNE != null && !"".equals(selfReplyYNE))
		{
			updateSql += (bindArgs.isEmpty() ? "" : " , ") + SELFREPLYYNE + "=?";
			bindArgs.add(selfReplyYNE);
		}
		if (selfReplyContent != null && !"".equals(selfReplyContent))
		{
			updateSql += (bindArgs.isEmpty() ? "" : " , ") + SELFREPLYCONTENT + "=?";
			bindArgs.add(selfReplyContent);
		}
		// When all three are empty there is nothing to set, so the table is left as it is.
		if (bindArgs.isEmpty())
			return;
		updateSql += " WHERE " + ID + "=?;";
		bindArgs.add(String.valueOf(nsm.getId()));

		GreenDaoHelper.getInstance().db.execSQL(updateSql, bindArgs.toArray());
	}

	/**
	 * 根据ID删除数据
	 * 
	 * @param delConditions
	 */
	public void delete(String delConditions)
	{
		// Removes every row with this noticeID, sent and received copies alike.
		String deleteSQL = "DELETE FROM '" + DATABASE_TABLE_NAME + "' WHERE " + ID
				+ " = ?";
		GreenDaoHelper.getInstance().db.execSQL(deleteSQL,
				new Object[]{String.valueOf(delConditions)});
	}

	/**
	 * 查询发送播报并按照发送时间降序
	 * 
	 * @return
	 */
	public List<NoticeModel> querySendsOrderByTime()
	{
		// Only sent notices, latest createTime first; the stored times are text, so this is a text
		// sort.
		String sql = "select * from '" + DATABASE_TABLE_NAME
				+ "' where sendOrRCV=1 order by " + CREATE_TIME + " desc";
		List<NoticeModel> listAll = new ArrayList<NoticeModel>();
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			listAll.add(createNotice(c));
		}
		c.close();
		return listAll;
	}

	/**
	 * 查询接收播报，按回复状态升序、发送时间降序
	 * 
	 * @return
	 */
	public List<NoticeModel> queryRCVOrderByTime()
	{
		// Received notices ordered by selfReplyStatus ascending, then by createTime descending
		// within each status, since desc applies only to the last key.
		String sql = "select * from '" + DATABASE_TABLE_NAME
				+ "' where sendOrRCV=0 order by " + SELFREPLYSTATUES + "," + CREATE_TIME
				+ "  desc";
		List<NoticeModel> listAll = new ArrayList<NoticeModel>();
		Cursor c = GreenDaoHelper.getInstance().db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			listAll.add(createNotice(c));
		}
		c.close();
		return listAll;
	}

	/**
	 * 根据status删除数据
	 * 
	 * @param where
	 */
	public void deleteAllByWhere(int where)
	{
		// The int is quoted and compared with the text status column, e.g. where=2 deletes every
		// row whose status is '2'.
		String deleteSQL = "DELETE FROM '" + DATABASE_TABLE_NAME + "' WHERE "
				+ SELFREPLYSTATUES + " = '" + where + "'";
		GreenDaoHelper.getInstance().db.execSQL(deleteSQL);
	}

	public void deleteAllByIds(String ids)
	{
		// ids goes into the IN clause exactly as given, so it must already be an SQL list such as
		// 'a','b'.
		String deleteSQL = "DELETE FROM '" + DATABASE_TABLE_NAME + "' WHERE " + ID
				+ " in (" + ids + ");";
		GreenDaoHelper.getInstance().db.execSQL(deleteSQL);
	}
}
