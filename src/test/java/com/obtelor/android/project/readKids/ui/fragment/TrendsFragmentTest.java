/*
 * Drives the trends tab of ContactList under Robolectric as a logged-in teacher, checking its list
 * rows, paging, pull-to-refresh, the trend and board detail screens and a pushed-board badge.
 * Every test starts with login or openTrendsTab, which creates a fresh Host and keeps the screen
 * it returns in main; stop then shuts that Host down after each test. The helpers find a list by
 * the type of its first item rather than by pager position, and read rows by asking the adapter to
 * build each row's view. Clicks go through click, which idles the host so that the UI work the
 * click starts has run before the next step.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.Host;
import com.obtelor.android.project.readKids.bll.BoardData;
import com.obtelor.android.project.readKids.bll.TrendsData;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.ui.BoardsDetail;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.TrendsDetail;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The trends tab (tab 4 of the main screen) and the board screens, run as a user against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrendsFragmentTest {

	/**
	 * Set by login; stop relies on it being set.
	 */
	private Host host;
	private ContactList main;

	@After
	public void stop() {
		host.stop();
	}

	/** Logs in and opens the trends tab. */
	private void openTrendsTab() throws Exception {
		login();
		click(tab());
	}

	private void login() throws Exception {
		host = new Host();
		main = host.login("teacher1", "t123456", ContactList.class);
	}

	private void click(View view) {
		view.performClick();
		host.idle();
	}

	private TextView tab() {
		// Index 3 is the fourth radio button in the tab group.
		return (TextView) ((RadioGroup) main.findViewById(R.id.contactlist_tabs)).getChildAt(3);
	}

	/** The pager's list that shows items of this type (row 0 is the pull header). */
	private ListView list(Class<?> type) {
		// Each page of the pager is a ListView; the loop skips lists holding only the header and
		// footer (count 2), since they have no item at row 1 to test against type.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager_dynamic);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i);
			if (list.getCount() > 2 && type.isInstance(list.getItemAtPosition(1))) {
				return list;
			}
		}
		throw new AssertionError("no list of " + type.getSimpleName());
	}

	private String title(ListView list, int row) {
		// A null convertView makes the adapter build a new row, so rows that are not on screen can
		// be read too.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.base_listview_item_line_one)).getText().toString();
	}

	/** The load-more footer's text, which a tap on asks for the next page. */
	private TextView footer(ListView list) {
		// The last row is the load-more footer, and its first child holds the text.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	/** Drags the list down in steps, as a finger does, past its top, and releases it. */
	private void pull(ListView list) {
		// All events share one timestamp; the moves go 100, 150 up to 350, six steps dragging 300
		// px below the down point at 50, so the pull header can follow each step before the
		// release.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int y = 100; y <= 350; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 350, 0));
	}

	/** Taps the footer and waits for all 13 seeded trends (rows 1 to 13, between the header and the footer). */
	private void loadMore() throws Exception {
		final ListView list = list(TrendsData.class);
		click(footer(list));
		// Loading is asynchronous, so this polls until the count is 15: the 13 trends plus header
		// and footer.
		host.waitFor("the next page", () -> list.getCount() == 13 + 2);
	}

	@Test
	public void theTrendsTabShowsTheFirstPage() throws Exception {
		openTrendsTab();
		ListView list = list(TrendsData.class);
		// One page is COUNTS_PER_PAGE items plus the header and the footer rows.
		assertEquals(Constant.COUNTS_PER_PAGE + 2, list.getCount());
		assertEquals("春游报名", title(list, 1));
		assertEquals(View.VISIBLE, footer(list).getVisibility());
	}

	@Test
	public void loadMoreAddsTheNextPageAfterTheLastIndex() throws Exception {
		openTrendsTab();
		loadMore();
		ListView list = list(TrendsData.class);
		assertEquals("运动会", title(list, 2));
		assertEquals("科学课", title(list, 11));
		assertEquals("开学第一天", title(list, 13));
		// Once the page has arrived, the footer is back to its idle load-more text.
		assertEquals(main.getString(R.string.xlistview_more), footer(list).getText().toString());
	}

	@Test
	public void pullToRefreshReloadsTheFirstPage() throws Exception {
		openTrendsTab();
		loadMore();
		final ListView list = list(TrendsData.class);
		pull(list);
		// The count falling back to one page shows that the refresh replaced the list rather than
		// appending to it.
		host.waitFor("the first page again", () -> list.getCount() == Constant.COUNTS_PER_PAGE + 2);
		assertEquals("春游报名", title(list, 1));
	}

	@Test
	public void aTrendOpensItsPage() throws Exception {
		openTrendsTab();
		// Position 2 is the second trend, since row 0 is the header; its detail page is expected
		// at trend/12.
		list(TrendsData.class).performItemClick(null, 2, 2);
		TrendsDetail detail = host.follow(TrendsDetail.class);
		assertEquals("运动会", ((TextView) detail.findViewById(R.id.head_center_tv)).getText().toString());
		assertEquals(host.server.webUrl() + "trend/12", shadowOf((WebView) detail.findViewById(R.id.dynamic_web)).getLastLoadedUrl());
	}

	@Test
	public void aBoardOpensItsPageWhoseFileInputTakesAnImageFromTheGallery() throws Exception {
		openTrendsTab();
		click(main.findViewById(R.id.tv_dynamic_boards));
		ListView list = list(BoardData.class);
		assertEquals(Constant.COUNTS_PER_PAGE + 2, list.getCount());
		assertEquals("体检安排", title(list, 2));
		list.performItemClick(null, 2, 2);
		BoardsDetail detail = host.follow(BoardsDetail.class);
		assertEquals("体检安排", ((TextView) detail.findViewById(R.id.head_center_tv)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.dynamic_web);
		assertEquals(host.server.webUrl() + "board/12", shadowOf(web).getLastLoadedUrl());

		// The page's file input, as the WebView hands it on, and the gallery's answer, as the host gives it.
		final Uri[][] chosen = new Uri[1][];
		// Calls the chrome client as the WebView would for a file input; true means the client has
		// taken the request and will answer through the callback.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				chosen[0] = value;
			}
		}, null));
		host.idle();
		// Item 1 of the chooser dialog must be the gallery, as the next started activity is
		// checked to be ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(detail.getCacheDir(), "photo.jpg");
		// The result must name an existing file, so the test creates an empty one in the cache.
		assertTrue(photo.createNewFile());
		// Delivers the pick's result to the detail screen as the gallery would, carrying the
		// photo's Uri.
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertArrayEquals(new Uri[] { Uri.fromFile(photo) }, chosen[0]);
	}

	@Test
	public void aBoardPushShowsTheBadgeUntilTheBoardsAreRead() throws Exception {
		login();
		// The tab's text before any push, which the badge text is built from and which must come
		// back after reading.
		final String plain = tab().getText().toString();
		host.server.pushBoard("运动会通知");
		// The badge text is the tab_badge format filled with the plain text and tab_badge_new.
		host.waitFor("the badge", () -> tab().getText().toString().equals(main.getString(R.string.tab_badge, plain,
				main.getString(R.string.tab_badge_new))));
		click(tab());
		click(main.findViewById(R.id.tv_dynamic_boards));
		final ListView list = list(BoardData.class);
		// Pull-to-refresh fetches the boards, so the pushed board comes first at row 1, and seeing
		// it clears the badge.
		pull(list);
		host.waitFor("the new board", () -> "运动会通知".equals(title(list, 1)));
		assertEquals(plain, tab().getText().toString());
	}
}
