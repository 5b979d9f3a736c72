/*
 * Robolectric tests that drive the organisation tree tab of the main screen after a teacher login:
 * expanding and collapsing nodes, opening a class's people and a chat, searching people, and the
 * groups row. Each test gets its own Host, which start logs in, switches to the tab and waits
 * until the tree shows only the collapsed root; stop shuts it down. The helpers rows, tap and
 * search build rows through adapter.getView instead of reading laid-out children, so they work
 * before the list is drawn. tap and search wait for an exact row string before acting, so a click
 * never lands on a row from an earlier state.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.model.chatUI.AC_ChatGroup;
import com.obtelor.android.project.readKids.model.chatUI.AC_ChatSingle;
import com.obtelor.android.project.readKids.model.groupUI.AC_GroupMembers;
import com.obtelor.android.project.readKids.model.groupUI.AC_Groups;
import com.obtelor.android.project.readKids.model.tree.TreeChildsActivity;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.ContactList;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The organisation tree tab of teacher1 (seed: school 1, classes 2 and 3, office 4), its screens and the groups row. */
@RunWith(RobolectricTestRunner.class)
public class GroupTreeFragementTest {

	private Host host;
	private ContactList main;

	@Before
	public void start() throws Exception {
		// A new Host per test, so no screen, store or server state carries over from an earlier
		// test.
		host = new Host();
		main = host.login("teacher1", "t123456", ContactList.class);
		((RadioButton) main.findViewById(2)).setChecked(true);
		// Until the root row alone is shown, the tab has not loaded, and the expected row lists in
		// the tests would not match.
		host.waitFor("the tree", () -> rows(tree()).equals("[阳光小学]"));
	}

	@After
	public void stop() {
		host.stop();
	}

	private ListView tree() {
		return (ListView) main.findViewById(R.id.mainTreeView);
	}

	/** The tab's view (its search bar is not the first one of the main screen). */
	private View tab() {
		// Two levels above the list is the tab's own view; searching from there finds the tab's
		// search bar and rows, not the first matching ids on the main screen.
		return (View) tree().getParent().getParent();
	}

	/** The names the list's rows show. */
	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// A null adapter gives no rows, so the result is "[]"; the count is read again on each
		// pass.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, and List.toString
			// joins the names as "[a, b]", the form the tests compare against.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.base_listview_item_line_one)).getText().toString());
		}
		return rows.toString();
	}

	/** Waits for the list to show the rows and taps the named one. */
	private void tap(ListView list, String rows, int position) throws Exception {
		// Inside the lambda, rows(list) calls the static method, not the String parameter of the
		// same name; Java keeps method and variable names apart.
		host.waitFor(rows, () -> rows(list).equals(rows));
		// The position doubles as the item id, and the clicked view is a freshly built row rather
		// than an on-screen child.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Lets the work the click posted run before the caller checks the result.
		host.idle();
	}

	private String title() {
		return ((TextView) host.current().get().findViewById(R.id.head_center_tv)).getText().toString();
	}

	@Test
	public void theTreeOpensAndClosesItsNodes() throws Exception {
		tap(tree(), "[阳光小学]", 0);
		View classRow = tree().getAdapter().getView(1, null, tree());
		// The first class row shows its arrow, marking a node that can be opened.
		assertEquals(View.VISIBLE, classRow.findViewById(R.id.arrow).getVisibility());
		// A second tap on the root folds its three children back in, leaving only "[阳光小学]".
		tap(tree(), "[阳光小学, 一年级一班, 一年级二班, 教务处]", 0);
		assertEquals("[阳光小学]", rows(tree()));
	}

	@Test
	public void aClassShowsItsPeopleAndATapOpensTheChat() throws Exception {
		tap(tree(), "[阳光小学]", 0);
		tap(tree(), "[阳光小学, 一年级一班, 一年级二班, 教务处]", 1);
		host.follow(TreeChildsActivity.class);
		assertEquals("一年级一班", title());
		ListView people = (ListView) host.current().get().findViewById(R.id.lv_contacts);
		tap(people, "[王老师, 李明妈妈]", 0);
		// Tapping the first row must start no activity; the message names that row as the user's
		// own.
		assertNull("no chat with oneself", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		tap(people, "[王老师, 李明妈妈]", 1);
		host.follow(AC_ChatSingle.class);
		assertEquals("李明妈妈", title());
		host.back();
		host.back();
		// startsWith, because the tree may still be expanded when the two screens above it close.
		host.waitFor("the tree again", () -> rows(tree()).startsWith("[阳光小学"));
	}

	/** Types into the tab's search field and waits for the people found. */
	private ListView search(String text, String rows) throws Exception {
		((EditText) tab().findViewById(R.id.edit_search)).setText(text);
		ListView found = (ListView) tab().findViewById(R.id.lv_search_contacts);
		host.waitFor(rows, () -> found.getVisibility() == View.VISIBLE && rows(found).equals(rows));
		return found;
	}

	@Test
	public void searchFindsPeopleOnceAndOpensTheirChatOrProfile() throws Exception {
		// One row for a term, even if the person appears under more than one node of the tree.
		search("老师", "[王老师]");
		// A click on the avatar inside the row opens the profile, while a tap on the row itself
		// opens the chat.
		search("张", "[张华爸爸]").getAdapter().getView(0, null, null).findViewById(R.id.avatar).performClick();
		ContactInfo info = host.follow(ContactInfo.class);
		assertEquals("张华爸爸", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		host.back();
		tap(search("张", "[张华爸爸]"), "[张华爸爸]", 0);
		host.follow(AC_ChatSingle.class);
		assertEquals("张华爸爸", title());
		host.back();
		ListView found = search("张", "[张华爸爸]");
		// Clearing the input hides the results list and shows the tree again.
		tab().findViewById(R.id.btn_clearInput).performClick();
		assertEquals(View.GONE, found.getVisibility());
		assertEquals(View.VISIBLE, tab().findViewById(R.id.ll_tree).getVisibility());
	}

	@Test
	public void theGroupsRowListsTheOwnGroupsAndTheGroupChatItsMembers() throws Exception {
		tab().findViewById(R.id.base_listview_layout).performClick();
		AC_Groups groups = host.follow(AC_Groups.class);
		tap((ListView) groups.findViewById(R.id.lv_contacts), "[一年级家长群]", 0);
		AC_ChatGroup chat = host.follow(AC_ChatGroup.class);
		chat.findViewById(R.id.head_right_btn).performClick();
		AC_GroupMembers members = host.follow(AC_GroupMembers.class);
		assertEquals("一年级家长群", title());
		ListView list = (ListView) members.findViewById(R.id.member_list);
		// The members load after the screen opens, so the count of three is waited for before the
		// names are read.
		host.waitFor("the members", () -> list.getAdapter().getCount() == 3);
		// Each lookahead checks one name anywhere in the string, so the three members may come in
		// any order.
		assertTrue(rows(list), rows(list).matches("(?=.*王老师)(?=.*李明妈妈)(?=.*张华爸爸).*"));
	}
}
