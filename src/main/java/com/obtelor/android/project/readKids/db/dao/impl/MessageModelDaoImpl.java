/*
 * Static helpers over the shared message DAO. They look up one message by id for the signed-in
 * account, run prefix-matching queries with optional ordering, return a page window over a
 * conversation and rebuild the table on upgrade. The bulk flag updates load the matching rows,
 * change them in memory and write them back in one transaction. Flags such as IsRead, IsSending
 * and IsError are stored as the strings "true" and "false".
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MessageModelDaoImpl extends MessageModelDao {

	public MessageModelDaoImpl(DaoConfig config) {
		super(config);
	}

	public MessageModelDaoImpl(DaoConfig messageModelDaoConfig,
			DaoSession daoSession) {
		super(messageModelDaoConfig, daoSession);
	}

	/**
	 * Restricts the match to messages addressed to the signed-in account's JID; unique() yields
	 * null when nothing matches and throws when more than one row does.
	 */
	public static MessageModel query(String msgID) {
		QueryBuilder<MessageModel> queryBuild = GreenDaoHelper.getInstance().msgModelDao
				.queryBuilder();
		Query<MessageModel> msgQuery = queryBuild.where(
				Properties.MsgID.eq(msgID),
				Properties.ToJID.eq(AccountManager.getInstance().getSelfJID()))
				.build();
		MessageModel msgModel = msgQuery.unique();
		return msgModel;
	}

	public static void updateReadStatistics(Property[] whereColoums,
			String[] whereColoumValues) {
		List<MessageModel> messages = query(whereColoums, whereColoumValues);
		for (MessageModel model : messages) {
			model.setUnReadStatisticsFlag(1);
		}
		GreenDaoHelper.getInstance().msgModelDao.updateInTx(messages);
	}

	/**
	 * Messages whose IsError is "true" keep their read state, and all others become read. An empty
	 * result still reaches updateInTx, which then has nothing to write.
	 */
	public static void updateIsRead(Property[] whereColoums,
			String[] whereColoumValues) {
		List<MessageModel> messages = query(whereColoums, whereColoumValues);
		if (messages.size() > 0) {
			for (int i = 0; i < messages.size(); i++) {
				MessageModel msg = messages.get(i);
				if (!msg.getIsError().equals("true")) {
					msg.setIsRead("true");
				}
			}
		}
		GreenDaoHelper.getInstance().msgModelDao.updateInTx(messages);
	}

	/**
	 * Values are prefix-matched, so this selects messages whose SendOrRcv starts with "1" and
	 * whose IsSending starts with "true", and marks each one as no longer sending and failed.
	 */
	public static void updateSendingStatus() {
		List<MessageModel> messages;
		messages = query(new Property[] { Properties.SendOrRcv,
				Properties.IsSending }, new String[] { "1", "true" });
		if (messages.size() > 0) {
			for (int i = 0; i < messages.size(); i++) {
				MessageModel msg = messages.get(i);
				msg.setIsSending("false");
				msg.setIsError("true");

			}
		}
		GreenDaoHelper.getInstance().msgModelDao.updateInTx(messages);
	}

	/**
	 * Returns nothing when the conversation has no more than pageCount matches. Otherwise it
	 * returns up to 20 rows that come just before the last pageCount rows in query order.
	 */
	public static List<MessageModel> query(String toJID, String fromJID,
			int pageCount) {
		QueryBuilder<MessageModel> queryBuild = GreenDaoHelper.getInstance().msgModelDao
				.queryBuilder();
		Query<MessageModel> query = queryBuild.where(
				Properties.FromJID.like(fromJID + "%"),
				Properties.ToJID.eq(toJID)).build();
		List<MessageModel> needMsg = query.list();
		List<MessageModel> list;
		if (needMsg.size() > pageCount) {
			// Example: 100 matches and pageCount 10 give offset 100 - 20 - 10 = 70, so rows 70 to
			// 89 are returned. A negative result is clamped to 0, and the limit then takes only the
			// rows before the pageCount already shown: 25 matches and pageCount 20 give rows 0 to 4.
			int offset = needMsg.size() - 20 - pageCount;
			if (offset < 0)
				offset = 0;
			// The window is fetched with limit and offset in SQL, so only those rows are read the
			// second time.
			Query<MessageModel> query2 = queryBuild.where(
					Properties.FromJID.like(fromJID + "%"),
					Properties.ToJID.eq(toJID)).limit(needMsg.size() - pageCount - offset).offset(offset)
					.build();
			list = query2.list();
		} else {
			list = new ArrayList<MessageModel>();
		}
		return list;
	}

	/**
	 * Every condition is a LIKE 'value%' prefix test, and all are ANDed; with a null orderby the
	 * rows come in whatever order the database returns.
	 */
	public static List<MessageModel> query(Property[] whereColoums,
			String[] whereColoumValues, Property orderby, boolean isDESC) {
		QueryBuilder<MessageModel> queryBuild = GreenDaoHelper.getInstance().msgModelDao
				.queryBuilder();
		for (int i = 0; i < whereColoums.length; i++) {
			queryBuild.where(whereColoums[i].like(whereColoumValues[i] + "%"));
		}
		if (orderby != null) {
			if (isDESC)
				queryBuild.orderDesc(orderby);
			else
				queryBuild.orderAsc(orderby);
		}
		Query<MessageModel> query = queryBuild.build();
		List<MessageModel> msgs = query.list();
		return msgs;
	}

	public static List<MessageModel> query(Property[] whereColoums,
			String[] whereColoumValues) {
		return query(whereColoums, whereColoumValues, null, false);
	}

	public static void delete(Property[] whereColoums,
			String[] whereColoumValues) {
		List<MessageModel> allDeletes = query(whereColoums, whereColoumValues);
		GreenDaoHelper.getInstance().msgModelDao.deleteInTx(allDeletes);
	}
	
	/**
	 * Rebuilds MESSAGE_MODEL in place. The old table is renamed, a new one is created from the
	 * current schema, every row is copied with select *, and the renamed copy is dropped. The copy
	 * only works while the new table has the same number and order of columns as the old one.
	 */
	public static void onUpTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		String INSERT_DATA_Table = "insert into 'MESSAGE_MODEL' select *%s from 'temp_MESSAGE_MODEL';";
		String CREATE_TEMP_Table = "alter table 'MESSAGE_MODEL' rename to 'temp_MESSAGE_MODEL';";
		String DROP_temp_Table = "drop table 'temp_MESSAGE_MODEL';";

		for (int i = oldVersion + 1; i <= newVersion; i++) {
			if (i == 1) {
				INSERT_DATA_Table = String.format(INSERT_DATA_Table, "");
			}

		}

		db.execSQL(CREATE_TEMP_Table);
		createTable(db, false);
		db.execSQL(String.format(INSERT_DATA_Table, ""));
		db.execSQL(DROP_temp_Table);

	}


}
