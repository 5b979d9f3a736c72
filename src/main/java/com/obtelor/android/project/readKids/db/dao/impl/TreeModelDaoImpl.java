/*
 * Static helpers that find tree nodes by exact or prefix column values through the shared helper's
 * DAO, and delete matches in one transaction. Exact lookups come back sorted by numeric node id.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.model.TreeModel;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreeModelDaoImpl extends TreeModelDao {
	public TreeModelDaoImpl(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static List<TreeModel> query(Property[] coloums,
			String[] coloumValues) {
		return query(coloums, coloumValues, true);
	}
	
	private static List<TreeModel> query(Property[] coloums,
			String[] coloumValues,boolean isOrderByNodeID) {
		QueryBuilder<TreeModel> queryBuild = GreenDaoHelper.getInstance().treeDao
				.queryBuilder();
		for (int i = 0; i < coloums.length; i++) {
			queryBuild.where(coloums[i].eq(coloumValues[i]));
		}
		if(isOrderByNodeID)
			queryBuild.orderAsc(Properties.Nodeid);
		Query<TreeModel> query = queryBuild.build();
		List<TreeModel> nodes = query.list();
		// Node ids are text, so the SQL ascending order puts "10" before "2"; this sort parses
		// them as ints and puts 2 before 10. Every matched nodeid must parse as an int, or the
		// sort throws NumberFormatException.
		Collections.sort(nodes, new Comparator<TreeModel>() {
			@Override
			public int compare(TreeModel g1, TreeModel g2) {
				int currentID = Integer.parseInt(g1.getNodeid());
				int compareID = Integer.parseInt(g2.getNodeid());
				return currentID > compareID ? 1 : (currentID == compareID ? 0 : -1);
			}
		});
		return nodes;
	}
	/**
	 * Unlike query, results stay in SQL order, so with isOrderByNodeID the ids are sorted as text.
	 */
	public static List<TreeModel> queryByLike(Property[] coloums,
			String[] coloumValues,boolean isOrderByNodeID) {
		QueryBuilder<TreeModel> queryBuild = GreenDaoHelper.getInstance().treeDao
				.queryBuilder();
		for (int i = 0; i < coloums.length; i++) {
			queryBuild.where(coloums[i].like(coloumValues[i]+"%"));
		}
		if(isOrderByNodeID)
			queryBuild.orderAsc(Properties.Nodeid);
		Query<TreeModel> query = queryBuild.build();
		List<TreeModel> nodes = query.list();
		return nodes;
	}

	public static void delete(Property[] whereColoums,
			String[] whereColoumValues) {
		// Deletion uses exact equality on every column, not the prefix match of queryByLike.
		List<TreeModel> allDeletes = query(whereColoums, whereColoumValues);
		GreenDaoHelper.getInstance().treeDao.deleteInTx(allDeletes);
	}
}
