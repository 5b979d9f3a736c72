/*
 * Robolectric tests for the recent chats list on the main screen, which start fills by posting
 * three messages from two parent accounts to teacher1 through the server's sendMessage form, then
 * waiting until all three are in the local message store. Each test first calls comeBack, which
 * cycles the main activity through pause, stop, restart, start and resume so the tab reloads, and
 * waits for the expected row count. rows flattens each row into name, last message and unread
 * count, blank when the count is hidden, so one string comparison checks grouping by sender, the
 * latest body and the count. With two messages from parent1 and one from parent2, the list holds
 * two rows, parent1's first with count 2.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.model.chatUI.AC_ChatSingle;
import com.obtelor.android.project.readKids.ui.ContactList;

import de.greenrobot.dao.Property;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recent chats tab, filled by messages that other accounts send through the server. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsFragmentTest {

	private static final String TEACHER = "teacher1@chatserver.example";

	private Host host;
	private ContactList main;

	@Before
	public void start() throws Exception {
		host = new Host();
		main = host.login("teacher1", "t123456", ContactList.class);
		// The order matters: parent1's "明天见" is the newest message, so it is the row's last
		// message and puts that row first.
		send("parent1", "李明妈妈", "老师好");
		send("parent2", "张华爸爸", "请假一天");
		send("parent1", "李明妈妈", "明天见");
		// Waits on the store, since the messages reach the app after the posts return.
		host.waitFor("three stored messages", () -> MessageModelDaoImpl.query(new Property[] {
				MessageModelDao.Properties.ToJID }, new String[] { TEACHER }).size() == 3);
	}

	@After
	public void stop() {
		host.stop();
	}

	private void send(String account, String nickname, String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("sender", account + "@chatserver.example");
		form.put("nickname", nickname);
		form.put("receiver", TEACHER);
		form.put("body", body);
		form.put("messagetype", "1");
		// The body doubles as the message id; the three bodies differ.
		form.put("msgid", body);
		form.put("type", "0");
		HttpUtils.post(host.server.webUrl() + "sendMessage", form);
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.rencentcontactlist);
	}

	/** Each row as "name|last message|unread count, or '' when the count is hidden". */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListView list = list();
		// A null adapter yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView count = (TextView) row.findViewById(R.id.base_listview_item_read_count);
			rows.add(text(row, R.id.base_listview_item_line_one) + "|" + text(row, R.id.base_listview_item_line_two) + "|"
					+ (count.getVisibility() == View.VISIBLE ? count.getText() : ""));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Leaves the main screen and comes back, so the tab reads the list from the store. */
	private void comeBack(int rows) throws Exception {
		host.current().pause().stop();
		host.current().restart().start().resume();
		host.waitFor("the list", () -> rows().size() == rows);
	}

	@Test
	public void theListShowsEachContactsLastMessageAndUnreadCount() throws Exception {
		comeBack(2);
		// Two messages from parent1 give count 2, one from parent2 count 1.
		assertEquals("[李明妈妈|明天见|2, 张华爸爸|请假一天|1]", rows().toString());
	}

	@Test
	public void searchKeepsTheContactsWhoseNameMatches() throws Exception {
		comeBack(2);
		((EditText) main.findViewById(R.id.edit_search)).setText("张华");
		// Typing filters by name, leaving only parent2's row.
		host.waitFor("the filtered list", () -> rows().size() == 1);
		assertEquals("张华爸爸|请假一天|1", rows().get(0));
		main.findViewById(R.id.btn_clearInput).performClick();
		host.waitFor("the whole list", () -> rows().size() == 2);
	}

	@Test
	public void aLongPressDeletesTheConversation() throws Exception {
		comeBack(2);
		ListView list = list();
		// The second visible row, parent2's, whose message count is 1.
		View row = list.getChildAt(1);
		int x = row.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
		// A press, a one-second advance of the main looper and a lift make a real long press, so
		// the test also checks that the tap does not open the chat.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)); // press, hold, lift
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		host.idle();
		assertNull("the chat opened too", shadowOf(main).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the deletion offered by the long press.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals("[李明妈妈|明天见|2]", rows().toString());
		// Deleting the conversation also removes parent2's messages from the store.
		assertEquals(0, MessageModelDaoImpl.query(new Property[] { MessageModelDao.Properties.FromJID },
				new String[] { "parent2@chatserver.example" }).size());
		// The row stays gone after the tab reloads from the store.
		comeBack(1);
	}

	@Test
	public void aTapOpensTheChatAndTheListComesBackRead() throws Exception {
		comeBack(2);
		list().performItemClick(null, 0, 0);
		AC_ChatSingle chat = host.follow(AC_ChatSingle.class);
		assertEquals("李明妈妈", ((TextView) chat.findViewById(R.id.head_center_tv)).getText().toString());
		host.back();
		// Opening parent1's chat hides that row's unread count; parent2's stays at 1.
		host.waitFor("the list read", () -> rows().toString().equals("[李明妈妈|明天见|, 张华爸爸|请假一天|1]"));
	}
}
