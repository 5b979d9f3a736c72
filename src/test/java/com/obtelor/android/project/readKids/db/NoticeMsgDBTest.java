/*
 * Saves a received notice with read status "2", then calls updateReaded with an empty status and
 * updateRepay with a reply. The stored row must keep "2" while taking both reply fields, so an
 * empty status in the first update leaves the column as it was.
 */
package com.obtelor.android.project.readKids.db;

import static org.junit.Assert.assertEquals;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The received notices' store, updated with only some of a reply's fields. */
@RunWith(RobolectricTestRunner.class)
public class NoticeMsgDBTest {

	@Test
	public void aReplyWithoutAStatusKeepsItsAnswer() {
		GreenDaoHelper.destory();
		AccountManager.getInstance().setSelfJID("parent01@chat.example");
		NoticeMsgDB db = new NoticeMsgDB(null, null);
		NoticeModel notice = new NoticeModel();
		notice.setId("n1");
		notice.setSendORrcv(0);
		notice.setSelfRRStatus("2");
		db.save(notice);

		// The empty status is the case under test: afterwards the row must still read "2".
		notice.setSelfRRStatus("");
		db.updateReaded(notice);
		notice.setSelfReplyYNE("0");
		notice.setSelfReplyContent("收到");
		db.updateRepay(notice);
		// The second argument is "0", the same value given to setSendORrcv before the save.
		NoticeModel stored = db.queryByID("n1", "0");
		assertEquals("2", stored.getSelfRRStatus());
		assertEquals("0", stored.getSelfReplyYNE());
		assertEquals("收到", stored.getSelfReplyContent());
	}
}
