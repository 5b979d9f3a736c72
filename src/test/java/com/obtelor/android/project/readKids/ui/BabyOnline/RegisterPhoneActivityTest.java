/*
 * Drives the phone registration screen through Host, which opens the login screen and presses its
 * register button before each test and stops everything after it. Each test works the screen
 * through its views and checks the result both on screen and on host.server, which reports
 * captchas, online accounts and its web base URL. The ok helper confirms the newest alert dialog
 * and then idles the host, so steps started by a dialog finish before the next waitFor. The three
 * tests cover registration with a captcha, the help page and picking a class from a list.
 */
package com.obtelor.android.project.readKids.ui.BabyOnline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.RegisterChooseRoomActivity;
import com.obtelor.android.project.readKids.ui.SimpleBrowserActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering by phone from the login screen's "手机号注册", against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneActivityTest {

	private static final String MOBILE = "13912345678";

	private Host host;
	private RegisterPhoneActivity screen;

	@Before
	public void open() throws Exception {
		host = new Host();
		// The register screen is reached only through the login screen's button, so follow picks
		// up the activity that this click started.
		host.open(LoginActivity.class).findViewById(R.id.login_register).performClick();
		screen = host.follow(RegisterPhoneActivity.class);
	}

	@After
	public void stop() {
		host.stop();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void ok() {
		// Presses the positive button of the newest alert dialog, then idles so the work that the
		// click posts runs before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
	}

	@Test
	public void aCaptchaRegistersTheNumberAndTheNewAccountLogsIn() throws Exception {
		type(R.id.phoneNumber, MOBILE);
		screen.findViewById(R.id.getcode).performClick();
		// The code is requested only after this dialog is confirmed, so the captcha is polled for
		// on the server and not read at once.
		ok();
		host.waitFor("the captcha", () -> host.server.captchaFor(MOBILE) != null);
		// Once the code is sent, the code button turns off and the typed number is copied into the
		// nickname field, as the next assert checks.
		host.waitFor("the code button off", () -> !screen.findViewById(R.id.getcode).isEnabled());
		assertEquals(MOBILE, ((TextView) screen.findViewById(R.id.et_register_nick)).getText().toString());
		String captcha = host.server.captchaFor(MOBILE);
		// Picks a code that cannot match: "1111" if the real captcha is "0000", otherwise "0000".
		// The first submit must then be refused.
		type(R.id.register_code, captcha.equals("0000") ? "1111" : "0000");
		type(R.id.et_register_invitecode, "2");
		screen.findViewById(R.id.head_right_btn).performClick();
		host.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The same form is sent again with the real captcha, which shows that a refusal leaves the
		// screen usable.
		type(R.id.register_code, captcha);
		screen.findViewById(R.id.head_right_btn).performClick();
		// Success shows an alert whose message starts with 注册成功, so the check is on the prefix and
		// not on the whole text.
		host.waitFor("the new password", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("注册成功"));
		ok();
		// Confirming the success alert finishes the register screen.
		assertTrue(screen.isFinishing());
		// Back on the login screen, the new account logs in by itself into ContactList, and the
		// server is then polled until that number is online.
		host.back();
		host.follow(ContactList.class);
		host.waitFor("the new account online", () -> host.server.isOnline(MOBILE));
	}

	@Test
	public void theHelpButtonShowsTheServersHelpPage() throws Exception {
		screen.findViewById(R.id.ibtn_register_help).performClick();
		SimpleBrowserActivity help = host.follow(SimpleBrowserActivity.class);
		String url = shadowOf((WebView) help.findViewById(R.id.simple_web)).getLastLoadedUrl();
		// The loaded URL must be the server's web base plus helpAction!help, and posting to it
		// must return a page that contains 注册帮助.
		assertEquals(host.server.webUrl() + "helpAction!help", url);
		assertTrue(HttpUtils.post(url, new HashMap<String, String>()).contains("注册帮助"));
	}

	@Test
	public void aChosenClassGivesTheInviteCode() throws Exception {
		screen.findViewById(R.id.tv_register_chooseroom).performClick();
		RegisterChooseRoomActivity choose = host.follow(RegisterChooseRoomActivity.class);
		final ListView list = (ListView) choose.findViewById(R.id.choose_group_list);
		// The list gets its adapter only after the classes load, so the adapter's presence is what
		// the test waits for.
		host.waitFor("the classes", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertTrue(choose.isFinishing());
		// The result code and intent are saved before going back, then handed to the register
		// screen by hand through receiveResult.
		int code = shadowOf(choose).getResultCode();
		Intent data = shadowOf(choose).getResultIntent();
		host.back();
		shadowOf(screen).receiveResult(choose.getIntent(), code, data);
		// Choosing the second of the two classes sets the invite code to "3" and the class label
		// to that class's text.
		assertEquals("3", ((TextView) screen.findViewById(R.id.et_register_invitecode)).getText().toString());
		assertEquals("一年级二班 (1)", ((TextView) screen.findViewById(R.id.tv_register_chooseroom)).getText().toString());
	}
}
