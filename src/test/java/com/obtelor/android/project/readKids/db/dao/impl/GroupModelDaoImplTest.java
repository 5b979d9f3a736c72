/*
 * Inserts groups with insertInTxs under two self JIDs and reads them back with
 * GroupModelDaoImpl.query, filtered by owner JID and optionally by group JID. The counts show that
 * each insert stamps its rows with the current self JID. A second insert for the same owner
 * replaces the row with the same group JID instead of adding one. Another owner's row for the same
 * group stays untouched. The helper is reset before each test.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import static org.junit.Assert.assertEquals;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao.Properties;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group rows, stored as the group service stores them and read as the group screens read them. */
@RunWith(RobolectricTestRunner.class)
public class GroupModelDaoImplTest {

	private static final String SELF = "teacher01@chat.example";
	private static final String OTHER = "parent01@chat.example";

	@Before
	public void openTheAppsDatabase() {
		GreenDaoHelper.destory();
	}

	private static GroupModel group(String jid, String name) {
		GroupModel group = new GroupModel();
		group.setGroupJID(jid);
		group.setGroupName(name);
		return group;
	}

	/**
	 * Property and value arrays pair up by index. With no group JID only the owner is matched;
	 * with one or more, only the first is used, together with the owner.
	 */
	private static List<GroupModel> owned(String owner, String... groupJID) {
		if (groupJID.length == 0) {
			return GroupModelDaoImpl.query(new Property[] { Properties.GroupOwnerJID }, new String[] { owner });
		}
		return GroupModelDaoImpl.query(new Property[] { Properties.GroupOwnerJID, Properties.GroupJID },
				new String[] { owner, groupJID[0] });
	}

	@Test
	public void fetchedGroupsAreStampedWithTheOwnerAndReplaceItsOldRows() {
		AccountManager.getInstance().setSelfJID(OTHER);
		// Stored under OTHER first, so the later inserts under SELF must leave it in place:
		// owned(OTHER) still counts 1.
		GroupModelDaoImpl.insertInTxs(Arrays.asList(group("g1@groups.example", "一班")));
		AccountManager.getInstance().setSelfJID(SELF);
		GroupModelDaoImpl.insertInTxs(Arrays.asList(group("g1@groups.example", "一班"), group("g10@groups.example", "十班")));
		// The second batch renames g1. g1 must end with one row holding the new name, and g10 must
		// not be doubled, giving 2 rows for SELF. g10's JID begins with g1's letters, so the size
		// 1 check on g1 would fail if matching took prefixes.
		GroupModelDaoImpl.insertInTxs(Arrays.asList(group("g1@groups.example", "一班（新）"), group("g10@groups.example", "十班")));

		List<GroupModel> g1 = owned(SELF, "g1@groups.example");
		assertEquals(1, g1.size());
		assertEquals("一班（新）", g1.get(0).getGroupName());
		assertEquals(SELF, g1.get(0).getGroupOwnerJID());
		assertEquals(2, owned(SELF).size());
		assertEquals(1, owned(OTHER).size());
	}
}
