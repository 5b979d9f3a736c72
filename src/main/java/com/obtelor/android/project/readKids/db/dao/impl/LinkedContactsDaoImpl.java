/*
 * Static helpers that find linked-contact rows by exact column values through the shared helper's
 * DAO and delete what they find.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class LinkedContactsDaoImpl extends LinkedContactsDao {

	public LinkedContactsDaoImpl(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Each column is tested for equality with the value at the same index and the tests are ANDed,
	 * so empty arrays return every row.
	 */
	public static List<LinkedContacts> query(SQLiteDatabase db, Property[] coloums,
			String[] coloumValues) {
		QueryBuilder<LinkedContacts> queryBuild = GreenDaoHelper.getInstance().linkedContactsDao
				.queryBuilder();
		for (int i = 0; i < coloums.length; i++) {
			queryBuild.where(coloums[i].eq(coloumValues[i]));
		}
		Query<LinkedContacts> query = queryBuild.build();
		List<LinkedContacts> linkedMen = query.list();
		return linkedMen;
	}

	public static void delete(Property[] whereColoums, String[] whereColoumValues) {
		// Loads the matching entities first and then deletes them together in one transaction.
		List<LinkedContacts> allDeletes = query(null, whereColoums,
				whereColoumValues);
		GreenDaoHelper.getInstance().linkedContactsDao.deleteInTx(allDeletes);
	}


}
