/*
 * Robolectric tests for the settings tab's rows: password change, privacy switch, clearing history
 * and cache, notification switches, the version text and logout. Every test starts logged in as
 * teacher1; click opens the settings tab before each row click, and open follows the screen the
 * row starts. Messages from parent1 are injected by posting to sendMessage and waiting until the
 * returned msgid is in the store, so later steps check deletion or a notification for a known
 * message. Some steps sleep on real time, as their own comments give, because idling the looper
 * alone does not cover them.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.model.chatLogic.ChatsManager;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.AllSettingFunction;
import com.obtelor.android.project.readKids.ui.ChangedPwdAc;
import com.obtelor.android.project.readKids.ui.ClearHistroyActivity;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.PrivacySettingActivity;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.dao.Property;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's jobs, each run from its row against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	private Host host;
	private ContactList main;

	@Before
	public void login() throws Exception {
		host = new Host();
		main = host.login("teacher1", "t123456", ContactList.class);
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Opens the settings tab, the last one. */
	private void settings() {
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.contactlist_tabs);
		// The settings tab is the last child of the tab group.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
	}

	private void click(int row) {
		settings();
		// The tab is reopened first, so each click works from wherever the earlier step left the
		// main screen.
		main.findViewById(row).performClick();
	}

	private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		click(row);
		return host.follow(screen);
	}

	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void toast(final String text) throws Exception {
		// Polls the latest toast until it shows the expected text.
		host.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void ok() {
		// Presses the confirm button of the latest dialog, then lets the posted work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
	}

	/** A message from parent1, as another client of the school sends it; returns its id once stored. */
	private String messageFromParent(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("sender", "parent1@chatserver.example");
		form.put("nickname", "李明妈妈");
		form.put("receiver", "teacher1@chatserver.example");
		form.put("body", body);
		form.put("messagetype", "1");
		form.put("msgid", body);
		form.put("type", "0");
		// The regex pulls the msgid value out of the JSON reply, as "abc" from {"msgid":"abc"};
		// with no match the whole body comes back, and since "." skips newlines the reply must sit
		// on one line.
		final String id = HttpUtils.post(host.server.webUrl() + "sendMessage", form).replaceAll(".*\"msgid\":\"([^\"]*)\".*", "$1");
		// Returns only once the message is in the local store.
		host.waitFor("the message", () -> MessageModelDaoImpl.query(id) != null);
		return id;
	}

	private void changePassword(ChangedPwdAc screen, String old, String fresh, String confirm, int message) throws Exception {
		type(screen, R.id.edit_old_pwd, old);
		type(screen, R.id.edit_new_pwd, fresh);
		type(screen, R.id.edit_confirm_pwd, confirm);
		screen.findViewById(R.id.btn_changed_pwd).performClick();
		Thread.sleep(200); // the task runs before the main looper does again
		toast(screen.getString(message));
	}

	private LoginActivity logOut() throws Exception {
		click(R.id.tv_login_out);
		assertEquals(main.getString(R.string.string_sure_logout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ok();
		return host.follow(LoginActivity.class);
	}

	@Test
	public void changingThePasswordRefusesBadInputAndTheNextLoginNeedsTheNewOne() throws Exception {
		ChangedPwdAc screen = open(R.id.ll_changed_pwd, ChangedPwdAc.class);
		host.current().pause().resume(); // back on the screen, not yet connected to the service again
		// The first valid attempt is expected to fail while the screen is not connected again.
		changePassword(screen, "t123456", "n654321", "n654321", R.string.settings_change_pwd_failed);
		changePassword(screen, "wrong", "n654321", "n654321", R.string.settings_change_pwd_olderror);
		changePassword(screen, "t123456", "", "", R.string.settings_change_pwd_newerror);
		changePassword(screen, "t123456", "n654321", "n654322", R.string.settings_change_pwd_confirmerror);
		// A new password with a space is refused with the match message.
		changePassword(screen, "t123456", "abc 123", "abc 123", R.string.settings_change_pwd_match);
		// Only after every refusal does the valid change succeed and close the screen.
		changePassword(screen, "t123456", "n654321", "n654321", R.string.settings_change_pwd_success);
		assertTrue(screen.isFinishing());
		host.back();
		LoginActivity login = logOut();
		type(login, R.id.login_pwd, "t123456");
		login.findViewById(R.id.login_btn).performClick();
		// The old password no longer logs in.
		toast("用户名或密码错误");
		type(login, R.id.login_pwd, "n654321");
		login.findViewById(R.id.login_btn).performClick();
		host.follow(ContactList.class);
	}

	@Test
	public void privacyIsTurnedOffAndOnAtTheServer() throws Exception {
		final CheckBox box = (CheckBox) open(R.id.ll_privacy, PrivacySettingActivity.class).findViewById(R.id.cb_privacy);
		// The box starts ticked; unticking it sets privacy "1" at the server and ticking it again
		// sets "0".
		assertTrue(box.isChecked());
		box.performClick();
		host.waitFor("privacy 1 at the server", () -> privacyAtTheServer().equals("1"));
		// The progress dialog must also be gone, so the request has finished.
		host.waitFor("the box off", () -> !box.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(600); // a second click, not a double click
		box.performClick();
		host.waitFor("privacy 0 at the server", () -> privacyAtTheServer().equals("0"));
		host.waitFor("the box on", () -> box.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
		// Port 0 lets the system pick a free port for a server that answers 200 with no body.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers with no body
		empty.createContext("/", x -> {
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		empty.start();
		// Points the app's web URL at that server for the next click.
		SharePreferenceParamsManager.getInstance().setWeburl("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
		Thread.sleep(600);
		box.performClick();
		// With an empty answer the box ends ticked again.
		host.waitFor("the box on again", () -> box.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
		empty.stop(0);
	}

	private String privacyAtTheServer() {
		Map<String, String> form = new HashMap<String, String>();
		form.put("loginname", "teacher1");
		form.put("password", "t123456");
		try {
			// checkAccount is read with the teacher's login, and the regex pulls out its privacy
			// field.
			return HttpUtils.post(host.server.webUrl() + "userManageAction!checkAccount", form).replaceAll(".*\"privacy\":\"([^\"]*)\".*", "$1");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void recentChatsCacheAndHistoryAreCleared() throws Exception {
		final String first = messageFromParent("第一条");
		ClearHistroyActivity screen = open(R.id.ll_clear_group_message, ClearHistroyActivity.class);
		screen.findViewById(R.id.clear_recent).performClick();
		ok();
		// Clearing recent chats deletes the stored message and parent1's linked contact row.
		assertEquals(null, MessageModelDaoImpl.query(first));
		assertTrue(LinkedContactsDaoImpl.query(null, new Property[] { LinkedContactsDao.Properties.FromJID },
				new String[] { "parent1@chatserver.example" }).isEmpty());
		final String second = messageFromParent("第二条");
		screen.findViewById(R.id.clear_chat).performClick();
		ok();
		assertEquals(null, MessageModelDaoImpl.query(second));
		final File cached = new File(AppFileDirManager.getInstance().getChatFileRootDir(), "a.jpg");
		// The file must be newly created, so the chat file directory exists before clearing data.
		assertTrue(cached.createNewFile());
		screen.findViewById(R.id.clear_data).performClick();
		ok();
		// Clearing data removes the whole chat file directory, not just the file.
		host.waitFor("the cache gone", () -> !cached.getParentFile().exists());
		toast(screen.getString(R.string.string_clear_success));
	}

	@Test
	public void theNotificationSwitchesDecideTheNextMessagesSoundAndVibration() throws Exception {
		AllSettingFunction screen = open(R.id.notification_linearlayout, AllSettingFunction.class);
		assertEquals(screen.getString(R.string.setting_notification), ((TextView) screen.findViewById(R.id.head_center_tv)).getText());
		CheckBox sound = (CheckBox) screen.findViewById(R.id.cb_notification_sound);
		CheckBox vibrate = (CheckBox) screen.findViewById(R.id.cb_notification_vibrate);
		assertTrue(sound.isChecked() && vibrate.isChecked());
		// Both switches on give sound and vibration; sound off leaves vibration; sound on and
		// vibration off leaves sound.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, defaultsOfTheNextMessage("零"));
		sound.performClick();
		assertEquals(Notification.DEFAULT_VIBRATE, defaultsOfTheNextMessage("一"));
		sound.performClick();
		vibrate.performClick();
		assertEquals(Notification.DEFAULT_SOUND, defaultsOfTheNextMessage("二"));
	}

	private int defaultsOfTheNextMessage(String body) throws Exception {
		final NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first ensures the wait sees the notification of the new message, not an
		// earlier one.
		manager.cancelAll();
		messageFromParent(body);
		host.waitFor("the notification", () -> shadowOf(manager).getNotification(ChatsManager.notification_id) != null);
		// Only the sound and vibration bits are kept, so other default bits do not affect the
		// comparison.
		return shadowOf(manager).getNotification(ChatsManager.notification_id).defaults
				& (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void theContactsRowOpensItsScreenWithNoSwitches() throws Exception {
		AllSettingFunction screen = open(R.id.cotact_linearlayout, AllSettingFunction.class);
		assertEquals(screen.getString(R.string.setting_contact), ((TextView) screen.findViewById(R.id.head_center_tv)).getText());
		// The contacts row reuses AllSettingFunction but hides the notification switches.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_notification_settings).getVisibility());
	}

	@Test
	public void theAppVersionIsShown() throws Exception {
		settings();
		assertEquals("2.6.0", ((TextView) main.findViewById(R.id.txt_app_version)).getText().toString());
	}

	@Test
	public void loggingOutLeavesTheLoginScreenWithoutAutoLoginOrPassword() throws Exception {
		// The stack becomes main screen, chat, then a second main screen on top.
		Activity chat = host.open(AC_Chat.createIntent(main, new Contact("parent1@chatserver.example", "李明妈妈"), "1"));
		ContactList first = main;
		main = host.open(new Intent(main, ContactList.class)); // as a chat notification brings it above the chat
		LoginActivity login = logOut();
		assertTrue(main.isFinishing());
		// Logout finishes every screen below, not only the top one.
		assertTrue("the screens below", chat.isFinishing() && first.isFinishing());
		// The server marks the account offline after logout.
		host.waitFor("the disconnect", () -> !host.server.isOnline("teacher1"));
		// The stored password is cleared while the login name stays filled in.
		assertEquals("", AccountManager.getInstance().getLoginPWD());
		assertEquals("teacher1", ((TextView) login.findViewById(R.id.login_name)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.login_pwd)).getText().toString());
		host.open(LoginActivity.class); // the app started again
		// Starting again shows no progress dialog, so no automatic login runs.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
