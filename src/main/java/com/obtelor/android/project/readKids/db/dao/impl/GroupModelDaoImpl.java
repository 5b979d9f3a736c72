package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupModelDaoImpl extends GroupModelDao {

	public GroupModelDaoImpl(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Adds one exact-match condition per column, all ANDed. whereColoumValues needs at least as
	 * many entries as whereColoums.
	 */
	public static List<GroupModel> query(Property[] whereColoums, String[] whereColoumValues) {
		QueryBuilder<GroupModel> queryBuild = GreenDaoHelper.getInstance().groupDao.queryBuilder();
		for (int i = 0; i < whereColoums.length; i++) {
			queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
		}
		return queryBuild.build().list();
	}

	/**
	 * Stores the groups fetched for the logged-in user: each is stamped with the own JID as its
	 * owner, and together they replace that owner's old rows in one transaction, so a group is
	 * never stored twice for one owner.
	 */
	public static void insertInTxs(List<GroupModel> groups) {
		String selfJID = AccountManager.getInstance().getSelfJID();
		for (GroupModel group : groups) {
			group.setGroupOwnerJID(selfJID);
		}
		GroupModelDao groupDao = GreenDaoHelper.getInstance().groupDao;
		SQLiteDatabase db = groupDao.getDatabase();
		db.beginTransaction();
		try {
			groupDao.deleteInTx(query(new Property[] { Properties.GroupOwnerJID }, new String[] { selfJID }));
			groupDao.insertInTx(groups);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
