package com.obtelor.android.project.readKids.ui.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatLogic.ChatsManager;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.utils.EmojiParserAdapter;
import com.obtelor.android.project.readKids.utils.ListSort;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends SuperFragment {
	private static final int handler_initdata = 1;
	private Context context;
	private MBroadCastReceiver messageListenerBC;
	private IntentFilter itFilter;
	public static final String AC_NEW_MESSAGE = "JDK^&34#%&* _ AC_NEW_MESSAGE"
			+ IBroadCastReceiver.AC_SUFFER;
	public static final String AC_NEW_AVATAR = "JDK^&34#%&* _ AC_NEW_AVATAR"
			+ IBroadCastReceiver.AC_SUFFER;
	public static final String AC_NET_CHANGED = "JDK^&34#%&* _ AC_NET_CHANGED"
			+ IBroadCastReceiver.AC_SUFFER;

	public static final String AC_NET_PARAMS_KEY = "JDK^&34#%&* _ AC_NET_PARAMS_KEY"
			+ IBroadCastReceiver.AC_SUFFER;

	private ListView lv_linkedMen;
	private MItemOnclick itemClick;
	private MItemOnLongClick itemLongClick;
	private TextView tv_net_status;
	private EditText edit_search;
	private View rootView;

	private List<LinkedContacts> linkedMens;
	private RecentLinkManAdapter recentAdapter = null;
	private EmojiParserAdapter emojAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i(" onCreate ");
		context = BeemApplication.getContext();
		linkedMens = new ArrayList<LinkedContacts>();
		emojAdapter = new EmojiParserAdapter(context);
		recentAdapter = new RecentLinkManAdapter(linkedMens);
		itemClick = new MItemOnclick();
		itemLongClick = new MItemOnLongClick();
		messageListenerBC = new MBroadCastReceiver();
		itFilter = messageListenerBC.createIntentFileter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.i(" onActivityCreated ");
		mHandler.setActivity((ContactList) getActivity());
		rootView = getView();
		tv_net_status = (TextView) rootView.findViewById(R.id.tv_net_status);
		if (!NetTool.isConnected(getActivity())) {
			tv_net_status.setVisibility(View.VISIBLE);
		}
		lv_linkedMen = (ListView) rootView.findViewById(R.id.rencentcontactlist);
		lv_linkedMen.setOnItemClickListener(itemClick);
		lv_linkedMen.setOnItemLongClickListener(itemLongClick);
		addThread(handler_initdata);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			context.registerReceiver(messageListenerBC, itFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cancelMsgNotification();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			context.unregisterReceiver(messageListenerBC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			edit_search.setText("");
			lv_linkedMen.setAdapter(null);
			linkedMens.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cancelMsgNotification();
	}

	private void cancelMsgNotification() {
		NotificationManager mNotificationManager = (NotificationManager) this.context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ChatsManager.notification_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contactlist_recent, container, false);
	}

	@Override
	protected synchronized void threadTaskHandler(Object... params) {
		try {
			int taskID = (Integer) params[0];
			if (taskID == handler_initdata) {
				L.i(" threadTaskHandler ");
				List<LinkedContacts> allLinkeds = LinkedContactsDaoImpl.query(
						null, new Property[] { LinkedContactsDao.Properties.ToJID },
						new String[] { AccountManager.getInstance()
								.getSelfJID() });
				for (int i = 0; i < allLinkeds.size(); i++) {
					LinkedContacts linkedMan = allLinkeds.get(i);
					List<MessageModel> allMessages = MessageModelDaoImpl
							.query(new Property[] { MessageModelDao.Properties.FromJID,
									MessageModelDao.Properties.ToJID },
									new String[] { linkedMan.getFromJID(),
											linkedMan.getToJID() }, null, false);
					MessageModel message = null;
					if (allMessages != null && allMessages.size() > 0) {
						message = allMessages.get(allMessages.size() - 1);
					}
					if (message == null) {
						// contacts without any message are dropped from the list and the db
						allLinkeds.remove(i);
						i--;
						LinkedContactsDaoImpl.delete(new Property[] { LinkedContactsDao.Properties.FromJID,
								LinkedContactsDao.Properties.ToJID },
								new String[] { linkedMan.getFromJID(),
										linkedMan.getToJID() });
					} else {
						linkedMan.setMessage(message);

						List<MessageModel> allUnReadMsg = MessageModelDaoImpl
								.query(new Property[] { MessageModelDao.Properties.SendOrRcv,
										MessageModelDao.Properties.FromJID,
										MessageModelDao.Properties.ToJID,
										MessageModelDao.Properties.UnReadStatisticsFlag },
										new String[] { "0",
												linkedMan.getFromJID(),
												linkedMan.getToJID(),
												"0" });
						if (allUnReadMsg != null) {
							linkedMan.setUnReadCount(allUnReadMsg.size());
						}
					}
				}
				linkedMens.clear();
				linkedMens.addAll(allLinkeds);
				ListSort<LinkedContacts> listSort = new ListSort<LinkedContacts>();
				listSort.Sort(linkedMens, "getTimeStamp", "desc");

			}
			mHandler.sendEmptyMessage(taskID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void handlerMessage(android.os.Message msg) {
		if (msg.what == handler_initdata) {
			L.i(" handlerMessage  handler_initdata ");
			lv_linkedMen.setAdapter(recentAdapter);
			recentAdapter.notifyDataSetChanged();
			edit_search = (EditText) rootView.findViewById(R.id.edit_search);
			edit_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					L.i(" onTextChanged ");
					if (recentAdapter.getLinkedMens().size() > 0) {
						recentAdapter.getFilter().filter(s);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			ImageButton btn_clearInput = (ImageButton) rootView
					.findViewById(R.id.btn_clearInput);
			btn_clearInput.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edit_search.setText("");
					lv_linkedMen.setAdapter(recentAdapter);
					recentAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private class MyFilter extends Filter {
		private List<LinkedContacts> filterRecentManInfo = new ArrayList<LinkedContacts>();

		public MyFilter() {
		}

		public void setSourceData(List<LinkedContacts> filterRecentManInfo) {
			synchronized (lock) {
				this.filterRecentManInfo.clear();
				this.filterRecentManInfo.addAll(filterRecentManInfo);
			}
		}

		private Object lock = new Object();

		@Override
		protected FilterResults performFiltering(CharSequence filterSrc) {
			synchronized (lock) {
				FilterResults results = new FilterResults();
				if (filterSrc == null || filterSrc.toString().trim().length() == 0) {
					results.values = filterRecentManInfo;
					results.count = filterRecentManInfo.size();
				} else {
					List<LinkedContacts> filterResult = new ArrayList<LinkedContacts>();
					for (int i = 0; i < filterRecentManInfo.size(); i++) {
						if (filterRecentManInfo.get(i).getMessage()
								.getGroupName()
								.toLowerCase()
								.contains(
										filterSrc.toString().trim().toLowerCase())) {
							filterResult.add(filterRecentManInfo.get(i));
						}
					}
					results.values = filterResult;
					results.count = filterResult.size();
				}
				return results;
			}
		}

		@Override
		protected void publishResults(CharSequence filterSrc,
				FilterResults results) {
			synchronized (lock) {
				L.e(" publishResults ");
				List<LinkedContacts> rs = (List<LinkedContacts>) results.values;
				if (rs != null) {
					if (rs.size() == linkedMens.size()) {
						lv_linkedMen.setAdapter(recentAdapter);
						recentAdapter.notifyDataSetChanged();
					} else {
						RecentLinkManAdapter adapter = new RecentLinkManAdapter(rs);
						lv_linkedMen.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name, time, content, count;
	}

	private class RecentLinkManAdapter extends BaseAdapter implements Filterable {
		private final List<LinkedContacts> linkedMens;
		private MyFilter myFilter;
		private LayoutInflater mInflater = LayoutInflater
				.from(BeemApplication.getContext());

		public RecentLinkManAdapter(List<LinkedContacts> linkedMens) {
			this.linkedMens = linkedMens;
		}

		public List<LinkedContacts> getLinkedMens() {
			return linkedMens;
		}

		@Override
		public int getCount() {
			return linkedMens.size();
		}

		@Override
		public Object getItem(int position) {
			return linkedMens.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Filter getFilter() {
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			myFilter.setSourceData(linkedMens);
			return myFilter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinkedContacts linkedMan = linkedMens.get(position);
			MessageModel messageModel = linkedMan.getMessage();
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.base_listview_item, null);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.base_listview_item_line_one);
				viewHolder.name
						.setTextColor(BeemApplication.getContext().getResources()
								.getColor(android.R.color.black));
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.base_listview_item__time);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.base_listview_item_line_two);
				viewHolder.count = (TextView) convertView
						.findViewById(R.id.base_listview_item_read_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.content.setText(null);
			viewHolder.time.setText(null);
			viewHolder.name.setText(messageModel.getGroupName());
			viewHolder.content.setText(emojAdapter.replace(messageModel.getBody()));
			viewHolder.time
					.setText(ZHGUtils.getShowTime(messageModel.getTimeStamp()));
			if (linkedMan.getUnReadCount().intValue() > 0) {
				viewHolder.count.setVisibility(View.VISIBLE);
				int count = linkedMan.getUnReadCount();
				if (count > 999) {
					viewHolder.count.setText(String.valueOf(999));
				} else {
					viewHolder.count.setText(String.valueOf(linkedMan
							.getUnReadCount()));
				}
			} else {
				viewHolder.count.setVisibility(View.GONE);
			}
			if (messageModel.getMessageType().equals("2")) {
				viewHolder.avatar.setImageResource(R.drawable.group_avatar);
			} else {
				AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.avatar,
						messageModel.getFromJID());
			}
			return convertView;
		}
	}

	private class MItemOnLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final LinkedContacts linkedMan = (LinkedContacts) parent
					.getItemAtPosition(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.delete_recent_info);
			builder.setTitle(R.string.dialog_title_info);
			builder.setPositiveButton(R.string.OkButton,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							LinkedContactsDaoImpl.delete(new Property[] { LinkedContactsDao.Properties.FromJID,
									LinkedContactsDao.Properties.ToJID },
									new String[] { linkedMan.getFromJID(),
											linkedMan.getToJID() });
							MessageModelDaoImpl.delete(new Property[] { MessageModelDao.Properties.FromJID,
									MessageModelDao.Properties.ToJID },
									new String[] { linkedMan.getFromJID(),
											linkedMan.getToJID() });
							linkedMens.remove(linkedMan);
							recentAdapter.notifyDataSetChanged();
							Intent it = new Intent(ContactList.AC_LINKEDMAN_DELETE);
							context.sendBroadcast(it);

						}
					});
			builder.setNegativeButton(R.string.CancelButton,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			return true;
		}
	}

	private class MItemOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LinkedContacts linkedMan = (LinkedContacts) parent
					.getItemAtPosition(position);
			MessageModel messageModel = linkedMan.getMessage();
			Contact c = new Contact(messageModel.getFromJID(),
					messageModel.getGroupName());
			if (c != null) {
				startActivity(AC_Chat.createIntent(context, c,
						messageModel.getMessageType()));
			}
		}
	}

	public class MBroadCastReceiver extends IBroadCastReceiver {
		public IntentFilter createIntentFileter() {
			IntentFilter itFilter = new IntentFilter();
			itFilter.addAction(AC_NEW_MESSAGE);
			itFilter.addAction(AC_NEW_AVATAR);
			itFilter.addAction(AC_NET_CHANGED);
			return itFilter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AC_NEW_MESSAGE.equals(action)) {
				String messageID = intent
						.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
				MessageModel message = MessageModelDaoImpl.query(messageID);
				LinkedContacts linkedContact = new LinkedContacts();
				linkedContact.setFromJID(message.getFromJID());
				linkedContact.setToJID(message.getToJID());
				linkedContact.setMessage(message);
				boolean isInView = false;
				for (int i = 0; i < linkedMens.size(); i++) {
					LinkedContacts linkedMan = linkedMens.get(i);
					String messageFrom = linkedMan.getMessage().getFromJID();
					if (messageFrom.equals(message.getFromJID())) {
						isInView = true;
						linkedContact.setUnReadCount(linkedMan.getUnReadCount() + 1);
						linkedMens.remove(i);
						break;
					}
				}
				if (!isInView) {
					linkedContact.setUnReadCount(1);
				}
				linkedMens.add(0, linkedContact);
				recentAdapter.notifyDataSetChanged();
			} else if (AC_NEW_AVATAR.equals(action)) {
				String from = intent
						.getStringExtra(MessageModelDao.Properties.FromJID.columnName);
				L.i("<%s> avatar has been chanded", from);
				AvatarShowAdapter.getinstance().deleteCache(from);
				recentAdapter.notifyDataSetChanged();
			} else if (AC_NET_CHANGED.equals(action)) {
				boolean netAvaiable = intent.getBooleanExtra(AC_NET_PARAMS_KEY,
						false);
				if (netAvaiable) {
					tv_net_status.setVisibility(View.GONE);
				} else {
					tv_net_status.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
