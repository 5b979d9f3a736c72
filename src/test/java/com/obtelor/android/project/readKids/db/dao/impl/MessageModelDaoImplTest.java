/*
 * Exercises MessageModelDaoImpl on the shared database, with SELF as the self JID before each
 * test. The tests cover a full round trip of every constructor field, paging of older messages,
 * the two upgrade steps keeping a row, and read marking by property filters. The session is
 * cleared before reads that must come from the table, so objects cached at insert cannot pass for
 * stored rows.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao.Properties;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat history store, called as the chat screen's presenter calls it. */
@RunWith(RobolectricTestRunner.class)
public class MessageModelDaoImplTest {

	private static final String SELF = "parent01@chat.example";
	private static final String OTHER = "teacher01@chat.example";

	@Before
	public void openTheAppsDatabase() {
		GreenDaoHelper.destory();
		AccountManager.getInstance().setSelfJID(SELF);
	}

	/**
	 * Inserts directly through the generated DAO, from OTHER to SELF and unread. The body doubles
	 * as the message id, so a test can look a row up by its text.
	 */
	private MessageModel store(String body, String sendOrRcv, String isError) {
		MessageModel message = new MessageModel();
		message.setMsgID(body);
		message.setFromJID(OTHER);
		message.setToJID(SELF);
		message.setBody(body);
		message.setSendOrRcv(sendOrRcv);
		message.setIsRead("false");
		message.setIsError(isError);
		GreenDaoHelper.getInstance().msgModelDao.insert(message);
		return message;
	}

	@Test
	public void everyFieldComesBackAsStored() {
		// Every field gets a distinct non-default value, so a column swapped or dropped in the
		// mapping shows up in the toString comparison.
		MessageModel sent = new MessageModel(null, "1", "id-1", "image/jpeg", "false", "false", "true", "我", OTHER,
				"你", SELF, "body", "20240102 10:11:12", "remote.jpg", 3, 640, 480, 116.4, 39.9, "北京", 50,
				"/sd/a.jpg", "/sd/a_t.jpg", "1", 1, "member@chat.example", "一班", "false");
		GreenDaoHelper.getInstance().msgModelDao.insert(sent);
		// Insert fills in the key that was passed as null.
		assertNotNull(sent.getId());
		// Clearing the session makes the query build a new object from the row rather than return
		// the inserted one.
		GreenDaoHelper.getInstance().daoSession.clear();
		MessageModel read = MessageModelDaoImpl.query("id-1");
		assertEquals(sent.toString(), read.toString());
		assertEquals("false", read.getVoice_isread());
	}

	@Test
	public void loadingOlderMessagesGivesOnlyThoseNotShownYet() {
		for (int i = 0; i < 25; i++) {
			store("m" + i, "0", "false");
		}
		// Offset 0 gives the newest 20 of the 25 in ascending order, m5 through m24, so the first
		// row is m5.
		List<MessageModel> firstPage = MessageModelDaoImpl.query(SELF, OTHER, 0);
		assertEquals(20, firstPage.size());
		assertEquals("m5", firstPage.get(0).getBody());
		// Offset 20 leaves the 5 oldest, m0 to m4, oldest first. Offset 25 is past the end and
		// gives none.
		List<MessageModel> older = MessageModelDaoImpl.query(SELF, OTHER, firstPage.size());
		assertEquals(5, older.size());
		assertEquals("m0", older.get(0).getBody());
		assertEquals("m4", older.get(4).getBody());
		assertTrue(MessageModelDaoImpl.query(SELF, OTHER, 25).isEmpty());
	}

	@Test
	public void anUpgradeKeepsTheStoredMessages() {
		store("kept", "0", "false");
		// Both steps run in order, 0 to 1 and then 1 to 2, on the open database that already holds
		// the row.
		MessageModelDaoImpl.onUpTable(GreenDaoHelper.getInstance().db, 0, 1);
		MessageModelDaoImpl.onUpTable(GreenDaoHelper.getInstance().db, 1, 2);
		GreenDaoHelper.getInstance().daoSession.clear();
		assertEquals("kept", MessageModelDaoImpl.query("kept").getBody());
	}

	@Test
	public void readMarkingReachesEveryMatchingMessageButFailedOnes() {
		// Sent but failed: it matches the filter yet must stay unread.
		store("failed", "1", "true");
		store("first", "1", "false");
		store("last", "1", "false");
		// Same chat but received, so the SendOrRcv value "1" in the filter leaves it out.
		store("received", "0", "false");
		Property[] sentInChat = { Properties.FromJID, Properties.ToJID, Properties.SendOrRcv };
		String[] values = { OTHER, SELF, "1" };
		MessageModelDaoImpl.updateIsRead(sentInChat, values);
		GreenDaoHelper.getInstance().daoSession.clear();
		assertEquals("false", MessageModelDaoImpl.query("failed").getIsRead());
		assertEquals("true", MessageModelDaoImpl.query("first").getIsRead());
		assertEquals("true", MessageModelDaoImpl.query("last").getIsRead());
		assertEquals("false", MessageModelDaoImpl.query("received").getIsRead());
	}
}
