/*
 * Shows the signed-in account's organisation tree as an expandable list, with a search box that
 * swaps the tree for a flat, filtered list of contact nodes. The tree is rebuilt by queuing
 * handler_initdata_newadapter with addThread. threadTaskHandler then reads the top-level nodes,
 * builds a tree state and a TreeViewAdapter, and sends the same id to mHandler so that
 * handlerMessage attaches the adapter. A rebuild happens when no adapter exists yet, when the
 * shared-preference tree-changed flag is set, or when a broadcast arrives while the fragment is
 * resumed. Parent rows can open TreeChildsActivity, and search rows open a chat or contact info.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.model.groupUI.AC_Groups;
import com.obtelor.android.project.readKids.model.tree.TreeChildsActivity;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.ContactInfo;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class GroupTreeFragement extends SuperFragment{

	/**
	 * Task id passed to addThread; it is also reused as the Message.what value so handlerMessage
	 * can match the finished task.
	 */
	private static final int handler_initdata_newadapter = 1;
	
	/**
	 * Action string for tree-change broadcasts; TreeChangeReceiver's filter matches only this
	 * action.
	 */
	public static final String AC_TREE_CHANGED = ">> *$ AC_TREE_CHANGED << +-" + IBroadCastReceiver.AC_SUFFER;
	
	private LayoutInflater mInflater;
	
	private TreeViewList treeViewList;
	
	//树适配器
	private TreeViewAdapter treeViewAdapter;
	
	//树状态管理器
	private TreeStateManager<TreeModel> treeStateManager;
	
	//相同树名的节点列表
	private Map<String, List<TreeModel>> treeParentNodesMap;
	
	private LinearLayout ll_tree;
	private EditText	 edit_search;
	private ListView     listView;
	private SearchAdapter searchAdapter;
	/**
	 * Replaced as a whole by MyFilter.publishResults; getCount, getItem and getView all read
	 * whatever list it currently holds.
	 */
	private List<TreeModel> searchResult = new ArrayList<TreeModel>();
	private ImageButton   clearBtn;
	
	
	private TreeChangeReceiver treeListenerBC;
	private IntentFilter intentFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Map, receiver and filter are built once per fragment instance, while the receiver is
		// registered in onResume and unregistered in onPause.
		treeParentNodesMap = new HashMap<String, List<TreeModel>>();
		treeListenerBC = new TreeChangeReceiver();
		intentFilter   = treeListenerBC.createIntentFilter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.grouptree_fragement,container,false);
		treeViewList =  (TreeViewList)rootView.findViewById(R.id.mainTreeView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both adapters inflate rows with mInflater, so it must be set before either adapter
		// creates a view.
		mInflater = LayoutInflater.from(context);

		//头布局
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.base_listview_layout);
		ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = AC_Groups.createIntent(context);
				startActivity(it);
			}
			
		});
		
		ll_tree      = (LinearLayout) getView().findViewById(R.id.ll_tree);
		searchAdapter= new SearchAdapter();
		
		listView = (ListView)getView().findViewById(R.id.lv_search_contacts);
		listView.setAdapter(searchAdapter);

		// Rows hold TreeModel items, and a chat is opened only when the node's JID differs from
		// the account's own JID.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeModel c = (TreeModel) parent.getItemAtPosition(position);
				//不开启自己和自己的聊天窗口
				if(!c.getBytalkjid().equals(AccountManager.getInstance().getSelfJID()))
				{
					startActivity(AC_Chat.createIntent(getActivity(), 
							new Contact(c.getBytalkjid(), c.getNodename()), "1"));
				}
			}
		});
		
		
		edit_search = (EditText)getView().findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text hides the tree and filters the list. Empty text only restores the
				// tree, so the hidden list keeps its last results.
				if (s.length() > 0) {
					ll_tree.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					searchAdapter.getFilter().filter(s);
				} else {
					ll_tree.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
	
		
		clearBtn = (ImageButton)getView().findViewById(R.id.btn_clearInput);
		// setText(null) also fires onTextChanged with an empty string, which repeats the
		// visibility switch done here.
		clearBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ll_tree.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				edit_search.setText(null);
			}
			
		});
		
		boolean isTreeChanged = SharePreferenceParamsManager.getInstance().getIsTreeChanged();
		// treeViewAdapter is a field of the fragment, so it can outlive a recreated view; it is
		// reattached directly unless the preference flag asks for a rebuild.
		if(treeViewAdapter == null || isTreeChanged) {
			addThread(handler_initdata_newadapter);
		} else {
			treeViewList.setAdapter(treeViewAdapter);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The register and unregister calls must stay paired across onResume and onPause;
		// broadcasts sent while paused are not received here.
		context.registerReceiver(treeListenerBC, intentFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		context.unregisterReceiver(treeListenerBC);
	}

	@Override
	protected void threadTaskHandler(Object... params) {
		int taskID = (Integer)params[0];
		if(taskID == handler_initdata_newadapter) {
			
			// The changed flag is cleared before the rebuild starts reading nodes.
			SharePreferenceParamsManager.getInstance().setIsTreeChanged(false);
			
			//清空这个Map
			treeParentNodesMap.clear();
			//拿出所有的顶级节点
			List<TreeModel> treeFatherNodes = TreeDBOperation.getAllFatherNodes();
			//按照树的名字分开不同的顶级节点
			//目前只有一个根节点
			if(treeFatherNodes.size()>0){
				// Only the first node's tree name becomes the key, and every top-level node is
				// stored under it. For example, three father nodes give one entry holding all
				// three, so initView builds a single tree.
				treeParentNodesMap.put(treeFatherNodes.get(0).getTreeName(), treeFatherNodes);
				//初始化adapter
				//每个顶级节点创建一个adapter
				initView();
			}
			
			// Sent even when no top-level nodes exist, so handlerMessage then attaches whatever
			// adapter the field already holds, possibly null.
			mHandler.sendEmptyMessage(taskID);
		}

	}

	@Override
	protected void handlerMessage(Message msg) {
		if(msg.what == handler_initdata_newadapter) {
			if(treeViewList != null){
				// The view may already be gone when the message arrives; this guard skips
				// attaching in that case.
				treeViewList.setAdapter(treeViewAdapter);
				treeViewList.setCollapsible(true);
			}
		}
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		
		// Each entry gets a new state manager and adapter, and both fields are overwritten. With
		// the single entry put by threadTaskHandler, exactly one adapter results.
		Iterator<Map.Entry<String, List<TreeModel>>> iter = treeParentNodesMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<TreeModel>> entry = iter.next();
			String treeName = entry.getKey();
			List<TreeModel> value = entry.getValue();
			
			int maxLevel = 0;
			// A fresh InMemoryTreeStateManager drops all expand and collapse state from the
			// previous tree.
			treeStateManager = new InMemoryTreeStateManager<TreeModel>();
			final TreeBuilder<TreeModel> treeBuilder = new TreeBuilder<TreeModel>(treeStateManager);
			//排好队后再加进去
			for (int i=0;i<value.size();i++){
				TreeModel gt=value.get(i);
				//这个方法执行的时候就会自动把这些子节点加到他的父节点去。
				treeBuilder.sequentiallyAddNextNode(gt,gt.getLevel());
				
				// getLevel returns an Integer that is unboxed here.
				if(gt.getLevel().intValue()>maxLevel){
					maxLevel = gt.getLevel();
				}
			}

			// Levels count from 0, so the count is maxLevel+1. For example, levels 0, 1 and 2 give
			// maxLevel 2 and three levels for the adapter.
			treeViewAdapter = new TreeViewAdapter(treeName, treeStateManager, maxLevel+1);
			
		}
		
		
	}
	
	public class TreeViewAdapter extends AbstractTreeViewAdapter<TreeModel>{
		private String treeName;
		
		/**
		 * treeName is kept only to pass to TreeChildsActivity when a node is opened.
		 */
		public TreeViewAdapter(String treeName,TreeStateManager<TreeModel> treeStateManager,
				int numberOfLevels) {
			super(context, treeStateManager, numberOfLevels);
			this.treeName = treeName;
		}


		@Override
		public long getItemId(int position) {
			// Ids are list positions, not node ids.
			return position;
		}
		
		@Override
		public View getNewChildView(int position,
				TreeNodeInfo<TreeModel> treeNodeInfo) {
			View viewLayout = mInflater.inflate(R.layout.base_listview_item_arrows,null);
			// New and recycled rows both go through updateView, so all binding lives there.
			return updateView(viewLayout, treeNodeInfo, position);
		}

		@Override
		public View updateView(View view, TreeNodeInfo<TreeModel> treeNodeInfo,int position) {
			
			// The row layout is shared with the search list; its background is cleared for tree
			// rows.
			view.findViewById(R.id.base_listview_layout).setBackgroundResource(0);
			//节点名字控件
			TextView tv_nodeName = (TextView) view.findViewById(R.id.base_listview_item_line_one);
			final TreeModel gtm = treeNodeInfo.getId();
			final String nodeName = gtm.getNodename();
			//子树箭头控件
			final ImageView iv_childTree = (ImageView) view.findViewById(R.id.arrow);
			// Tree rows show no avatar.
			view.findViewById(R.id.avatar).setVisibility(View.GONE);
			
			// Only nodes whose isparent is the string "true" get their text, size and arrow set
			// here; other rows are returned unchanged.
			if("true".equals(gtm.getIsparent())){
				//是父节点,修改字体大小
				tv_nodeName.setTextSize(20);
				tv_nodeName.setText(nodeName);
				
				// A database query runs on each bind: it finds non-parent children of this node
				// that are owned by the current JID. The arrow shows only when at least one such
				// child exists.
				final List<TreeModel> directChildren = TreeModelDaoImpl.query(new Property[]{TreeModelDao.Properties.OwnerJID,
						TreeModelDao.Properties.Isparent, TreeModelDao.Properties.Parentnodeid},
						new String[]{AccountManager.getInstance().getSelfJID(), "false", gtm.getNodeid()});
				//检查是否有子节点，若无则去掉箭头
				if(directChildren.size() == 0){
					iv_childTree.setVisibility(View.GONE);
				} else {
					iv_childTree.setVisibility(View.VISIBLE);
					iv_childTree.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							//跳转到子节点数列表,不能跳转到聊天窗口
							Intent it = TreeChildsActivity.createIntent(context, treeName, gtm.getNodeid(), nodeName);
							context.startActivity(it);
						}
					});
					
				}
			} 
			
			
			return view;
		}

		
		@Override
		public void handleItemClick(View view, Object id,int position) {
			// The id object is the TreeModel that was given to the TreeBuilder.
			TreeModel node = (TreeModel) id; 
			//判断是否还有直属子节点
			if("true".equals(node.getIsparent())){
				// Looks for child nodes that are themselves parents. If there are none, the node's
				// children are shown in TreeChildsActivity. If there are some, the click goes to
				// the base adapter. Clicks on non-parent nodes do nothing.
				final List<TreeModel> directFatherNodes = TreeModelDaoImpl.query(new Property[]{TreeModelDao.Properties.OwnerJID,
						TreeModelDao.Properties.Isparent, TreeModelDao.Properties.Parentnodeid},
						new String[]{AccountManager.getInstance().getSelfJID(), "true", node.getNodeid()});
				if(directFatherNodes.size() == 0){
					Intent it = TreeChildsActivity.createIntent(context, treeName, node.getNodeid(), node.getNodename());
					context.startActivity(it);
				}else{
					super.handleItemClick(view, id, position);
				}
			}
		}
	}
	
	/**
	 * Caches the avatar and name views of a search row so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
	
	private class SearchAdapter extends BaseAdapter implements Filterable{
		private MyFilter filter;
		@Override
		public int getCount() {
			return searchResult.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.base_listview_item_arrows, null);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.name = (TextView) convertView.findViewById(R.id.base_listview_item_line_one);
				//去除右边箭头
				convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final TreeModel c = searchResult.get(position);
			viewHolder.name.setText(c.getNodename());
				//将头像分开赋值
			viewHolder.avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = ContactInfo.createIntent(context, c.getBytalkjid(), 
								c.getNodename());
								
						startActivity(i);
					}
			});

			// The thumbnail is looked up by the node's JID.
			AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.avatar,c.getBytalkjid());
			
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Created once, and MyFilter takes its snapshot of contact nodes in its constructor,
			// so later database changes do not show up in search.
			if(filter == null){
				filter = new MyFilter();
			}
			return filter;
		}
	}
	
	
	private class MyFilter extends Filter{
		
		private List<TreeModel> allDatas = null;
		
		public MyFilter(){
			try {
				allDatas = new ArrayList<TreeModel>();
				// If loading throws, the stack trace is printed and allDatas stays empty or partly
				// filled.
				allDatas.addAll(TreeDBOperation.getAllContactNodes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence filterSrc) {
			FilterResults results = new FilterResults();
            
            // A null or blank query returns the whole snapshot list itself, not a copy.
            if(filterSrc==null||filterSrc.toString().trim().length()==0){
            	results.values = allDatas;
                results.count  = allDatas.size();
            }
            else{
            	List<TreeModel> filterResult = new ArrayList<TreeModel>();
            	List<String> tempList = new ArrayList<String>();
            	for(TreeModel t:allDatas){
            		// Matches a case-insensitive substring of the trimmed query against the node
            		// name, keeping only the first node per JID. For example, two "Ann" nodes with
            		// the same JID in different branches yield one row.
            		if(t.getNodename().toLowerCase().contains(filterSrc.toString().trim().toLowerCase()) && !tempList.contains(t.getBytalkjid())){
            			filterResult.add(t);
            			tempList.add(t.getBytalkjid());
            		}
            	}
            	tempList.clear();
            	results.values = filterResult;
                results.count  = filterResult.size();
            }
            return results;
            
		}

		@Override
		protected void publishResults(CharSequence filterSrc, FilterResults results) {
			L.i("FilterListview", "filter result = " + results.values);
			// Runs after performFiltering; swapping the list and then notifying is what refreshes
			// the visible rows.
			searchResult = (List<TreeModel>) results.values;
			searchAdapter.notifyDataSetChanged();
		}
		
	};

	
	public class TreeChangeReceiver extends IBroadCastReceiver
	{
		public IntentFilter createIntentFilter() {
			IntentFilter itf = new IntentFilter();
			itf.addAction(AC_TREE_CHANGED);
			return itf;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The branch is empty, so every intent this receiver gets triggers a rebuild; its
			// filter limits those intents to AC_TREE_CHANGED.
			if (action.equals(AC_TREE_CHANGED)) {
			}
			addThread(handler_initdata_newadapter);
		}
		
	}
}
