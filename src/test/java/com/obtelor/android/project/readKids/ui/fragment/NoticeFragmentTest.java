/*
 * Robolectric tests that drive the notices tab through its three ViewPager pages and their detail
 * screens, while the other side of each exchange is played by posting forms straight to the
 * server's web API. A fresh Host is made per test, but each test logs in itself, since some put
 * notices on the server first. page is the sync point: it waits until the pager holds the page,
 * then until the list's adapter has exactly the expected count and, unless empty, laid-out
 * children, which menu needs for its long press. NoticeMsgDB, NoticeMsgStatusDB and
 * OfficeNoticeQuery are read directly to check what the screens stored.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.model.noticeUI.AC_RCVDetails;
import com.obtelor.android.project.readKids.model.noticeUI.AC_SendDetails;
import com.obtelor.android.project.readKids.model.noticeUI.CardNoticeDetail;
import com.obtelor.android.project.readKids.model.noticeUI.NotificationNew;
import com.obtelor.android.project.readKids.model.noticeUI.OfficeNoticeDetail;
import com.obtelor.android.project.readKids.ui.ContactList;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The notices tab's jobs, run from its screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {

	/**
	 * Account ids of the teacher and parent accounts, as the server and the local stores name
	 * them.
	 */
	private static final String TEACHER = "teacher1@chatserver.example";
	private static final String PARENT = "parent1@chatserver.example";

	private Host host;
	private ContactList main;

	@Before
	public void start() throws Exception {
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Logs in and opens the notices tab (tab 3). */
	private void login(String name, String password) throws Exception {
		main = host.login(name, password, ContactList.class);
		// The tab button is found by view id 3.
		main.findViewById(3).performClick();
	}

	/** Turns to a page of the tab (0 office, 1 received, 2 sent) and returns its list once it holds count rows. */
	private ListView page(int page, int count) throws Exception {
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_notice);
		// The page's list is read as the pager's child at the same index, so the pager must
		// already hold that many children.
		host.waitFor("the pages", () -> pager.getChildCount() > page);
		pager.setCurrentItem(page);
		final ListView list = (ListView) pager.getChildAt(page);
		// An empty page needs no laid-out child; a filled one must have at least one, so menu can
		// reach a real row view.
		host.waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& (count == 0 || list.getChildCount() > 0));
		return list;
	}

	/** A row's text, as the list shows it. */
	private String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The position of the row that shows the text. */
	private int find(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched on their content text, and the first match wins.
			if (row(list, i, R.id.tv_notice_content).equals(text)) {
				return i;
			}
		}
		// No row with the text fails the test, naming the text.
		throw new AssertionError(text);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String post(String action, String... fields) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		// fields holds alternating keys and values, as ("id", x, "jid", y); an odd count would
		// index past the end.
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		// Returns the server's response body as text, which some tests search for a status.
		return HttpUtils.post(host.server.webUrl() + action, form);
	}

	/** Sends a notice asking for a reply through the web API, as another user's app does. */
	private void sendAs(String sender, String receiver, String body) throws Exception {
		// The nickname and recipient label are fixed while sender and receiver vary; needreply "1"
		// asks for a reply.
		post("noticeAction!sendNotice", "sender", sender, "nickname", "王老师", "receivers", receiver, "toname", "一年级一班",
				"body", body, "mime", "MSG_MIME_TEXT", "resPath", "", "needreply", "1");
	}

	/** Writes a notice from the tab's button to a class, asking for a reply; returns it as stored. */
	private NoticeModel write(String to, String body) throws Exception {
		// Waits until the teacher's own tree is in the local store, so the write screen has
		// receivers to list.
		host.waitFor("the own tree", () -> !TreeModelDaoImpl.query(new Property[] { TreeModelDao.Properties.OwnerJID },
				new String[] { TEACHER }).isEmpty());
		main.findViewById(R.id.btn_create_notice).performClick();
		final NotificationNew write = host.follow(NotificationNew.class);
		ListView receivers = (ListView) write.findViewById(R.id.lv_notice_receivers);
		for (int i = 0; i < receivers.getCount(); i++) {
			// Every receiver whose label ends with the target is selected, not just the first.
			if (((String) receivers.getItemAtPosition(i)).endsWith(to)) {
				receivers.performItemClick(null, i, i);
			}
		}
		((EditText) write.findViewById(R.id.et_notice_body)).setText(body);
		// One click ticks need-reply, so the box must start unticked.
		write.findViewById(R.id.cb_notice_need_reply).performClick();
		write.findViewById(R.id.head_right_btn).performClick();
		// The write screen finishing is the sign that the send went through.
		host.waitFor("the sent notice", () -> write.isFinishing());
		host.back();
		// The first of the time-ordered sends is taken as the notice just written.
		return new NoticeMsgDB(main, null).querySendsOrderByTime().get(0);
	}

	/** Long-presses a row and picks from its menu: 0 delete it, 1 delete several. */
	private void menu(ListView list, int position, int item) {
		list.setSelection(position);
		host.idle();
		// setSelection scrolls the row into view, and the child index is the position less the
		// first visible position, because a ListView only holds children for visible rows.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		// The menu item is picked on the latest dialog the long press opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		host.idle();
	}

	/** Ticks the given rows of the delete-several dialog and confirms. */
	private void tick(int... rows) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i : rows) {
			// Each tick is an item click on the dialog's own list.
			dialog.getListView().performItemClick(null, i, i);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
	}

	/**
	 * On a page of four rows: deleting the refused row only shows the refusal, the deletable row
	 * goes, and delete-several offers the other two, which go together.
	 */
	private void delete(int page, String refused, int refusal, String deletable) throws Exception {
		// The page must hold four rows; deleting one leaves three for delete-several, and ticking
		// both offered rows leaves one.
		ListView list = page(page, 4);
		menu(list, find(list, refused), 0);
		// The refused row stays and the toast shows the given refusal string.
		assertEquals(main.getString(refusal), ShadowToast.getTextOfLatestToast());
		menu(list, find(list, deletable), 0);
		// Delete-several is reached from row 0, whichever row that is.
		menu(page(page, 3), 0, 1);
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		tick(0, 1);
		page(page, 1);
	}

	@Test
	public void aTeacherWritesANoticeToAClassThatAsksForAReply() throws Exception {
		login("teacher1", "t123456");
		// The sent page starts empty, so after writing it holds exactly the new notice.
		page(2, 0);
		NoticeModel sent = write("一年级一班", "明天开家长会，能来吗？");
		assertEquals("1", sent.getNeedReply());
		assertEquals("一年级一班", sent.getToName());
		// The class yields a single status row, addressed to the parent.
		List<NoticeStatusModel> rows = new NoticeMsgStatusDB(main, null).queryListByWhere(NoticeMsgStatusDB.ID, sent.getId());
		assertEquals(1, rows.size());
		assertEquals(PARENT, rows.get(0).getToJID());
		// The server answers a read of the notice for the parent with a true status.
		assertTrue(post("noticeAction!readNotice", "id", sent.getId(), "jid", PARENT).contains("\"status\":\"true\""));
		// The list is fetched again through page, which waits for the new row.
		ListView sends = page(2, 1);
		assertEquals("明天开家长会，能来吗？", row(sends, 0, R.id.tv_notice_content));
	}

	@Test
	public void aParentSeesANoticeOpensItAndReplies() throws Exception {
		login("parent1", "p123456");
		ListView receives = page(1, 0);
		host.current().pause().resume(); // paused and resumed, as under a system dialog
		sendAs(TEACHER, PARENT, "明天开家长会，能来吗？");
		page(1, 1);
		// A new notice shows as unread before it is opened.
		assertEquals("未读", row(receives, 0, R.id.tv_notice_isread));
		receives.performItemClick(null, 0, 0);
		final AC_RCVDetails detail = host.follow(AC_RCVDetails.class);
		assertEquals("明天开家长会，能来吗？", text(detail, R.id.tv_notice_body));
		final NoticeMsgDB store = new NoticeMsgDB(main, null);
		// Opening the detail moves the stored own status to "2", asynchronously, hence the wait.
		host.waitFor("the read", () -> "2".equals(store.queryRCVOrderByTime().get(0).getSelfRRStatus()));
		((EditText) detail.findViewById(R.id.et_notice_reply)).setText("能来");
		detail.findViewById(R.id.btn_notice_reply_send).performClick();
		host.waitFor("the reply", () -> text(detail, R.id.tv_notice_replied).equals("已回复：能来"));
		// After the reply the stored status is "4".
		assertEquals("4", store.queryRCVOrderByTime().get(0).getSelfRRStatus());
		host.back();
		// Read again after going back, since the list is refilled when the tab shows again.
		receives = page(1, 1);
		assertEquals("已读", row(receives, 0, R.id.tv_notice_isread));
		assertEquals("已回复", row(receives, 0, R.id.tv_notice_isreplay));
	}

	@Test
	public void theTeacherSeesTheReadAndReplyCounts() throws Exception {
		login("teacher1", "t123456");
		page(2, 0);
		NoticeModel sent = write("一年级一班", "周五春游");
		final ListView sends = page(2, 1);
		// Before any read or reply the count reads "0/1".
		assertEquals("0/1", row(sends, 0, R.id.tv_notice_toCount));
		post("noticeAction!readNotice", "id", sent.getId(), "jid", PARENT);
		// A reply with yne "0" and empty content is enough to count as replied.
		post("noticeAction!replyNotice", "id", sent.getId(), "jid", PARENT, "yne", "0", "content", "");
		// Both server calls reach the app later, so the count is polled until it reads "1/1".
		host.waitFor("the counts", () -> row(sends, 0, R.id.tv_notice_toCount).equals("1/1"));
		sends.performItemClick(null, 0, 0);
		AC_SendDetails detail = host.follow(AC_SendDetails.class);
		assertEquals("已读 1/1　已回复 1/1", text(detail, R.id.tv_notice_counts));
		ListView status = (ListView) detail.findViewById(R.id.lv_notice_status);
		// Status rows are maps, and their "status" entry holds the shown text.
		assertEquals("已读  已回复：是", ((Map<?, ?>) status.getItemAtPosition(0)).get("status"));
	}

	@Test
	public void anOfficeNoticeArrivesAndOpensInItsDetail() throws Exception {
		login("parent1", "p123456");
		page(0, 0);
		// Office notices of type NORMAL and RESOURCE open different detail screens, checked below.
		host.server.sendOfficeNotice("运动会", "下周三举行运动会", "NORMAL");
		host.server.sendOfficeNotice("课程表", "新学期课程表", "RESOURCE");
		ListView offices = page(0, 2);
		assertEquals("未读", row(offices, find(offices, "运动会"), R.id.tv_notice_toCount));
		offices.performItemClick(null, find(offices, "运动会"), 0);
		CardNoticeDetail card = host.follow(CardNoticeDetail.class);
		assertEquals("下周三举行运动会", text(card, R.id.tv_notice_body));
		host.back();
		offices = page(0, 2);
		// Coming back from the detail, the row is marked read.
		assertEquals("已读", row(offices, find(offices, "运动会"), R.id.tv_notice_toCount));
		offices.performItemClick(null, find(offices, "课程表"), 0);
		// The RESOURCE notice opens OfficeNoticeDetail rather than the card detail.
		assertEquals("课程表", text(host.follow(OfficeNoticeDetail.class), R.id.tv_office_title));
	}

	@Test
	public void officeNoticesAreDeletedOneOrSeveral() throws Exception {
		// Sent before login, so the three notices reach the app once it logs in.
		for (String title : new String[] { "一", "二", "三" }) {
			host.server.sendOfficeNotice(title, title, "NORMAL");
		}
		login("parent1", "p123456");
		ListView offices = page(0, 3);
		menu(offices, find(offices, "二"), 0);
		page(0, 2);
		// With two rows left, delete-several from row 0 offers both, and ticking both empties the
		// page.
		menu(offices, 0, 1);
		tick(0, 1);
		page(0, 0);
		// Deletion reaches the store, not just the list.
		assertTrue(new OfficeNoticeQuery(main, null).queryAllOrderByTime().isEmpty());
	}

	@Test
	public void receivedNoticesAreDeletedOnceReadOrReplied() throws Exception {
		// Four notices from the parent to the teacher, one per case the delete rules tell apart.
		for (String body : new String[] { "未读的", "已读的", "回复了的", "也回复了的" }) {
			sendAs(PARENT, TEACHER, body);
		}
		login("teacher1", "t123456");
		page(1, 4);
		NoticeMsgDB store = new NoticeMsgDB(main, null);
		for (NoticeModel notice : store.queryRCVOrderByTime()) {
			// "已读的" gets status "5", the others "4", and all get reply yne "0".
			notice.setSelfRRStatus(notice.getBody().equals("已读的") ? "5" : "4");
			notice.setSelfReplyYNE("0");
			if (notice.getBody().endsWith("回复了的")) {
				// Only the notices ending in "回复了的" are saved as replied and only "已读的" as read;
				// the fields set on "未读的" are never saved, so it stays as stored.
				store.updateRepay(notice);
			} else if (notice.getBody().equals("已读的")) {
				store.updateReaded(notice);
			}
		}
		// Leaving and coming back makes the tab reload the edited notices from the store.
		host.current().pause().stop();
		host.current().restart().start().resume();
		delete(1, "未读的", R.string.notice_delete_error_receive, "已读的");
		// Only the unread notice survives.
		assertEquals("未读的", store.queryRCVOrderByTime().get(0).getBody());
		assertEquals(1, store.queryRCVOrderByTime().size());
	}

	@Test
	public void sentNoticesAreDeletedOnceReplied() throws Exception {
		login("teacher1", "t123456");
		page(2, 0);
		String[] ids = new String[4];
		// Four notices are written; all but the first get a reply from the parent.
		for (int i = 0; i < 4; i++) {
			ids[i] = write("一年级一班", "通知" + i).getId();
			if (i > 0) {
				post("noticeAction!replyNotice", "id", ids[i], "jid", PARENT, "yne", "0", "content", "");
			}
		}
		final NoticeMsgDB store = new NoticeMsgDB(main, null);
		// Waits only on the last reply's count reaching the store.
		host.waitFor("the replies", () -> store.queryByID(ids[3], "1").getReplyCount() == 1);
		// The unreplied "通知0" is refused and "通知1" deleted alone; the other two go through
		// delete-several.
		delete(2, "通知0", R.string.notice_delete_error_send, "通知1");
		assertEquals(1, store.querySendsOrderByTime().size());
		NoticeMsgStatusDB status = new NoticeMsgStatusDB(main, null);
		// Deleting a sent notice also removes its status rows.
		for (int i = 1; i < 4; i++) {
			assertTrue(status.queryListByWhere(NoticeMsgStatusDB.ID, ids[i]).isEmpty());
		}
	}
}
