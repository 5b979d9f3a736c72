/*
 * Lists the logged-in user's groups. onCreate queues the initdata task, and threadTaskHandler
 * reads the groups whose owner field matches the own JID and hands them to handlerMessage, which
 * fills the list. When none are stored, it asks the presenter to fetch them and shows the spinner.
 * The fetch's answer arrives as a broadcast to GroupsBC, which hides the spinner and, on success,
 * reruns the same task so the database is read again. Tapping a row opens AC_Chat for that group.
 */
package com.obtelor.android.project.readKids.model.groupUI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * The own groups, read from the local database and fetched from the group service when none are
 * stored; a tap opens the group chat.
 */
public class AC_Groups extends BaitaiBaseActivity implements AC_GroupsIV {

	/**
	 * Each code serves both as the queued task's parameter and as the handler message's what.
	 */
	private static final int handler_initdata = 1;
	private static final int handler_load_groups_start = 2;

	private ProgressBar pb_loading;
	private List<GroupModel> groups = new ArrayList<GroupModel>();
	private GroupsAdapter adapter;
	private AC_GroupsIP presenter;
	private GroupsBC groupsBC = new GroupsBC();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list);
		presenter = new AC_GroupsIP(this, this);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.my_all_groups);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		ListView lv_groups = (ListView) findViewById(R.id.lv_contacts);
		adapter = new GroupsAdapter();
		lv_groups.setAdapter(adapter);
		lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupModel group = (GroupModel) parent.getItemAtPosition(position);
				// The chat is opened for a Contact built from the group's JID and name.
				startActivity(AC_Chat.createIntent(context, new Contact(group.getGroupJID(), group.getGroupName()), "2"));
			}
		});
		// Registered for the screen's whole life: the answer may come while it is not yet resumed.
		registerReceiver(groupsBC, groupsBC.createIntentFilter());
		addThread(handler_initdata);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(groupsBC);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, AC_Groups.class);
	}

	@Override
	protected void threadTaskHandler(Object... params) {
		if ((Integer) params[0] == handler_initdata) {
			// Only groups stored under the logged-in user's JID are listed.
			List<GroupModel> stored = GroupModelDaoImpl.query(new Property[] { GroupModelDao.Properties.GroupOwnerJID },
					new String[] { AccountManager.getInstance().getSelfJID() });
			// An empty result starts a fetch instead of showing an empty list, and the list stays
			// empty until GroupsBC reports the answer.
			if (stored.size() > 0) {
				myHandler.obtainMessage(handler_initdata, stored).sendToTarget();
			} else {
				presenter.getAllGroups();
				myHandler.sendEmptyMessage(handler_load_groups_start);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handlerMessage(Message msg) {
		if (msg.what == handler_initdata) {
			pb_loading.setVisibility(View.GONE);
			// Refills the same list object, because the adapter reads the groups field directly.
			groups.clear();
			groups.addAll((List<GroupModel>) msg.obj);
			adapter.notifyDataSetChanged();
		} else if (msg.what == handler_load_groups_start) {
			pb_loading.setVisibility(View.VISIBLE);
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}

	private class GroupsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.base_listview_item_arrows, null);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				// The avatar is the same for every group, so it is set only once, when the row is
				// inflated.
				viewHolder.avatar.setImageResource(R.drawable.group_avatar);
				viewHolder.name = (TextView) convertView.findViewById(R.id.base_listview_item_line_one);
				convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(groups.get(position).getGroupName());
			return convertView;
		}
	}

	/**
	 * The group service's answer to getAllGroups.
	 */
	public class GroupsBC extends IBroadCastReceiver {

		public IntentFilter createIntentFilter() {
			IntentFilter itf = new IntentFilter();
			// Only this action reaches the receiver; it must match the action that the answer to
			// getAllGroups is broadcast under.
			itf.addAction(")_ %^ AC_GET_GROUPS AA");
			return itf;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			pb_loading.setVisibility(View.GONE);
			// A result of 1 rereads the database. A missing extra defaults to -1 and shows the
			// same toast as -1. A result of 0 shows the server-error toast, and any other value
			// only hides the spinner.
			int isSuccess = intent.getIntExtra("result", -1);
			if (isSuccess == 1) {
				addThread(handler_initdata);
			} else if (isSuccess == -1) {
				showToast(R.string.group_not_exits);
			} else if (isSuccess == 0) {
				showToast(R.string.server_error_groupMUC);
			}
		}
	}
}
