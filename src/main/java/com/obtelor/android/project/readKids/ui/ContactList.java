/*
 * Builds the main screen's tab bar at run time. Each addTab makes a RadioButton whose id is its
 * 1-based position and stores the button, title and fragment at the same index in three parallel
 * lists. All fragments are added hidden, and checking a tab shows its fragment and hides the rest.
 * Once the service binds, every fragment gets the IXmppFacade through initData, and again on each
 * onRestart. The badges are worked out again from the message database and the new-boards flag on
 * each badge broadcast, on create and on restart.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.fragment.GroupTreeFragement;
import com.obtelor.android.project.readKids.ui.fragment.NoticeFragment;
import com.obtelor.android.project.readKids.ui.fragment.RecentContactsFragment;
import com.obtelor.android.project.readKids.ui.fragment.SettingFragment;
import com.obtelor.android.project.readKids.ui.fragment.SuperFragment;
import com.obtelor.android.project.readKids.ui.fragment.TrendsFragment;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the recent chats, the organisation tree, the notices, the trends and the
 * settings as tabs, numbered from 1 (the extra indexPosition and the config's which_tab name one),
 * with badges for unread chats and new boards.
 */
public class ContactList extends BaitaiBaseActivity {

	public static final String AC_NEW_MESSAGE = "*# ContactList AC_NEW_MESSAGE ~" + IBroadCastReceiver.AC_SUFFER;
	public static final String AC_LINKEDMAN_DELETE = "*# ContactList AC_LINKEDMAN_DELETE ~" + IBroadCastReceiver.AC_SUFFER;
	public static final String AC_NEW_BOARDS = "*# ContactList AC_NEW_BOARDS ~" + IBroadCastReceiver.AC_SUFFER;
	public static final String AC_BOARDS_TAGCLEAR = "*# ContactList AC_BOARDS_TAGCLEAR ~" + IBroadCastReceiver.AC_SUFFER;

	/**
	 * These three lists run in step: index i holds tab i+1's fragment, button and title.
	 */
	private final List<SuperFragment> fragments = new ArrayList<SuperFragment>();
	private final List<RadioButton> tabs = new ArrayList<RadioButton>();
	private final List<Integer> tabTitles = new ArrayList<Integer>();
	/**
	 * A value of -1 means no such tab, so no index matches it in showBadges. The trends tab exists
	 * only with HAS_TAB_DYNAMIC.
	 */
	private int chatsTab = -1;
	private int trendsTab = -1;
	/**
	 * Not persisted: each new creation of this screen starts with no new-boards mark.
	 */
	private boolean hasNewBoards;
	private IXmppFacade xmppFacade;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			xmppFacade = IXmppFacade.Stub.asInterface(service);
			for (SuperFragment fragment : fragments) {
				fragment.initData(xmppFacade);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Stays null until the service binds. onRestart checks it before calling initData.
			xmppFacade = null;
		}
	};

	private final IBroadCastReceiver badgeReceiver = new IBroadCastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two boards actions change state. The message and delete actions just make
			// the badges be counted again.
			if (AC_NEW_BOARDS.equals(intent.getAction())) {
				hasNewBoards = true;
			} else if (AC_BOARDS_TAGCLEAR.equals(intent.getAction())) {
				hasNewBoards = false;
			}
			showBadges();
		}

		@Override
		public IntentFilter createIntentFilter() {
			IntentFilter filter = new IntentFilter(AC_NEW_MESSAGE);
			filter.addAction(AC_LINKEDMAN_DELETE);
			filter.addAction(AC_NEW_BOARDS);
			filter.addAction(AC_BOARDS_TAGCLEAR);
			return filter;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist);
		// The order of these calls fixes the numbering: recent 1, tree 2, notice 3, trends 4 when
		// present, then settings as 5, or as 4 without trends.
		chatsTab = addTab(new RecentContactsFragment(), R.string.tab_recent);
		addTab(new GroupTreeFragement(), R.string.tab_tree);
		addTab(new NoticeFragment(), R.string.tab_notice);
		if (FurtherControl.hasFurther(this, FurtherControl.HAS_TAB_DYNAMIC)) {
			trendsTab = addTab(new TrendsFragment(), R.string.tab_trends);
		}
		addTab(new SettingFragment(), R.string.tab_setting);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (SuperFragment fragment : fragments) {
			// Every fragment starts hidden. The checked-tab listener decides which one is shown.
			transaction.add(R.id.contactlist_content, fragment).hide(fragment);
		}
		transaction.commit();
		// Runs the adds at once, so the fragments are in place before showTab checks a tab and the
		// listener shows one.
		getSupportFragmentManager().executePendingTransactions();

		((RadioGroup) findViewById(R.id.contactlist_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				for (int i = 0; i < tabs.size(); i++) {
					// Tabs are matched by the id addTab gave them, which is their index plus one.
					boolean checked = tabs.get(i).getId() == checkedId;
					tabs.get(i).setTextColor(getResources().getColor(checked ? R.color.white : R.color.tab_unchecked));
					tabs.get(i).setBackgroundResource(checked ? R.color.tab_checked : R.color.transparent);
					if (checked) {
						transaction.show(fragments.get(i));
					} else {
						transaction.hide(fragments.get(i));
					}
				}
				transaction.commit();
			}
		});
		// Called after the listener is set, so checking the first tab also shows its fragment.
		showTab(getIntent());
		registerReceiver(badgeReceiver, badgeReceiver.createIntentFilter());
		showBadges();
		bindService(SERVICE_INTENT, serviceConnection, BIND_AUTO_CREATE);
	}

	private int addTab(SuperFragment fragment, int title) {
		RadioButton tab = new RadioButton(this);
		// Ids run 1, 2, 3 and so on in the order the tabs are added.
		tab.setId(tabs.size() + 1);
		tab.setButtonDrawable(R.color.transparent);
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(getResources().getColor(R.color.tab_unchecked));
		((RadioGroup) findViewById(R.id.contactlist_tabs)).addView(tab,
				new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		tabs.add(tab);
		tabTitles.add(title);
		fragments.add(fragment);
		// Returns the 0-based index, the form that chatsTab and trendsTab use.
		return tabs.size() - 1;
	}

	/** Shows the tab the intent's indexPosition names, else the config's which_tab. */
	private void showTab(Intent intent) {
		// The default is worked out even when the extra is present, so which_tab must always be a
		// number.
		int position = intent.getIntExtra("indexPosition",
				Integer.parseInt(FurtherControl.getValue(this, FurtherControl.Which_TAB)));
		// Clamps to the tabs that exist, then turns the 1-based number into an index. Example: 7
		// with four tabs checks the last one, and 0 checks the first.
		tabs.get(Math.min(Math.max(position, 1), tabs.size()) - 1).setChecked(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showTab(intent);
	}

	/** Coming back to this screen, the tabs that empty themselves on stop load again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (SuperFragment fragment : fragments) {
			// Detaching and reattaching rebuilds each fragment's view.
			transaction.detach(fragment).attach(fragment);
		}
		// Allows state loss because the state may already have been saved when the activity
		// stopped.
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		// If the service has not bound yet, onServiceConnected will call initData once it does.
		if (xmppFacade != null) {
			for (SuperFragment fragment : fragments) {
				fragment.initData(xmppFacade);
			}
		}
		showBadges();
	}

	/** The chats tab counts the unread received messages; the trends tab marks new boards. */
	private void showBadges() {
		// The badge number is the count of rows that match all three columns: SendOrRcv "0", ToJID
		// the user's own JID and UnReadStatisticsFlag "0".
		int unread = MessageModelDaoImpl.query(new Property[] { MessageModelDao.Properties.SendOrRcv,
				MessageModelDao.Properties.ToJID, MessageModelDao.Properties.UnReadStatisticsFlag },
				new String[] { "0", AccountManager.getInstance().getSelfJID(), "0" }).size();
		for (int i = 0; i < tabs.size(); i++) {
			String title = getString(tabTitles.get(i));
			// The count goes only on the chats tab and the new mark only on the trends tab.
			// Example: 3 unread puts the title and "3" into the tab_badge format.
			if (i == chatsTab && unread > 0) {
				title = getString(R.string.tab_badge, title, String.valueOf(unread));
			} else if (i == trendsTab && hasNewBoards) {
				title = getString(R.string.tab_badge, title, getString(R.string.tab_badge_new));
			}
			// Every title is set again each time, so a badge that no longer applies disappears.
			tabs.get(i).setText(title);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(badgeReceiver);
		unbindService(serviceConnection);
	}
}
