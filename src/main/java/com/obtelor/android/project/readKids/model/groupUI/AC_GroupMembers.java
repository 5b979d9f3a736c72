/*
 * Screen listing the members of one group, whose JID arrives as the "groupJID" extra. On create it
 * looks in the database for that group owned by the current account. If there is none, it asks the
 * presenter to load all groups; otherwise it loads members from the database, and broadcasts a
 * request to GroupServiceBC when none are stored. Tasks queued with addThread run in
 * threadTaskHandler, and view changes are posted through myHandler to handlerMessage.
 * ConferenceInfoBC, registered only while the screen is resumed, receives the result broadcasts,
 * reloads from the database and refreshes the list.
 */
package com.obtelor.android.project.readKids.model.groupUI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.dao.GroupMembersDao;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupMembersDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.GroupMembers;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.group.GroupServiceBC;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

public class AC_GroupMembers extends BaitaiBaseActivity implements AC_GroupsIV {

	/**
	 * handler_initdata and handler_load_groups_start serve both as addThread task ids and as
	 * handler message codes.
	 */
	private static final int handler_initdata = 1;
	private static final int handler_loagmember_start = 2;
	private static final int handler_loagmember_end = 3;
	private static final int handler_load_groups_start = 4;
	private static final int handler_load_groups_end = 5;

	/** 获取群成员 Intent(Boolean) */
	public final static String AC_GET_MEMBERS = "@*%^ AC_GET_MEMBERS *("
			+ IBroadCastReceiver.AC_SUFFER;

	private ProgressBar pb_loading_members;
	private TextView tv_navigator_title; //顶部标题
	private ListView lv_members; //群成员列表
	private GroupMemberAdapter adapter; //adapter
	private Button btn_addMembers; //添加群成员按钮
	private Button btn_existGroup; //退出群按钮
	private String groupJID; //群id
	/**
	 * Backing list of the adapter; it is refilled in place with clear and addAll, so the adapter
	 * always sees the same list until onDestroy sets it to null.
	 */
	private List<GroupMembers> groupMembersList = new ArrayList<GroupMembers>(); //群成员
	private TextView tv_changeGroupName; //群名称
	
	private ConferenceInfoBC cpnInfoBC;
	private IntentFilter intentFilter;
	
	private AC_GroupsIP presenter;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.conference_info);
		
		//m v p
		presenter = new AC_GroupsIP(this,this);
		cpnInfoBC = new ConferenceInfoBC();
		intentFilter = cpnInfoBC.createIntentFilter();
		
		// Set by createIntent; used as the key of both database queries and the server request.
		groupJID = getIntent().getStringExtra("groupJID");

		//获取控件
		Button rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setVisibility(View.GONE);
		tv_navigator_title = (TextView) findViewById(R.id.head_center_tv);
		tv_navigator_title.setText("");
		pb_loading_members = (ProgressBar) findViewById(R.id.pb_loading_members);
		lv_members = (ListView) findViewById(R.id.member_list);
		adapter = new GroupMemberAdapter(this);
		lv_members.setAdapter(adapter);
		btn_addMembers = (Button)findViewById(R.id.add_member_btn);
		btn_addMembers.setVisibility(View.GONE);
		btn_existGroup = (Button) findViewById(R.id.exit_group_btn);
		btn_existGroup.setVisibility(View.GONE);
		tv_changeGroupName = (TextView) findViewById(R.id.group_name);
		tv_changeGroupName.setText("");
		tv_changeGroupName.getPaint().setFakeBoldText(true);
		tv_changeGroupName.setEnabled(false);
		tv_changeGroupName.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
		((TextView) findViewById(R.id.discuss_theme)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.discuss_members)).getPaint().setFakeBoldText(true);

		//判断数据库中是否存在群记录
		GroupModel groupModel = getGroupModel();
		// getGroupModel returns null unless exactly one matching record exists, so groups are
		// fetched first in that case.
		if(groupModel==null){
			addThread(handler_load_groups_start);
		}else {
			addThread(handler_initdata);
		}
		
	}
	
	public static Intent createIntent(Context context, String groupJID) {
		Intent it = new Intent(context, AC_GroupMembers.class);
		it.putExtra("groupJID", groupJID);
		return it;
	}
	
	@Override
	protected void threadTaskHandler(Object... params) throws RemoteException {
		// params[0] carries the task id passed to addThread.
		int taskID = (Integer)params[0];
		if (taskID == handler_initdata) {
			List<GroupMembers> members = GroupMembersDaoImpl.query(
					new Property[]{GroupMembersDao.Properties.GroupJID},
					new String[]{groupJID});
			// With no stored members, the request goes to the server and the spinner stays up
			// until AC_GET_MEMBERS arrives.
			if(members.size() > 0){
				// The adapter's list is filled in handlerMessage, on the UI thread that draws it.
				myHandler.obtainMessage(handler_initdata, members).sendToTarget();
			}else {
				//从服务器加载成员
				Intent it = new Intent(GroupServiceBC.AC_GET_GROUPS_MEMBERS);
				// Key must match the one GroupServiceBC reads: the GroupJID column name.
				it.putExtra(GroupMembersDao.Properties.GroupJID.columnName, groupJID);
				sendBroadcast(it);
				myHandler.sendEmptyMessage(handler_loagmember_start);
			}
		}else if(taskID == handler_load_groups_start){
			presenter.getAllGroups();
			// The spinner is shown until the groups result broadcast sends
			// handler_load_groups_end.
			myHandler.sendEmptyMessage(handler_load_groups_start);
		}
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case handler_initdata:
			// Members loaded from the database come with the message; onDestroy has dropped the
			// list when a load ends after the screen is gone.
			if (msg.obj != null && groupMembersList != null) {
				groupMembersList.clear();
				groupMembersList.addAll((List<GroupMembers>) msg.obj);
			}
			lv_members.setVisibility(View.VISIBLE);
			pb_loading_members.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			break;
		// Both start codes hide the list and show the spinner; both end codes below reverse it.
		case handler_load_groups_start:
		case handler_loagmember_start:
			lv_members.setVisibility(View.GONE);
			pb_loading_members.setVisibility(View.VISIBLE);
			break;
		case handler_load_groups_end:
		case handler_loagmember_end:
			lv_members.setVisibility(View.VISIBLE);
			pb_loading_members.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Results broadcast while the screen is paused are not received, since the receiver is
		// only registered between onResume and onPause.
		registerReceiver(cpnInfoBC, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(cpnInfoBC);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later handler messages check for null before filling the list.
		groupMembersList.clear();
		groupMembersList=null;
	}
	
	/**
	 * 获取群对象
	 */
	private GroupModel getGroupModel() {
		// Matches on both owner JID (the signed-in account) and group JID.
		List<GroupModel> groups = GroupModelDaoImpl.query(
				new Property[]{GroupModelDao.Properties.GroupOwnerJID,
						GroupModelDao.Properties.GroupJID}, 
				new String[]{AccountManager.getInstance().getSelfJID(),groupJID});
		GroupModel groupModel = null;
		if(groups.size() == 1){
			groupModel = groups.get(0);
			// Side effect: it also fills both title views, which is why it is called again after
			// groups are loaded.
			tv_navigator_title.setText(groupModel.getGroupName());
			tv_changeGroupName.setText(groupModel.getGroupName());
		}
		return groupModel;
	}

	//ListViewAdapter
	private static class ViewHolder {
		ImageView memberAvatar;
		TextView memberName;
	}
	
	private class GroupMemberAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public GroupMemberAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groupMembersList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupMembersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GroupMembers groupMember = groupMembersList.get(position);
			ViewHolder viewHolder;
			// Rows are reused through the ViewHolder kept in the view tag, so findViewById runs
			// only for newly inflated rows.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.base_listview_item_arrows, null);
				viewHolder.memberAvatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.memberName = (TextView) convertView.findViewById(R.id.base_listview_item_line_one);
				viewHolder.memberName.setTextSize(16);
				viewHolder.memberName.getPaint().setFakeBoldText(true);
				// Arrow and click area are hidden; member rows here are display only.
				convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
				convertView.findViewById(R.id.ll_clickSkip).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Avatar is looked up by the member's JID.
			AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.memberAvatar, groupMember.getGroupMembJID());
			viewHolder.memberName.setText(groupMember.getGroupMembName());
			return convertView;
		}
		
	}
	
	/**
	 * 会议广播
	 */
	public class ConferenceInfoBC extends IBroadCastReceiver {

		public IntentFilter createIntentFilter() {
			IntentFilter itf = new IntentFilter();
			itf.addAction(AC_GET_MEMBERS);
			// Same literal as the action GroupServiceBC broadcasts after fetching groups.
			itf.addAction(")_ %^ AC_GET_GROUPS AA");
			return itf;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AC_GET_MEMBERS.equals(action)) {
				// The spinner is hidden before the result is checked, so it also goes away on
				// failure.
				myHandler.sendEmptyMessage(handler_loagmember_end);
				boolean issuccess = intent.getBooleanExtra("result", false);
				if(issuccess){
					List<GroupMembers> members = GroupMembersDaoImpl.query(
							new Property[]{GroupMembersDao.Properties.GroupJID},
							new String[]{groupJID});
					// Receivers registered with registerReceiver run on the main thread, so the
					// list is refilled here and handler_initdata, sent without a list, only
					// redraws.
					groupMembersList.clear();
					groupMembersList.addAll(members);
					myHandler.sendEmptyMessage(handler_initdata);
				}else {
					showToast(R.string.group_not_exits);
				}
			}else if(")_ %^ AC_GET_GROUPS AA".equals(action)){
				//加载群结束
				myHandler.sendEmptyMessage(handler_load_groups_end);
				// Codes: 1 means groups were stored, 0 means the server returned an empty list,
				// and -1 (also the default when the extra is missing) means no connection or no
				// reply.
				int isSuccess = intent.getIntExtra("result", -1);
				if(isSuccess == 1){
					getGroupModel();
					// Now that the group is stored, members are loaded through the same task as a
					// normal start.
					addThread(handler_initdata);
				}else if(isSuccess == -1){
					showToast(R.string.group_not_exits);
				}else if(isSuccess == 0){
					showToast(R.string.server_error_groupMUC);
				}
			}
		}

	}
	
}
