/*
 * Lists the person rows directly under one node of a named tree and opens a single chat on tap.
 * onCreate reads the treeName, nodeId and nodeName extras, sets up the list and starts the load
 * through addThread with handler_initdata. threadTaskHandler runs the database query and posts the
 * rows to myHandler. handlerMessage then swaps them into childNodes and refreshes ChildsAdapter.
 */
package com.obtelor.android.project.readKids.model.tree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts directly under one node of the organisation tree; a tap opens the chat with one.
 */
public class TreeChildsActivity extends BaitaiBaseActivity {

	/**
	 * One code serves as the task id and as the message what, matching the query with its result.
	 */
	private static final int handler_initdata = 1;

	private String treeName;
	private String nodeId;
	/**
	 * The adapter's backing list; only handlerMessage replaces its contents.
	 */
	private List<TreeModel> childNodes = new ArrayList<TreeModel>();
	private ChildsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list);
		treeName = getIntent().getStringExtra("treeName");
		nodeId = getIntent().getStringExtra("nodeId");
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv)).setText(getIntent().getStringExtra("nodeName"));

		ListView lv_childs = (ListView) findViewById(R.id.lv_contacts);
		adapter = new ChildsAdapter();
		lv_childs.setAdapter(adapter);
		lv_childs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns the TreeModel itself as the item, so the cast holds.
				TreeModel node = (TreeModel) parent.getItemAtPosition(position);
				//不开启自己和自己的聊天窗口
				if (!node.getBytalkjid().equals(AccountManager.getInstance().getSelfJID())) {
					// Opens AC_Chat with a Contact built from the row's talk JID and node name.
					startActivity(AC_Chat.createIntent(context, new Contact(node.getBytalkjid(), node.getNodename()), "1"));
				}
			}
		});
		addThread(handler_initdata);
	}

	public static Intent createIntent(Context context, String treeName, String nodeId, String nodeName) {
		Intent it = new Intent(context, TreeChildsActivity.class);
		it.putExtra("treeName", treeName);
		it.putExtra("nodeId", nodeId);
		it.putExtra("nodeName", nodeName);
		return it;
	}

	@Override
	protected void threadTaskHandler(Object... params) {
		if ((Integer) params[0] == handler_initdata) {
			// All four conditions must hold: the signed-in account's rows of this tree that are
			// not parent nodes and whose parent id is this node, so only direct person children
			// and none deeper down.
			List<TreeModel> nodes = TreeModelDaoImpl.query(new Property[] { TreeModelDao.Properties.OwnerJID,
					TreeModelDao.Properties.TreeName, TreeModelDao.Properties.Isparent, TreeModelDao.Properties.Parentnodeid },
					new String[] { AccountManager.getInstance().getSelfJID(), treeName, "false", nodeId });
			// The rows travel as the message object, to be applied by handlerMessage.
			myHandler.obtainMessage(handler_initdata, nodes).sendToTarget();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handlerMessage(Message msg) {
		if (msg.what == handler_initdata) {
			// Clear then addAll keeps the list instance the adapter reads, and
			// notifyDataSetChanged redraws it.
			childNodes.clear();
			childNodes.addAll((List<TreeModel>) msg.obj);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds a row's views so that a recycled row skips the findViewById calls.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}

	private class ChildsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return childNodes.size();
		}

		@Override
		public Object getItem(int position) {
			return childNodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, as rows have no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is none to reuse, and the arrow of the shared
			// row layout is hidden once, at inflation.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.base_listview_item_arrows, null);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.name = (TextView) convertView.findViewById(R.id.base_listview_item_line_one);
				convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			TreeModel node = childNodes.get(position);
			viewHolder.name.setText(node.getNodename());
			// The avatar is looked up by the row's talk JID.
			AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.avatar, node.getBytalkjid());
			return convertView;
		}
	}
}
