/*
 * Shows the signed-in user's groups and one-to-one contacts in an expandable list so a stored
 * message can be forwarded to one of them. The message ID comes from the launching intent, or from
 * saved state after recreation. A task fills contactMap from the presenter and posts a refresh
 * code that hands the map to the adapter. A broadcast receiver, registered only while the activity
 * is resumed, reloads groups when a group fetch succeeds. Tapping a contact forwards the message
 * through the presenter, opens the chat with that contact and closes this screen.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AC_ChatForward extends BaitaiBaseActivity implements AC_ChatForwardIV {

	private ExpandableListView lv_contact;
	private ContactListAdapter listViewAdapter;

	private List<Contact> contactList = new ArrayList<>();
	/**
	 * Two entries keyed by the localized "all groups" and "all friends" strings; each value is the
	 * list shown under that header.
	 */
	private Map<String, List<Contact>> contactMap = new HashMap<>();

	private static final int HANDLER_REFRESH_TOTOP = 0x010001;
	private static final int HANDLER_REFRESH_ONLY = 0x010002;

	private static final int TASK_INIT = 1;
	private static final int TASK_LOAD_GROUP = 2;

	private AC_ChatForwardIP ac_ChatForwardIP;
	private static final String FORWARD_MSG_ID = "FORWARD_MSG_ID";
	private String forwardMsgId;// 将要转发的消息id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the intent so the ID survives recreation; it is
		// written back in onSaveInstanceState.
		if (savedInstanceState != null) {
			forwardMsgId = savedInstanceState.getString(FORWARD_MSG_ID);
		} else {
			forwardMsgId = getIntent().getStringExtra(FORWARD_MSG_ID);
		}

		setContentView(R.layout.forward_activity);

		lv_contact = (ExpandableListView) findViewById(R.id.lv_contact);
		listViewAdapter = new ContactListAdapter(this);
		lv_contact.setAdapter(listViewAdapter);

		ac_ChatForwardIP = new AC_ChatForwardIP(this, this);

		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause so group results are handled only
		// while the screen is visible. Both depend on initData having created the receiver during
		// onCreate.
		registerReceiver(groupsChangeBC, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(groupsChangeBC);
	}

	/**
	 * 初始化界面数据，包括：联系人和组数据
	 */
	private void initData() {
		groupsChangeBC = new GroupBC();
		intentFilter = groupsChangeBC.createIntentFilter();
		addThread(TASK_INIT);
	}

	@Override
	protected synchronized void threadTaskHandler(Object... params) {
		// params[0] is one of the TASK_ constants; unknown IDs do nothing.
		int taskID = (Integer) params[0];
		switch (taskID) {
		case TASK_INIT:
			contactList.clear();
			// A full load replaces both entries and asks for a scroll back to the top.
			contactMap.put(getString(R.string.my_all_groups),
					ac_ChatForwardIP.getGroups());
			contactMap.put(getString(R.string.my_all_friends),
					ac_ChatForwardIP.getContacts());
			myHandler.obtainMessage(HANDLER_REFRESH_TOTOP).sendToTarget();
			break;
		case TASK_LOAD_GROUP:
			// A group reload replaces only the groups entry, leaves the friends list as it was,
			// and keeps the scroll position.
			contactMap.put(getString(R.string.my_all_groups),
					ac_ChatForwardIP.getGroups());
			myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_REFRESH_TOTOP:
			// The adapter copies the map's entries, so later changes to contactMap show only after
			// the next setAdapterData call.
			listViewAdapter.setAdapterData(contactMap);
			lv_contact.setSelection(0);
			break;
		case HANDLER_REFRESH_ONLY:
			listViewAdapter.setAdapterData(contactMap);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(FORWARD_MSG_ID, forwardMsgId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.putString(FORWARD_MSG_ID, forwardMsgId);
	}

	/**
	 * Builds the launch intent. msgId must be the ID of a stored message, since forwardMessage
	 * loads it from the database.
	 */
	public static Intent createIntent(Context context, String msgId) {
		Intent intent = new Intent(context, AC_ChatForward.class);
		intent.putExtra(FORWARD_MSG_ID, msgId);
		return intent;
	}

	// 监听广播接收事件
	private GroupBC groupsChangeBC;
	private IntentFilter intentFilter;

	public class GroupBC extends IBroadCastReceiver {
		public IntentFilter createIntentFilter() {
			IntentFilter itf = new IntentFilter();
			itf.addAction(")_ %^ AC_GET_GROUPS AA");
			return itf;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (")_ %^ AC_GET_GROUPS AA".equals(action)) {
				// The result extra defaults to -1, so a missing result shows the same "group does
				// not exist" toast as -1. A value of 1 reloads groups, 0 shows a server error, and
				// any other value is ignored.
				int isSuccess = intent.getIntExtra("result", -1);
				if (isSuccess == 1) {
					addThread(TASK_LOAD_GROUP);
				} else {
					if (isSuccess == -1) {
						showToast(R.string.group_not_exits);
					} else if (isSuccess == 0) {
						showToast(R.string.server_error_groupMUC);
					}
				}
			}
		}
	}

	// adapter
	private class ContactListAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		/**
		 * The adapter's own copy of the data. Group positions map to keys in this HashMap's
		 * iteration order, which stays fixed until setAdapterData replaces the entries.
		 */
		private Map<String, List<Contact>> contactMap = new HashMap<>();

		public ContactListAdapter(Context context) {
			mContext = context;
		}

		public void setAdapterData(Map<String, List<Contact>> map) {
			this.contactMap.clear();
			this.contactMap.putAll(map);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Each lookup turns the key set into an array and indexes it by groupPosition, e.g.
			// position 1 is whichever header the map iterates second.
			return contactMap.get(contactMap.keySet().toArray()[groupPosition])
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child IDs come from the contact itself, which is what hasStableIds below promises.
			return contactMap.get(contactMap.keySet().toArray()[groupPosition])
					.get(childPosition).getID();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return contactMap.get(contactMap.keySet().toArray()[groupPosition])
					.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Contact contact = contactMap.get(
					contactMap.keySet().toArray()[groupPosition])
					.get(childPosition);

			ViewHolder viewHolder = null;
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.forward_lv_item, null);
				viewHolder.ll_forward = (LinearLayout) convertView
						.findViewById(R.id.ll_forward);
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

				// A recycled row may carry state from another contact, so text style, backgrounds,
				// avatar visibility and the click listener are reset before binding.
				viewHolder.name.setTextAppearance(mContext,
						R.style.textview_style_18_b);
				viewHolder.name.setBackgroundResource(0);

				viewHolder.avatar.setVisibility(View.VISIBLE);
				viewHolder.avatar.setBackgroundResource(0);

				viewHolder.ll_forward.setOnClickListener(null);
			}

			// 显示名称
			viewHolder.name.setText(contact.getName());

			// 显示头像
			if (contact.getMsgState().equals("1")) {// 单聊联系人
				// 聊天类型：1-单聊；2-群聊
				AvatarShowAdapter.getinstance().showAvatarThumb(
						viewHolder.avatar, contact.getJID());
			} else {
				// Any message state other than "1" is treated as a group chat and gets the fixed
				// group avatar instead of a per-JID thumbnail.
				viewHolder.avatar.setBackgroundResource(R.drawable.group_avatar);
			}

			viewHolder.ll_forward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 用户自己点击此条则不发送消息
					// Tapping one's own entry does nothing. Otherwise the message is forwarded as
					// a single chat when the state is "1", the chat with that contact opens, and
					// this screen finishes.
					if (!AccountManager.getInstance().getSelfJID()
							.equals(contact.getJID())) {
						ac_ChatForwardIP.forwardMessage(forwardMsgId, contact,
								contact.getMsgState().equals("1") ? true
										: false);

						Intent intent = AC_Chat.createIntent(mContext, contact,
								contact.getMsgState());
						startActivity(intent);

						finish();
					}
				}
			});

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return contactMap.keySet().toArray()[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return contactMap.keySet().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new header view is built on every call; convertView is not reused.
			TextView textView = getGenericView();
			textView.setText(getGroup(groupPosition).toString());
			textView.setTextColor(AC_ChatForward.this.getResources().getColor(
					R.color.purse));
			textView.setBackgroundResource(R.color.bgd_color_gray_1);
			return textView;
		}

		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, ImageUtil.dip2px(48));

			// Headers are 48 dp tall with a 48 dp left inset, both converted to pixels by
			// ImageUtil.dip2px.
			TextView textView = new TextView(mContext);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(ImageUtil.dip2px(48), 0, 0, 0);

			return textView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		private class ViewHolder {
			ImageView avatar;
			TextView name;
			LinearLayout ll_forward;
		}
	}
}
