/*
 * Logs in as teacher1 before each test and opens profile screens from the main screen, reading
 * each shown field through the fields helper. One test reaches a contact's profile from a search
 * result's chat screen, checks the values on screen and in the local ContactDataDB, then returns
 * to that chat. The other test edits the user's own signature through ContactInfoMotify and checks
 * that an over-long value sends nothing, that the server stores a valid value, and that the
 * profile shows it again.
 */
package com.obtelor.android.project.readKids.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.db.ContactDataDB;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.model.chatUI.AC_ChatSingle;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Profiles: the fields come from the school's web API; the own ones can be changed. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

	private Host host;
	private ContactList main;

	@Before
	public void start() throws Exception {
		host = new Host();
		main = host.login("teacher1", "t123456", ContactList.class);
	}

	@After
	public void stop() {
		host.stop();
	}

	/** The field rows the profile shows. */
	private static String fields(ContactInfo info) {
		LinearLayout rows = (LinearLayout) info.findViewById(R.id.ll_fields);
		StringBuilder text = new StringBuilder();
		// Takes each row's first text line and ends it with ';'. Three rows therefore give
		// "姓名：…;手机：…;个性签名：;", and an empty value still leaves its ';'.
		for (int i = 0; i < rows.getChildCount(); i++) {
			text.append(((TextView) rows.getChildAt(i).findViewById(R.id.base_listview_item_line_one)).getText()).append(';');
		}
		return text.toString();
	}

	@Test
	public void aChatsInfoButtonShowsTheContactsProfileWhichOffersTheChat() throws Exception {
		((RadioButton) main.findViewById(2)).setChecked(true);
		// The search box and the results list sit two levels above the tree view, so both are
		// looked up from that ancestor.
		View tree = (View) main.findViewById(R.id.mainTreeView).getParent().getParent();
		((EditText) tree.findViewById(R.id.edit_search)).setText("李明");
		ListView found = (ListView) tree.findViewById(R.id.lv_search_contacts);
		// Typing runs the search. The test waits until exactly one contact matches, then opens
		// that contact's chat.
		host.waitFor("the search", () -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		// The chat screen's right header button opens the contact's profile.
		host.follow(AC_ChatSingle.class).findViewById(R.id.head_right_btn).performClick();
		ContactInfo info = host.follow(ContactInfo.class);
		// The whole text must match, so the empty signature row must also be there.
		host.waitFor("the fields", () -> fields(info).equals("姓名：李明妈妈;手机：13800000002;个性签名：;"));
		// The profile is also stored locally, where field index 1 holds the same phone number that
		// the screen shows.
		assertEquals("13800000002", new ContactDataDB(info).getContactInfo("parent1@chatserver.example")
				.getUserFieldList().get(1).getFieldValue());
		// The chat button finishes the profile and opens a chat whose title is the contact's
		// display name.
		info.findViewById(R.id.btn_chat).performClick();
		assertTrue(info.isFinishing());
		assertEquals("李明妈妈", ((TextView) host.follow(AC_ChatSingle.class).findViewById(R.id.head_center_tv)).getText().toString());
	}

	@Test
	public void anOwnFieldIsChangedOnlyWithinItsMaxlength() throws Exception {
		((RadioButton) main.findViewById(5)).setChecked(true);
		main.findViewById(R.id.ll_individual_information).performClick();
		ContactInfo info = host.follow(ContactInfo.class);
		// Waits for the own profile to load. Its third row, the signature, is the one clicked
		// next.
		host.waitFor("the fields", () -> fields(info).endsWith("个性签名：认真教书;"));
		((LinearLayout) info.findViewById(R.id.ll_fields)).getChildAt(2).performClick();
		// The row click starts the edit screen for a result, so its intent is taken from the
		// shadow and opened by hand.
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		ContactInfoMotify motify = host.open(edit.intent);
		EditText value = (EditText) motify.findViewById(R.id.ed_contact_info);
		assertEquals("认真教书", value.getText().toString());
		// A 31-character value must be rejected before any request is sent.
		value.setText(String.join("", Collections.nCopies(31, "长")));
		// The newest dialog is saved first, so a waiting dialog opened by a sent request would
		// show up as a different object.
		Dialog shown = ShadowDialog.getLatestDialog();
		motify.findViewById(R.id.head_right_btn).performClick();
		assertSame("no request, so no waiting dialog", shown, ShadowDialog.getLatestDialog());
		value.setText("好好学习");
		motify.findViewById(R.id.head_right_btn).performClick();
		// A valid value is sent, and the edit screen finishes once the change has gone through.
		host.waitFor("the change", () -> motify.isFinishing());
		// Asks the server's getUserInfo directly, so the check does not depend on what the app
		// shows.
		assertTrue(HttpUtils.post(host.server.webUrl() + "userManageAction!getUserInfo",
				Collections.singletonMap("jid", "teacher1@chatserver.example")).contains("好好学习"));
		host.back();
		// The edit screen's result code is handed back by hand with no data, and the profile then
		// reloads its fields and shows the new value.
		shadowOf(info).receiveResult(edit.intent, shadowOf(motify).getResultCode(), null);
		host.waitFor("the new value", () -> fields(info).endsWith("个性签名：好好学习;"));
	}
}
