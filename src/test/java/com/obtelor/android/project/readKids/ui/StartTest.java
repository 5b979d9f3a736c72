/*
 * Covers the start of the app: the LoginAnim splash waiting on ForcedUpdateActivity's update
 * check, login and automatic login on LoginActivity, and tab selection on ContactList.
 * UmengUpdateAgent's offerUpdate and timeOut set what the update check answers. These settings are
 * static, so stop resets them before stopping the host, and no test's answer carries into the
 * next. Activity results are never delivered automatically here: each test reads the finished
 * activity's result and passes it on with receiveResult.
 */
package com.obtelor.android.project.readKids.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher, the login screen and the main screen, as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Host host;

	@Before
	public void start() throws Exception {
		host = new Host();
	}

	@After
	public void stop() {
		// Resets the update answer to none and the timeouts to zero, so the next test starts from
		// the plain no-update case.
		UmengUpdateAgent.offerUpdate(null);
		UmengUpdateAgent.timeOut(0);
		host.stop();
	}

	/** The launcher waits for the update check: no update opens the login, an update closes the app. */
	@Test
	public void theLauncherOpensTheLoginOnlyWhenNoUpdateIsUnderWay() throws Exception {
		// Runs the same start twice: once with no update answered (null) and once with an
		// UpdateResponse.
		for (boolean offered : new boolean[] { false, true }) {
			UmengUpdateAgent.offerUpdate(offered ? new UpdateResponse() : null);
			LoginAnim splash = host.open(LoginAnim.class);
			ForcedUpdateActivity update = host.follow(ForcedUpdateActivity.class);
			// The update check ends by finishing its activity. Its result is then handed to the
			// splash, which sent the request.
			host.waitFor("the update check", update::isFinishing);
			ShadowActivity shadow = shadowOf(update);
			shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent,
					shadow.getResultCode(), shadow.getResultIntent());
			assertTrue(splash.isFinishing());
			// After the splash finishes, no activity follows an offered update, and LoginActivity
			// follows when there is none.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (offered) {
				assertNull(next);
			} else {
				assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			}
		}
	}

	/** Three timeouts in a row end the check as if there were no update; no check follows the end. */
	@Test
	public void aCheckThatKeepsTimingOutOpensTheLogin() throws Exception {
		UmengUpdateAgent.timeOut(3);
		UmengUpdateAgent.offerUpdate(new UpdateResponse()); // what a further check would answer
		ForcedUpdateActivity update = host.open(ForcedUpdateActivity.class);
		host.waitFor("the update check", update::isFinishing);
		// RESULT_OK shows that the check ended after its three timeouts without reaching the
		// update that was set up.
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
	}

	@Test
	public void aTypedAccountLogsInAndEmptyFieldsOrAWrongPasswordStay() throws Exception {
		LoginActivity login = host.open(LoginActivity.class);
		// An empty password is refused on the device with the login_empty toast, and no request is
		// sent.
		type(login, "teacher1", "");
		assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		type(login, "teacher1", "wrong");
		// A wrong password goes to the server, so the test waits until the toast is no longer the
		// empty-field text.
		host.waitFor("the server's refusal", () -> !login.getString(R.string.login_empty).equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> form = new HashMap<String, String>();
		form.put("loginname", "teacher1");
		form.put("password", "wrong");
		// Posts the same form to checkAccount and requires that its JSON message equals the toast,
		// so the toast shows the server's own refusal text.
		String refusal = HttpUtils.post(host.server.webUrl() + "userManageAction!checkAccount", form);
		assertTrue(refusal.contains("\"message\":\"" + ShadowToast.getTextOfLatestToast() + "\""));
		assertFalse(login.isFinishing());
		// The right password opens ContactList and finishes the login screen.
		type(login, "teacher1", "t123456");
		host.follow(ContactList.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void theNextStartLogsInByItselfUnlessTheUserLoggedOut() throws Exception {
		// A first login saves the account that the later starts use.
		host.login("parent1", "p123456", ContactList.class);
		Intent loggedOut = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// With allowAutoLogin false, the login screen must only fill in the saved name and must
		// start nothing.
		loggedOut.putExtra("allowAutoLogin", false);
		LoginActivity login = host.open(loggedOut);
		// The condition is always true, so this only lets queued work run before the test checks
		// that nothing was started.
		host.waitFor("a moment", () -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("parent1", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		// A plain intent with no extras logs in by itself and opens ContactList.
		host.open(LoginActivity.class);
		host.follow(ContactList.class);
	}

	@Test
	public void theKickOutExtraShowsItsMessage() throws Exception {
		host.login("parent1", "p123456", ContactList.class);
		Intent kicked = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		kicked.putExtra("account_confict_key", 4097);
		kicked.putExtra("ERROR_MSG", R.string.server_error_grouptree);
		// With the conflict key and an ERROR_MSG string id, the login screen shows that string in
		// an alert instead of logging in.
		Activity login = host.open(kicked);
		assertEquals(login.getString(R.string.server_error_grouptree),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The chat notification opens the main screen on the chats tab, which counts the unread chats. */
	@Test
	public void indexPosition1SelectsTheChatsTabAndItsBadgeCountsUnreadMessages() throws Exception {
		ContactList main = host.login("teacher1", "t123456", ContactList.class);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.contactlist_tabs);
		// Switches to another tab first, so that the later selection of the chats tab is a real
		// change.
		tabs.getChildAt(4).performClick();
		Map<String, String> form = new HashMap<String, String>();
		form.put("sender", "parent1@chatserver.example");
		form.put("nickname", "张家长");
		form.put("receiver", "teacher1@chatserver.example");
		form.put("body", "老师好");
		form.put("messagetype", "1");
		form.put("msgid", "1");
		form.put("type", "0");
		// Posts a message from parent1 to teacher1 through the server, which gives the chats tab
		// one unread chat.
		HttpUtils.post(host.server.webUrl() + "sendMessage", form);
		// The badge label is built from tab_badge with the tab_recent name and the unread count
		// "1".
		host.waitFor("the badge", () -> tabs.getChildAt(0).toString() != null
				&& ((android.widget.TextView) tabs.getChildAt(0)).getText().toString().equals(
						main.getString(R.string.tab_badge, main.getString(R.string.tab_recent), "1")));
		Intent notification = new Intent(main, ContactList.class);
		notification.putExtra("indexPosition", 1);
		// newIntent delivers the intent to the running ContactList, where indexPosition 1 selects
		// its first tab, child 0.
		host.current().newIntent(notification);
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
	}

	private void type(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		// Fills in the name and the password, then presses the login button.
		login.findViewById(R.id.login_btn).performClick();
	}
}
