/*
 * Drives the chat screen AC_Chat through a Host that runs the app next to a server with a web side
 * and an XMPP side. Each test checks what reaches the server's message list and what the other
 * account then sees. Helpers log in or switch accounts, open a chat by intent, type and send, and
 * post messages as parent1 through the web API. Rows are read from the list's wrapped adapter, and
 * each row view is built fresh from it. Screens the chat starts for a result get their results
 * handed back by hand through Robolectric shadows. Server messages are indexed in arrival order,
 * so sent(n) waits for message n before reading it.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.FileBodyModel;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.model.gif.StickerModel;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.ChatImageViewActivity;
import com.obtelor.android.project.readKids.ui.ChatVitamioVideoView;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.ImageCompressionActivity;
import com.obtelor.android.project.readKids.ui.LocationMapActivity;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.view.RecodeVoiceButton;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The chat jobs, run from the chat screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private static final String TEACHER = "teacher1@chatserver.example";
	private static final String PARENT = "parent1@chatserver.example";
	/**
	 * Chats with this JID are opened with type "2"; the one-to-one chats use "1".
	 */
	private static final String GROUP = "1001@group.chatserver.example";

	/**
	 * A new Host per test, stopped after each, so each test's first chat() call finds no current
	 * screen and logs in from the start.
	 */
	private Host host;

	@Before
	public void start() throws Exception {
		host = new Host();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its SD card
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Logs in, out of the account before through the settings tab if any, and opens the chat with jid. */
	private AC_Chat chat(String name, String password, String jid, String title, String type) throws Exception {
		// No screen yet, so this is the test's first login.
		if (host.current() == null) {
			host.login(name, password, ContactList.class);
		} else {
			// Backs out of the chat and any other screens until the main list is on top, because
			// the logout button lives there.
			while (!(host.current().get() instanceof ContactList)) {
				host.back();
			}
			// A one-element array, so the anonymous listener can set the flag from its callback.
			final boolean[] closed = new boolean[1];
			ConnectionManager.getInstance().addListener(new ConnectionManager.ConnectionListener() {
				@Override
				public void onAuthorized() {
				}

				@Override
				public void onDisconnect() {
					closed[0] = true;
				}
			});
			// Logout asks for confirmation, and the positive button of the newest dialog confirms
			// it.
			host.current().get().findViewById(R.id.tv_login_out).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			LoginActivity login = host.follow(LoginActivity.class);
			host.waitFor("the end of the old connection", () -> closed[0]); // as a user typing would
			((TextView) login.findViewById(R.id.login_name)).setText(name);
			((TextView) login.findViewById(R.id.login_pwd)).setText(password);
			login.findViewById(R.id.login_btn).performClick();
			// The count 1 assumes the previous account sent exactly one message to this one in
			// between.
			announced(host.follow(ContactList.class), 1); // what the other account sent meanwhile
		}
		// Opens the chat by intent instead of through the list; type is the chat type string
		// handed to createIntent.
		return host.open(AC_Chat.createIntent(RuntimeEnvironment.getApplication(), new Contact(jid, title), type));
	}

	/** Waits until the chats tab counts the unread messages, their announcements handled. */
	private void announced(ContactList main, int unread) throws InterruptedException {
		// The first tab's label carries the unread count in parentheses, for example "(25)" after
		// 25 posts.
		TextView chats = (TextView) ((ViewGroup) main.findViewById(R.id.contactlist_tabs)).getChildAt(0);
		host.waitFor(unread + " unread", () -> chats.getText().toString().contains("(" + unread + ")"));
		host.idle();
	}

	private AC_Chat teacherToParent() throws Exception {
		return chat("teacher1", "t123456", PARENT, "李明妈妈", "1");
	}

	private static void send(AC_Chat chat, String text) throws InterruptedException {
		Thread.sleep(500); // the send button ignores a second tap within half a second
		((TextView) chat.findViewById(R.id.chat_input)).setText(text);
		chat.findViewById(R.id.chat_send_message).performClick();
	}

	/** Posts a message of parent1 to teacher1 through the web API, as parent1's own client would; returns its id. */
	private String post(String body, String type, String... fields) throws Exception {
		// The fields sendMessage takes, always from parent1 to teacher1. The msgid sent is "1",
		// but the id returned is read from the response.
		Map<String, String> form = new HashMap<String, String>();
		form.put("sender", PARENT);
		form.put("nickname", "李明妈妈");
		form.put("receiver", TEACHER);
		form.put("body", body);
		form.put("messagetype", "1");
		form.put("msgid", "1");
		form.put("type", type);
		// fields alternates names and values, so ("filename", "more/m01.gif") adds one entry and
		// may override a default above. An odd count reads past the end and throws.
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		host.idle();
		// The regex keeps only the msgid value of the response, so …"msgid":"abc"… gives abc. If
		// there is no match, replaceAll returns the whole response unchanged.
		return HttpUtils.post(host.server.webUrl() + "sendMessage", form).replaceAll(".*\"msgid\":\"([^\"]*)\".*", "$1");
	}

	private Map<String, String> sent(int index) throws InterruptedException {
		// index counts from 0, so the list must hold more than index entries: sent(3) waits for
		// four.
		host.waitFor("message " + index + " at the server", () -> host.server.messages().size() > index);
		return host.server.messages().get(index);
	}

	private static ListAdapter messages(AC_Chat chat) {
		// The list has header views, so its adapter is a HeaderViewListAdapter. Positions in the
		// wrapped adapter count messages only.
		return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.chat_messages)).getAdapter()).getWrappedAdapter();
	}

	/** The view of a message row, as the list shows it now. */
	private static View row(AC_Chat chat, int index) {
		// Passing no convertView builds a new view from the item's current state, not a recycled
		// one that may be stale.
		return messages(chat).getView(index, null, (ListView) chat.findViewById(R.id.chat_messages));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static MessageModel item(AC_Chat chat, int index) {
		return (MessageModel) messages(chat).getItem(index);
	}

	private void rows(AC_Chat chat, int count) throws InterruptedException {
		// Waits for an exact count, so it also serves when deletes shrink the list, down to 0.
		host.waitFor(count + " rows", () -> messages(chat).getCount() == count);
	}

	/**
	 * Depth-first search for the first view whose tag passes the test. A view is checked before
	 * its children, and null comes back when nothing matches.
	 */
	private static View find(View view, Predicate<Object> tag) {
		if (view.getTag() != null && tag.test(view.getTag())) {
			return view;
		}
		// The loop condition doubles as the type check, so a view that is not a ViewGroup stops at
		// once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the first row shows as sent: from then on it carries the server's message id. */
	private void sentMark(AC_Chat chat) throws InterruptedException {
		host.waitFor("the sent mark", () -> "false".equals(item(chat, 0).getIsError()) && "false".equals(item(chat, 0).getIsSending()));
	}

	/** Long-presses a row's view and picks an item of the menu it shows. */
	private void menu(AC_Chat chat, int index, int choice) {
		// The long press goes to the row's text view. The menu item indexes these tests use on
		// text rows are 0 copy, 1 delete one, 2 delete all, 3 forward; on a voice row, 2 is
		// forward.
		row(chat, index).findViewById(R.id.chat_text).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		host.idle();
	}

	@Test
	public void aTextReachesTheOtherAccount() throws Exception {
		AC_Chat chat = teacherToParent();
		send(chat, "明天见");
		// The server's copy of the first message carries the typed text as its body.
		assertEquals("明天见", sent(0).get("body"));
		// Switching accounts logs teacher1 out and waits for parent1's unread count of 1.
		AC_Chat other = chat("parent1", "p123456", TEACHER, "王老师", "1");
		rows(other, 1);
		assertEquals("明天见", text(row(other, 0), R.id.chat_text));
		// "0" marks the row as received on parent1's side.
		assertEquals("0", item(other, 0).getSendOrRcv());
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		AC_Chat chat = teacherToParent();
		// Text made only of spaces counts as empty: a toast appears and nothing is stored for the
		// chat.
		send(chat, "  ");
		assertEquals(chat.getString(R.string.chat_content_is_null), ShadowToast.getTextOfLatestToast());
		assertTrue(MessageModelDaoImpl.query(TEACHER, PARENT, 0).isEmpty());
	}

	@Test
	public void anEmojiIsSentAsItsTokenAndShownAsItsPicture() throws Exception {
		AC_Chat chat = teacherToParent();
		chat.findViewById(R.id.chat_expression_btn).performClick();
		host.idle();
		// The emoji key is found by its tag, "EMOJI_e002", and tapping it puts its token into the
		// input.
		find(chat.findViewById(R.id.chat_container), "EMOJI_e002"::equals).performClick();
		Spanned input = (Spanned) ((TextView) chat.findViewById(R.id.chat_input)).getText();
		assertEquals("[e002]", input.toString());
		// Send is tapped directly, because send() would replace the input text that holds the
		// emoji span.
		chat.findViewById(R.id.chat_send_message).performClick();
		assertEquals("[e002]", sent(0).get("body"));
		rows(chat, 1);
		Spanned shown = (Spanned) ((TextView) row(chat, 0).findViewById(R.id.chat_text)).getText();
		// Exactly one ImageSpan shows that the token is drawn as a picture rather than as text.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void aStickerIsSentByItsName() throws Exception {
		AC_Chat chat = teacherToParent();
		chat.findViewById(R.id.chat_expression_btn).performClick();
		chat.findViewById(R.id.goto_sticker_tab).performClick();
		host.idle();
		// The first view tagged with a StickerModel is the first sticker of the tab. Its name goes
		// out as filename, with type "4".
		find(chat.findViewById(R.id.chat_container), tag -> tag instanceof StickerModel).performClick();
		assertEquals("4", sent(0).get("type"));
		assertEquals("basic/s01.gif", sent(0).get("filename"));
		rows(chat, 1);
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chat_web_view).getVisibility());
		post("[表情]", "4", "filename", "more/m01.gif"); // from an album this app lacks
		rows(chat, 2);
		WebView unknown = (WebView) row(chat, 1).findViewById(R.id.chat_web_view);
		// A sticker name the app lacks loads a fallback GIF from assets, seen as the web view's
		// base URL.
		assertEquals("file:///android_asset/stickers/notfound.gif", shadowOf(unknown).getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void theChatGoesOnWhenTheContactChangesItsAvatar() throws Exception {
		AC_Chat chat = teacherToParent();
		// The avatar changes at the server before parent1's next message arrives, and the chat
		// must still list that message.
		host.server.setAvatar("parent1", "new face".getBytes());
		post("换了头像", "0");
		rows(chat, 1);
		assertEquals("换了头像", text(row(chat, 0), R.id.chat_text));
	}

	@Test
	public void aTextIsCopiedAndMessagesAreDeletedOneOrAll() throws Exception {
		AC_Chat chat = teacherToParent();
		post("第一条", "0");
		rows(chat, 1); // the chat takes incoming messages on a pool of threads, so two at once may swap
		post("第二条", "0");
		rows(chat, 2);
		// Both incoming rows must show as read before the menu is used.
		host.waitFor("the receipts", () -> "true".equals(item(chat, 0).getIsRead()) && "true".equals(item(chat, 1).getIsRead()));
		// Item 0 copies the row's text to the clipboard.
		menu(chat, 0, 0);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第一条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The id is kept beforehand, because the row is gone after the delete.
		String first = item(chat, 0).getMsgID();
		// Item 1 deletes this message only, from the list and from the database.
		menu(chat, 0, 1);
		rows(chat, 1);
		assertNull(MessageModelDaoImpl.query(first));
		// On the one remaining row, item 2 clears the whole chat history, which the empty query
		// confirms.
		menu(chat, 0, 2);
		rows(chat, 0);
		assertTrue(MessageModelDaoImpl.query(TEACHER, PARENT, 0).isEmpty());
	}

	private static void network(Context context, boolean on) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connectivity shadow reports an active Wi-Fi network. The last argument of
		// newInstance is isConnected, so false means the network is down.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	@Test
	public void aTextSentWithTheNetworkDownFailsAndIsResent() throws Exception {
		AC_Chat chat = teacherToParent();
		network(chat, false);
		send(chat, "在吗");
		// The row must exist and also show the error flag, because with the network down nothing
		// reaches the server.
		host.waitFor("the failure", () -> messages(chat).getCount() == 1 && "true".equals(item(chat, 0).getIsError()));
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chat_is_error).getVisibility());
		assertTrue(host.server.messages().isEmpty());
		network(chat, true);
		// Tapping a failed row offers a menu whose item 0 sends the message again.
		row(chat, 0).findViewById(R.id.rl_rowmessage_view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("在吗", sent(0).get("body"));
		sentMark(chat);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.chat_is_error).getVisibility());
	}

	@Test
	public void aGroupMessageReachesEveryMember() throws Exception {
		// A raw XMPP client logs in as parent1, so the group's copy can be seen as a chat packet
		// without a second app.
		XMPPConnection parent = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", host.server.xmppPort(), "chatserver.example"));
		parent.connect();
		parent.login("parent1", "p123456", "phone");
		List<Packet> received = new CopyOnWriteArrayList<Packet>();
		// A copy-on-write list, because the listener adds packets on the connection's thread while
		// the test thread reads the list.
		parent.addPacketListener(received::add, new MessageTypeFilter(Message.Type.chat));
		AC_Chat chat = chat("teacher1", "t123456", GROUP, "一年级家长群", "2");
		send(chat, "家长会改到周五");
		host.waitFor("the copy of the other member", () -> !received.isEmpty());
		Message message = (Message) received.get(0);
		assertEquals("家长会改到周五", message.getBody());
		// The copy comes from the group JID, possibly with a resource, which parseBareAddress
		// strips.
		assertEquals(GROUP, StringUtils.parseBareAddress(message.getFrom()));
		// parent1's raw client disconnects before parent2's app login. parent2 then receives the
		// stored group message with the teacher's display name.
		parent.disconnect();
		AC_Chat other = chat("parent2", "p223456", GROUP, "一年级家长群", "2");
		rows(other, 1);
		assertEquals("家长会改到周五", text(row(other, 0), R.id.chat_text));
		assertEquals("王老师", text(row(other, 0), R.id.chatmessagename));
	}

	@Test
	public void pullingDownShowsTheOlderMessages() throws Exception {
		// Logs in without opening a chat, so the 25 posts arrive as unread.
		ContactList main = host.login("teacher1", "t123456", ContactList.class);
		for (int i = 0; i < 25; i++) {
			post("第" + i + "条", "0");
		}
		announced(main, 25);
		AC_Chat chat = host.open(AC_Chat.createIntent(RuntimeEnvironment.getApplication(), new Contact(PARENT, "李明妈妈"), "1"));
		rows(chat, 20);
		assertEquals("第5条", item(chat, 0).getBody());
		ListView list = (ListView) chat.findViewById(R.id.chat_messages);
		// Scrolls up 200 pixels at a time until position 0 is first and its top is not cut off.
		while (list.getChildAt(0).getTop() < 0 || list.getFirstVisiblePosition() > 0) { // the user scrolls to the top
			list.scrollListBy(-200);
		}
		// A 290-pixel drag down from the top, from y 10 to y 300, is the pull that loads the older
		// messages.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
		// The 5 older messages are added above the 20, so the first row becomes the first post.
		rows(chat, 25);
		assertEquals("第0条", item(chat, 0).getBody());
	}

	@Test
	public void theSenderSeesReadAndTheReaderAcknowledges() throws Exception {
		AC_Chat chat = teacherToParent();
		send(chat, "请查收");
		// Server message 0 carries the id the server gave, and the row takes it over once the send
		// completes.
		String id = sent(0).get("msgid");
		host.waitFor("the server's id", () -> id.equals(item(chat, 0).getMsgID()));
		// Type "98" with body MSG_MIME_READ and the sent id is the receipt that marks the message
		// read.
		post("MSG_MIME_READ", "98", "msgid", id);
		host.waitFor("the read mark", () -> "true".equals(item(chat, 0).getIsRead()));
		View read = row(chat, 0).findViewById(R.id.chat_isread);
		assertEquals(View.VISIBLE, read.getVisibility());
		// The read mark must be drawn from the read_icon drawable.
		assertEquals(R.drawable.read_icon, shadowOf(read.getBackground()).getCreatedFromResId());
		String in = post("收到", "0");
		assertEquals("98", sent(3).get("type")); // the own receipt, after parent1's two messages
		assertEquals(in, sent(3).get("msgid"));
	}

	@Test
	public void aMessageIsForwardedToAFriendAndToAGroup() throws Exception {
		AC_Chat chat = teacherToParent();
		send(chat, "明天放假");
		sent(0);
		// Forwarding waits for the row's server id and for the own display name to be loaded.
		sentMark(chat);
		host.waitFor("the own tree", () -> !AccountManager.getInstance().getSelfDisplayName().isEmpty());
		// Item 3 on a text row forwards it.
		menu(chat, 0, 3);
		forwardTo("张华爸爸");
		assertEquals("parent2@chatserver.example", sent(1).get("receiver"));
		assertEquals("明天放假", sent(1).get("body"));
		// After forwarding, the single chat with the receiver opens, and the forwarded copy is its
		// only row.
		AC_Chat friend = host.follow(AC_ChatSingle.class);
		rows(friend, 1);
		sentMark(friend);
		menu(friend, 0, 3);
		forwardTo("一年级家长群");
		assertEquals(GROUP, sent(2).get("receiver"));
		// A forward to a group goes out with messagetype "2".
		assertEquals("2", sent(2).get("messagetype"));
		host.follow(AC_ChatGroup.class);
	}

	@Test
	public void aForwardedVoiceKeepsItsLength() throws Exception {
		AC_Chat chat = teacherToParent();
		record(chat);
		// record() holds the button for 3 seconds of clock time, which is sent as length "3".
		assertEquals("3", sent(0).get("length"));
		sentMark(chat);
		host.waitFor("the own tree", () -> !AccountManager.getInstance().getSelfDisplayName().isEmpty());
		// On a voice row, item 2 is forward.
		menu(chat, 0, 2);
		forwardTo("张华爸爸");
		assertEquals("3", sent(1).get("length"));
	}

	/** Taps the entry of the forward screen with this name. */
	private void forwardTo(String name) throws InterruptedException {
		AC_ChatForward forward = host.follow(AC_ChatForward.class);
		ExpandableListView list = (ExpandableListView) forward.findViewById(R.id.lv_contact);
		ExpandableListAdapter entries = list.getExpandableListAdapter();
		// The entries can appear after the screen opens, so the lookup repeats. The tap happens
		// inside the wait, which ends by returning true.
		host.waitFor(name, () -> {
			for (int g = 0; g < entries.getGroupCount(); g++) {
				for (int c = 0; c < entries.getChildrenCount(g); c++) {
					if (name.equals(((Contact) entries.getChild(g, c)).getName())) {
						// The child view is built fresh from the adapter rather than taken from
						// the list on screen, and its forward area is tapped.
						entries.getChildView(g, c, false, null, list).findViewById(R.id.ll_forward).performClick();
						return true;
					}
				}
			}
			return false;
		});
	}

	/** Taps an item of the attach panel. */
	private static void attach(AC_Chat chat, int item) throws InterruptedException {
		Thread.sleep(500); // the panel ignores a second tap within half a second
		chat.findViewById(R.id.chat_attachment_btn).performClick();
		((GridView) chat.findViewById(R.id.attach_gridview)).performItemClick(null, item, item);
	}

	/** What the chat asked another activity for. */
	private static Intent asked(AC_Chat chat) {
		// Each call removes one pending request, so calls must come in the order the chat made its
		// requests.
		return shadowOf(chat).getNextStartedActivityForResult().intent;
	}

	private interface User<T> {
		void act(T screen) throws Exception;
	}

	/** Opens the app's screen the chat asked for, lets the user act on it, and hands its result back. */
	private <T extends Activity> T answer(AC_Chat chat, Intent asked, User<T> user) throws Exception {
		// The screen is started from the chat's own intent.
		T screen = host.open(asked);
		user.act(screen);
		host.waitFor("the answer of " + screen.getClass().getSimpleName(), screen::isFinishing);
		// The finished screen is backed out of before its result is delivered to the chat.
		host.back();
		shadowOf(chat).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		host.idle();
		return screen;
	}

	private static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 400 by 300 solid blue JPEG, enough to decode and compress.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Android's media scanner, as far as the camera's intent needs it: the file keeps its uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			// Answers the scanner call with the path's own file URI under EXTRA_STREAM.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aPictureFromTheCameraOrTheGalleryIsCompressedSentAndViewedBytheOtherAccount() throws Exception {
		// Registers the provider under MediaStore's authority, so the camera flow's call to the
		// media store reaches MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AC_Chat chat = teacherToParent();
		attach(chat, 0);
		Intent camera = asked(chat);
		// Writes the photo where the camera intent asked, as a camera app would, then returns
		// RESULT_OK with no data.
		File photo = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera path is passed on to the next screen under "PATH".
		assertEquals(photo.getPath(), asked(chat).getStringExtra("PATH"));
		attach(chat, 2);
		Intent gallery = asked(chat);
		File chosen = picture(new File(chat.getCacheDir(), "DCIM/class.jpg"));
		// The gallery answers with the chosen file's URI as data.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		answer(chat, asked(chat), (ImageCompressionActivity compression) -> {
			// The size label is filled once compression is done.
			host.waitFor("the compressed picture", () -> ((TextView) compression.findViewById(R.id.compression_image_size)).length() > 0);
			compression.findViewById(R.id.head_right_btn).performClick();
		});
		// A confirm dialog follows the compression result, and its positive button sends.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("1", sent(0).get("type"));
		String name = sent(0).get("filename");
		AC_Chat other = chat("parent1", "p123456", TEACHER, "王老师", "1");
		rows(other, 1);
		// The receiver gets the thumbnail first; tapping the image opens the viewer, which fetches
		// the full picture.
		host.waitFor("the thumbnail", () -> FileUtils.isFileExists(item(other, 0).getLocalThumbnailFilePath()));
		row(other, 0).findViewById(R.id.chat_image).performClick();
		ChatImageViewActivity viewer = host.follow(ChatImageViewActivity.class);
		host.waitFor("the picture", () -> FileUtils.isFileExists(MessageModelDaoImpl.query(item(other, 0).getMsgID()).getLocalFilePath()));
		viewer.findViewById(R.id.head_right_btn).performClick();
		// The saved copy goes to external storage under the app's name, then pics, then the
		// server's file name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), viewer.getString(R.string.app_name) + "/pics/" + name).exists());
		ImageCompressionActivity missing = host.open(new Intent(viewer, ImageCompressionActivity.class)
				.putExtra("PATH", new File(viewer.getCacheDir(), "20260101_a_1.jpg").getPath())); // not at the server
		// The progress bar hides when the download ends, here with a failure.
		host.waitFor("the failed download", () -> missing.findViewById(R.id.fl_progress_bar).getVisibility() == View.GONE);
		missing.findViewById(R.id.head_right_btn).performClick();
		// Nothing was downloaded, so confirming must not finish the screen.
		assertFalse("a path handed back", missing.isFinishing());
	}

	@Test
	public void theCurrentPlaceIsSentAndShown() throws Exception {
		AC_Chat chat = teacherToParent();
		// Fine location is granted and a fresh GPS fix is set before the map opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		attach(chat, 5);
		answer(chat, asked(chat), (LocationMapActivity map) -> {
			// The send button becomes enabled only once the place is known.
			host.waitFor("the place", () -> map.findViewById(R.id.head_right_btn).isEnabled());
			map.findViewById(R.id.head_right_btn).performClick();
		});
		assertEquals("5", sent(0).get("type"));
		assertEquals("39.9", sent(0).get("latitude"));
		assertEquals("116.4", sent(0).get("longitude"));
		rows(chat, 1);
		row(chat, 0).findViewById(R.id.chat_text).performClick();
		LocationMapActivity shown = host.follow(LocationMapActivity.class);
		// The body sent is the address text the map screen shows when it is reopened from the row.
		assertEquals(sent(0).get("body"), text(shown.getWindow().getDecorView(), R.id.location_address));
	}

	/** Picks a short video in the gallery and confirms its sending. */
	private File sendVideo(AC_Chat chat) throws Exception {
		File video = new File(chat.getCacheDir(), "DCIM/trip.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), "a short video".getBytes());
		// The file is only a few bytes, so the shadow retriever is given a 64 by 48 size, a 2000
		// ms duration and one frame at 1 second.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		attach(chat, 3);
		Intent gallery = asked(chat);
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		// Confirms the dialog shown after the gallery returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return video;
	}

	@Test
	public void aVideoFromTheGalleryIsSentAndTheOtherAccountDownloadsAndPlaysIt() throws Exception {
		AC_Chat chat = teacherToParent();
		sendVideo(chat);
		assertEquals("2", sent(0).get("type"));
		AC_Chat other = chat("parent1", "p123456", TEACHER, "王老师", "1");
		rows(other, 1);
		host.waitFor("the thumbnail", () -> FileUtils.isFileExists(item(other, 0).getLocalThumbnailFilePath()));
		row(other, 0).findViewById(R.id.chat_image).performClick();
		ChatVitamioVideoView player = host.follow(ChatVitamioVideoView.class);
		ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.surface_view));
		// The player's path is set once the download is done.
		host.waitFor("the download", () -> screen.getVideoPath() != null);
		assertEquals("a short video", new String(Files.readAllBytes(new File(screen.getVideoPath()).toPath())));
		// START means playback was started on the downloaded file.
		assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
	}

	@Test
	public void withoutAnSdCardAVideoAndAPictureAreSentAndKeptWhereTheyAre() throws Exception {
		AC_Chat chat = teacherToParent();
		// Storage is unmounted after the chat opens, so both sends run without an SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		File video = sendVideo(chat);
		assertEquals("2", sent(0).get("type"));
		// The gallery file is left where it was after sending.
		assertTrue(video.exists());
		attach(chat, 2);
		Intent gallery = asked(chat);
		File chosen = picture(new File(chat.getCacheDir(), "DCIM/class.jpg"));
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		String[] compressed = new String[1];
		answer(chat, asked(chat), (ImageCompressionActivity compression) -> {
			host.waitFor("the compressed picture", () -> ((TextView) compression.findViewById(R.id.compression_image_size)).length() > 0);
			compression.findViewById(R.id.head_right_btn).performClick();
			// The result's PATH is captured inside the lambda, the only place the screen is in
			// reach.
			compressed[0] = shadowOf(compression).getResultIntent().getStringExtra("PATH");
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("1", sent(1).get("type"));
		assertTrue(new File(compressed[0]).exists());
	}

	@Test
	public void anUploadAnsweredWithAPageMarksTheMessageFailed() throws Exception {
		AC_Chat chat = teacherToParent();
		// Points uploads at a URL that answers with a page instead of an upload reply. The voice
		// row must fail, and nothing may reach the message list.
		PreferenceManager.getDefaultSharedPreferences(chat).edit().putString("FTP_UPLOAD_URL", host.server.webUrl() + "helpAction!help").commit();
		record(chat);
		host.waitFor("the failure", () -> messages(chat).getCount() == 1 && "true".equals(item(chat, 0).getIsError()));
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chat_is_error).getVisibility());
		assertTrue(host.server.messages().isEmpty());
	}

	/** Holds the record button for three seconds; returns the recorder's file. */
	private static String record(AC_Chat chat) throws Exception {
		attach(chat, 4);
		View button = chat.findViewById(R.id.voice_button);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The recorder's output path is a private field of RecodeVoiceButton, read by reflection
		// after the press sets it.
		Field recording = RecodeVoiceButton.class.getDeclaredField("path");
		recording.setAccessible(true);
		String path = (String) recording.get(button);
		Files.write(new File(path).toPath(), "voice".getBytes()); // the recorder's output
		// Advances the clock 3 seconds, so the release measures a length of 3.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		return path;
	}

	@Test
	public void aVoiceIsRecordedSentAndPlayedOnTheSpeakerOrTheEarpiece() throws Exception {
		AC_Chat chat = teacherToParent();
		String path = record(chat);
		assertTrue(path, path.contains("/teacher1/chat/")); // each account's files in its own folder
		assertEquals("3", sent(0).get("type"));
		assertEquals("3", sent(0).get("length"));
		AC_Chat other = chat("parent1", "p123456", TEACHER, "王老师", "1");
		rows(other, 1);
		// Every media source plays for 3000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		row(other, 0).findViewById(R.id.chat_text).performClick();
		View mode = other.findViewById(R.id.view_audioModel);
		host.waitFor("the playing voice", () -> mode.getVisibility() == View.VISIBLE);
		// The downloaded voice lands in the receiver's own folder.
		assertTrue(item(other, 0).getLocalFilePath(), item(other, 0).getLocalFilePath().contains("/parent1/chat/"));
		assertEquals("voice", new String(Files.readAllBytes(new File(item(other, 0).getLocalFilePath()).toPath())));
		AudioManager audio = (AudioManager) other.getSystemService(Context.AUDIO_SERVICE);
		// Playback starts in normal mode; tapping the mode view switches to in-communication mode
		// and shows the earphone label.
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		((ViewGroup) mode).getChildAt(0).performClick();
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		assertEquals(other.getString(R.string.earphone), text(mode, R.id.tv_audiomode));
	}

	@Test
	public void aPictureWhoseDownloadFailedIsDownloadedAgain() throws Exception {
		AC_Chat chat = teacherToParent();
		// A name the server has no file for yet, so the first download fails.
		String name = "20261216120000000_parent1_1.jpg";
		post("[图片]", "1", "filename", name);
		rows(chat, 1);
		host.waitFor("the failed download", () -> "true".equals(item(chat, 0).getIsError()));
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chat_is_error).getVisibility());
		Map<String, Object> parts = new HashMap<String, Object>(); // parent1's upload, late
		parts.put("prevFile", new FileBodyModel(picture(new File(chat.getCacheDir(), "thumb.png")), "image/*", name + ".png"));
		parts.put("mediaFile", new FileBodyModel(picture(new File(chat.getCacheDir(), "full.jpg")), "image/*", name));
		// Uploads the thumbnail and the full picture under the names the message refers to. The
		// thumbnail's name adds .png after the picture's name.
		HttpUtils.getInstance().syncUploadFile(host.server.webUrl() + "upload", parts, null, new HttpProgressCallBack() {
			@Override
			public void onLoading(int progress) {
			}

			@Override
			public void onComplete(Exception e, String response) {
			}
		});
		// Tapping the failed row and choosing item 0 retries the download, which now finds both
		// files.
		row(chat, 0).findViewById(R.id.rl_rowmessage_view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.waitFor("the thumbnail", () -> "false".equals(item(chat, 0).getIsError())
				&& FileUtils.isFileExists(item(chat, 0).getLocalThumbnailFilePath()));
	}
}
