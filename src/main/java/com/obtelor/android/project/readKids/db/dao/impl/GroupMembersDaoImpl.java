/*
 * Gives a static prefix-matching lookup of group members through the shared helper's DAO.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupMembersDao;
import com.obtelor.android.project.readKids.db.model.GroupMembers;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupMembersDaoImpl extends GroupMembersDao {

	public GroupMembersDaoImpl(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
	/**
	 * Pairs whereColoums[i] with whereColoumValues[i] and ANDs one LIKE 'value%' condition per
	 * pair, so empty arrays return every member. The values array must be at least as long as the
	 * columns array, and a % or _ in a value acts as a wildcard.
	 */
	public static List<GroupMembers> query(Property[] whereColoums, String[] whereColoumValues) {
		QueryBuilder<GroupMembers> queryBuild = GreenDaoHelper.getInstance().groupMembersDao.queryBuilder();
		for (int i = 0; i < whereColoums.length; i++) {
			queryBuild.where(whereColoums[i].like(whereColoumValues[i]+ "%"));
		}
		Query<GroupMembers> query = queryBuild.build();
		List<GroupMembers> members = query.list();
		return members;
	}
	

}
