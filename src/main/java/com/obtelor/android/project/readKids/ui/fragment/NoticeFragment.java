/*
 * Shows notices in a swipeable pager of list pages: office notices, received notices and, for
 * users whose stored send flag is "1", sent notices, with a create button for those users. Loading
 * runs in two stages: onActivityCreated queues a task through addThread, whose threadTaskHandler
 * passes the three shared lists to the presenter, and the presenter-facing initDataCallBack posts
 * a message whose handling builds the list adapters, registers the live-notice listener and binds
 * the visible page. The pager page index (0 office, 1 received, 2 sent) selects the list, adapter
 * and database used by showView, the context-menu deletes and item clicks. Remote notice callbacks
 * and deletions change the same lists the adapters wrap, then refresh the adapter and the page
 * titles, whose counts come from the list sizes.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.noticeLogic.INoticeComingListener;
import com.obtelor.android.project.readKids.model.noticeLogic.INoticeManager;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.model.noticeUI.AC_RCVDetails;
import com.obtelor.android.project.readKids.model.noticeUI.AC_SendDetails;
import com.obtelor.android.project.readKids.model.noticeUI.CardNoticeDetail;
import com.obtelor.android.project.readKids.model.noticeUI.NotificationNew;
import com.obtelor.android.project.readKids.model.noticeUI.OfficeNoticeDetail;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the view for NoticeFragmentIP; the lists handed to the presenter are the same objects
 * the adapters wrap, so whatever it puts in them appears once initDataCallBack triggers adapter
 * setup.
 */
public class NoticeFragment extends SuperFragment implements NoticeFragmentIV{

	/**
	 * Shows the page titles; every list change is followed by indicator.notifyDataSetChanged so
	 * the counts from getPageTitle stay current.
	 */
	private TitlePageIndicator indicator;

	private Button sendButton;

	private ViewPager viewPager;

	/**
	 * Created once in InitViewPager and kept on later calls, so its titles are the set chosen the
	 * first time.
	 */
	private MyViewPagerAdapter viewPagerAdapter;

	/**
	 * Either the canSend or the cannotSend title set, picked by send authority in InitViewPager.
	 */
	private String[] noticeTitles;

	/**
	 * Pages in pager order: index 0 office, 1 received, 2 sent (only with send authority). Every
	 * branch on viewPager.getCurrentItem relies on this order.
	 */
	private List<View> childViews;

	private INoticeManager noticeManager;

	/**
	 * Created empty in onCreate and wrapped, not copied, by each MyAdapter, so adding or removing
	 * here changes what the list shows after notifyDataSetChanged.
	 */
	private List<NoticeModel> sends = null;
	private List<NoticeModel> receives = null;
	private List<NoticeModel> offices = null;

	/**
	 * When false the sent page and the create button are absent, so page index 2 never occurs.
	 */
	private boolean hasSendNoticeAuthority = false;

	private View sendedView;
	private View receivedView;
	private View office_View;

	/**
	 * List views are looked up lazily in showView and reset to null whenever InitViewPager
	 * inflates fresh pages.
	 */
	private ListView lv_send;
	/**
	 * Each wraps a MyAdapter in a swing-in-from-bottom animation; all three are created together
	 * in handlerMessage, which is why rcvAdapter alone is checked elsewhere to mean they exist.
	 */
	private AnimationAdapter sendAdapter;
	 
	private ListView lv_rcv;
	private AnimationAdapter rcvAdapter;
	
	private ListView lv_office;
	private AnimationAdapter officeAdapter;
	
	private MyOnPageChangeListener pageChangeListener;
	
	/**
	 * Used both as the task code given to addThread and as the Message.what sent by
	 * initDataCallBack.
	 */
	private final static int handler_initdata = 1;
	
	/**
	 * Context menu item ids, matched in onContextItemSelected.
	 */
	private static final int menu_delete_one = 2;
	private static final int menu_delete_all = 3;
	/**
	 * State for one delete-all dialog: the candidates, their display lines at the same indexes,
	 * and the ticked ones; rebuilt each time the dialog is built.
	 */
	private List<NoticeModel> allWaitDel ;
	private List<String> tampShowDg ;
	private List<NoticeModel> allCheckeds ;

	/**
	 * Created on the first showView run and reused afterwards; the delete paths use them.
	 */
	private NoticeMsgDB noticeDB;
	private NoticeMsgStatusDB noticeStatusDB;
	private OfficeNoticeQuery officeDB;

	private NoticeFragmentIP presenter;
	/**
	 * Keeps the notice manager from the service facade; it is the object the listener is later
	 * added to and removed from. Any exception, remote or otherwise, is only printed.
	 */
	@Override
	public void initData(IXmppFacade xmppFace) {
		try {
			L.i("initData is running.........");
			noticeManager = xmppFace.getNoticeManager();
			noticeManager.deleteNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles the task queued by addThread(handler_initdata); the first parameter is the task
	 * code, and any exception, including a failed cast, is only printed.
	 */
	@Override
	protected void threadTaskHandler(Object... params) {
		try {
			if ((Integer) params[0] == handler_initdata) {
				// 初始化一条完整数据
				presenter.initData( sends,  receives,  offices);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Part of the view interface the presenter is built with; it only sends a message, so adapter
	 * and view work happens in handlerMessage on mHandler's thread.
	 */
	@Override
	public void initDataCallBack() {
		mHandler.sendEmptyMessage(handler_initdata);
	}
	/**
	 * On the init message, builds any missing adapters, registers the listener, binds the current
	 * page and refreshes the titles.
	 */
	protected void handlerMessage(Message msg) {

		if (msg.what == handler_initdata) {
			// Adapters are made only once; a repeated init message keeps the existing ones, which
			// already wrap the same lists, and showView just rebinds them.
			if( officeAdapter == null){
				officeAdapter = new SwingBottomInAnimationAdapter(new MyAdapter(offices));
			}
			if( rcvAdapter == null){
				rcvAdapter = new SwingBottomInAnimationAdapter(new MyAdapter(receives));
			}
			if( sendAdapter == null){
				sendAdapter = new SwingBottomInAnimationAdapter(new MyAdapter(sends));
			}
			
			try {
				// The listener is registered only after all three adapters exist, because its
				// callbacks call notifyDataSetChanged on them. It is removed again in onPause, and
				// registered again in onResume.
				noticeManager.addListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the page selected now gets bound; other pages are bound later from
			// onPageSelected.
			showView();
			indicator.notifyDataSetChanged();
		}
	}
	
	/**
	 * Posting defers the binding to a later turn of mHandler's queue; the elapsed time of the
	 * binding is logged at the end.
	 */
	private void showView()
	{
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				L.d("viewPager currentItem = %d", viewPager.getCurrentItem());
				if (noticeDB == null) {
					noticeDB = new NoticeMsgDB(context,null);
				}
				if (noticeStatusDB == null) {
					noticeStatusDB = new NoticeMsgStatusDB(context,null);
				}
				if (officeDB == null) {
					officeDB = new OfficeNoticeQuery(context,null);
				}
				// The office and sent pages are rebound on every visit; the received page is bound
				// only the first time its list view is found.
				if (viewPager.getCurrentItem() == 0) {
					if( lv_office == null)
					{
						lv_office = (ListView) office_View.findViewById(R.id.lv_notices_show);
						lv_office.setOnItemClickListener(new ItemClickListener());
						registerForContextMenu(lv_office);
					}
					// The animation adapter is told which list view it animates before being set
					// on it.
					officeAdapter.setAbsListView(lv_office);
					lv_office.setAdapter(officeAdapter);
					officeAdapter.notifyDataSetChanged();
				} else if (viewPager.getCurrentItem() == 1) {
					if( lv_rcv == null)
					{
						lv_rcv = (ListView) receivedView.findViewById(R.id.lv_notices_show);
						lv_rcv.setOnItemClickListener(new ItemClickListener());
						registerForContextMenu(lv_rcv);
						
						rcvAdapter.setAbsListView(lv_rcv);
						lv_rcv.setAdapter(rcvAdapter);
						rcvAdapter.notifyDataSetChanged();
					}
				} else {
					if( lv_send == null)
					{
						lv_send = (ListView) sendedView.findViewById(R.id.lv_notices_show);
						lv_send.setOnItemClickListener(new ItemClickListener());
						registerForContextMenu(lv_send);
						
					}
					sendAdapter.setAbsListView(lv_send);
					lv_send.setAdapter(sendAdapter);
					sendAdapter.notifyDataSetChanged();
				}
				L.e("spent time = %s", String.valueOf(System.currentTimeMillis()- startTime));
			}
		});
	}

	/**
	 * The lists are created here, before any view or callback exists, so the presenter, the
	 * adapters and the remote listener find non-null lists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		childViews = new ArrayList<View>();
		sends = new ArrayList<NoticeModel>();
		receives = new ArrayList<NoticeModel>();
		offices = new ArrayList<NoticeModel>();
		presenter = new NoticeFragmentIP(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notice_fragment_new, container, false);
	}

	/**
	 * Starts the data task and posts the pager setup, after looking up the pager, indicator and
	 * create button in the inflated layout.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.i("onActivityCreated is running.........");
		super.onActivityCreated(savedInstanceState);
		viewPager = (ViewPager) getView().findViewById(R.id.viewpager_notice);
		indicator = (TitlePageIndicator) getView().findViewById(R.id.indicator);
		sendButton = (Button) getView().findViewById(R.id.btn_create_notice);
		// The presenter gets the context before the queued task can reach presenter.initData.
		presenter.setCxt(context);
		addThread(handler_initdata);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				InitViewPager();
			}
		});
		
	}
	/**
	 * Only attached when the user may send notices; the new-notice screen gets the user's own
	 * account id under the extra key myContact.
	 */
	private void buttonListener() {
		sendButton.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 消息创建
					Intent intent = new Intent(context,NotificationNew.class);
					intent.putExtra("myContact", AccountManager.getInstance().getSelfJID());
					startActivity(intent);
				}
			});
	}

	// 初始化viewPager
	private void InitViewPager() {
		// Rebuilds the page set from scratch on each call: three fresh pages from one layout, the
		// sent page added only with authority. For example a stored flag of "1" gives three pages
		// and the canSend titles; anything else, including null, gives two pages and hides the
		// button.
		String hasSendNotice = SharePreferenceParamsManager.getInstance()
				.getSendNoticeRoot();
		if ("1".equals(hasSendNotice)) {
			hasSendNoticeAuthority = true;
		} else {
			hasSendNoticeAuthority = false;
		}
		// Clearing the cached list views makes showView look them up again inside the newly
		// inflated pages.
		childViews.clear();
		lv_office = null;
		lv_rcv = null;
		lv_send = null;
		LayoutInflater inflater = context.getLayoutInflater();
		sendedView = inflater.inflate(R.layout.notice_fragment_childpage, null);
		receivedView = inflater.inflate(R.layout.notice_fragment_childpage,
				null);
		office_View = inflater.inflate(R.layout.notice_fragment_childpage,null);
		childViews.add(office_View);
		childViews.add(receivedView);
		if (hasSendNoticeAuthority) {
			// 可以发通知的老师或者园长
			childViews.add(sendedView);
			buttonListener();
			noticeTitles = getResources().getStringArray(
					R.array.notice_titles_canSend);
		} else {
			sendButton.setVisibility(View.GONE);
			noticeTitles = getResources().getStringArray(
					R.array.notice_titles_cannotSend);
		}
		if( viewPagerAdapter == null)
			viewPagerAdapter = new MyViewPagerAdapter(noticeTitles);
		if( pageChangeListener == null)
			pageChangeListener = new MyOnPageChangeListener();
		// The offscreen limit equals the page count, so every page stays attached and its list
		// keeps its adapter while swiping.
		viewPager.setOffscreenPageLimit(childViews.size());
		viewPager.setAdapter(viewPagerAdapter);
		indicator.setTextColor(getResources().getColor(R.color.purse));
		indicator.setSelectedColor(getResources().getColor(R.color.purse));
		indicator.setFooterColor(getResources().getColor(R.color.purse));
		// The indicator takes the pager's page-change callback for itself, so the fragment's
		// listener is given to the indicator, which passes the events on.
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(pageChangeListener);
		indicator.notifyDataSetChanged();
	}

	/**
	 * rcvAdapter is checked alone because handlerMessage creates all three adapters together.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Before handlerMessage has made the adapters, it registers the listener itself.
			if (rcvAdapter != null) {
				noticeManager.addListener(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// fragment， pause
	@Override
	public void onPause() {
		// Removing the listener stops remote callbacks from posting list changes while the
		// fragment is paused; a failure, such as a null manager before initData ran, is only
		// printed.
		super.onPause();
		try {
			L.i("onPause is running..............");
			noticeManager.removeListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every list view registered in showView gets the same two entries; which list they act on is
	 * decided later from the pager's current item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, menu_delete_one, 0, getString(R.string.notice_delete_one));
		menu.add(0, menu_delete_all, 0, getString(R.string.notice_delete_all));
	}
	/**
	 * Both entries work on the list of the current page, delete from the database before removing
	 * from memory, then refresh the adapter and the count in the page title.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case menu_delete_one:
		{
			// info.position indexes the page's list directly, because MyAdapter maps positions
			// straight onto its list.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			int posNum = info.position;
			NoticeModel n = null;

			//办公小鹰的删除
			if(viewPager.getCurrentItem()==0)
			{
				NoticeModelOffice n1 = (NoticeModelOffice)offices.get(posNum);
				officeDB.delete(n1.getId());
				offices.remove(posNum);
				officeAdapter.notifyDataSetChanged();
				indicator.notifyDataSetChanged();
			}
			else if( viewPager.getCurrentItem() == 1 ){
				//如果当前是收件箱，则判断该条信息有没有回复
				n = receives.get(posNum);
				// A received notice whose own status is the empty string is kept and a toast
				// shown; any other status deletes it by id.
				if(  "".equals( n.getSelfRRStatus() ) ){
					Toast.makeText(context, R.string.notice_delete_error_receive, Toast.LENGTH_LONG).show();
				}else
				{
					noticeDB.deleteAllByIds(n.getId());
					receives.remove(posNum);
					rcvAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}
			}
			else{
				//如果当前是发件箱，则判断该条信息有没有回复
				n = sends.get(posNum);
				// A sent notice is deleted, together with its status rows, only once it has at
				// least one reply; with zero replies a toast is shown instead.
				if(  n.getReplyCount() > 0 ){
					noticeDB.deleteAllByIds(n.getId());
					noticeStatusDB.delete(n.getId());
					sends.remove(posNum);
					sendAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}else{
					Toast.makeText(context, R.string.notice_delete_error_send, Toast.LENGTH_LONG).show();
				}
			}
		}
			break;
		case menu_delete_all:
		{
			// tampShowDg holds one display line per candidate at the same index, which is how
			// dialog rows map back to notices.
			allWaitDel = new ArrayList<NoticeModel>();
			tampShowDg = new ArrayList<String>();
			allCheckeds = new ArrayList<NoticeModel>();
			
			if(viewPager.getCurrentItem()==0)
			{
				// Every office notice is a candidate, shown as its title and sender on two lines.
				allWaitDel.addAll(offices);
				if (allWaitDel.size() > 0) {
					for (NoticeModel n : allWaitDel) {
						NoticeModelOffice office = (NoticeModelOffice)n;
						tampShowDg.add(office.title +"\n" +office.getFromNickName());
						
					}
				}
			}
			else if( viewPager.getCurrentItem() == 1 ){
				// Received candidates are those whose own reply value is not the empty string;
				// each is shown as body and sender.
				for (NoticeModel n : receives) {
					if( !"".equals(n.getSelfReplyYNE())){
						allWaitDel.add(n);
					}
				}
				if (allWaitDel.size() > 0) {
					for (NoticeModel n : allWaitDel) {
						tampShowDg.add(n.getBody() + "\n" + n.getFromNickName());
					}
				}
			}else if( viewPager.getCurrentItem() == 2 ){
				for (NoticeModel n : sends) {
					// Sent candidates are those with at least one reply, the same rule as the
					// single delete.
					if(n.getReplyCount() > 0){
						allWaitDel.add(n);
					}
				}
				if (allWaitDel.size() > 0) {
					for (NoticeModel n : allWaitDel) {
						tampShowDg.add(n.getBody() + "\n" + n.getFromNickName());
					}
				}
			}
			
			// With no candidate no dialog is built; a toast explains and the method returns early.
			if (allWaitDel.size() == 0) {
				Toast.makeText(context, getResources().getString(R.string.notice_has_nochoosed), Toast.LENGTH_LONG).show();
				return super.onContextItemSelected(item);
			}
			String[] items = tampShowDg.toArray(new String[tampShowDg.size()]);
			// All rows start unticked, so the empty allCheckeds matches the dialog's initial
			// state.
			final boolean[] itemChoosedStatus = new boolean[items.length];
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getString(R.string.notice_delete_title));
			builder.setMultiChoiceItems(items, itemChoosedStatus,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton, boolean isChecked) {
							// whichButton is the tapped row index into items and so into
							// allWaitDel; unticking removes that same notice by equals.
							if (isChecked) {
								allCheckeds.add(allWaitDel.get(whichButton));
							} else {
								NoticeModel n = allWaitDel.get(whichButton);
								allCheckeds.remove(n);
							}
						}
	
					});
			builder.setPositiveButton(getResources().getString(R.string.OkButton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Ids are joined with commas for one bulk delete, e.g. ids 7 and 9 give "7,9"
					// once the trailing comma is removed; the size check ensures there is a comma
					// to remove.
					if(allCheckeds.size()!=0)
					{
						StringBuffer suff = new StringBuffer();
						for(NoticeModel n : allCheckeds){
							suff.append(n.getId()).append(",");
						}
						suff.deleteCharAt(suff.length()-1);
						// The page is read again when OK is tapped, so the branch follows the page
						// shown at that moment.
						if(viewPager.getCurrentItem()==0){
							officeDB.delete(suff.toString());
							offices.removeAll(allCheckeds);
							officeAdapter.notifyDataSetChanged();
							indicator.notifyDataSetChanged();
						}
						else if( viewPager.getCurrentItem() == 1 ){
							noticeDB.deleteAllByIds(suff.toString());
							receives.removeAll(allCheckeds);
							rcvAdapter.notifyDataSetChanged();
							indicator.notifyDataSetChanged();
						}else if( viewPager.getCurrentItem() == 2 )
						{
							noticeDB.deleteAllByIds(suff.toString());
							noticeStatusDB.delete(suff.toString());
							sends.removeAll(allCheckeds);
							sendAdapter.notifyDataSetChanged();
							indicator.notifyDataSetChanged();
						}
					}
	                // The dialog state is dropped only on OK; cancel just dismisses, and the next
	                // delete-all builds new lists anyway.
	                allWaitDel.clear();allWaitDel = null;
	                tampShowDg.clear();tampShowDg = null;
	                allCheckeds.clear();allCheckeds = null;
				}
			});
			
			builder.setNegativeButton(getResources().getString(R.string.CancelButton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		default:
		}
		return super.onContextItemSelected(item);
	}

	// 这是回执状态的adapter
	private class MyAdapter extends BaseAdapter {
		/**
		 * One adapter class renders all three pages; each row's type picks its look:
		 * NoticeModelOffice rows first, then getSendORrcv, with 0 for received and any other value
		 * for sent.
		 */
		private Collection<NoticeModel> notices = null;
		private LayoutInflater inflate;

		public MyAdapter(List<NoticeModel> ns) {
			// synchronizedList wraps the given list without copying, so changes made through the
			// fragment's fields show here after notifyDataSetChanged.
			notices = Collections.synchronizedList(ns);
			inflate = context.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return ((List<NoticeModel>) notices).get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when earlier rows are deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;

			// A recycled view without a ViewHolder tag is treated like no view and inflated fresh.
			if (convertView == null || convertView.getTag() == null) {
				vh = new ViewHolder();
				convertView = inflate.inflate(
						R.layout.notice_fragment_childpage_item_new, null);
				vh.tv_notice_content = (TextView) convertView
						.findViewById(R.id.tv_notice_content);// 内容
				vh.tv_notice_isread = (TextView) convertView
						.findViewById(R.id.tv_notice_isread);// 是否已读
				vh.tv_notice_isreplay = (TextView) convertView
						.findViewById(R.id.tv_notice_isreplay);// 是否已回复
				vh.tv_notice_human = (TextView) convertView
						.findViewById(R.id.tv_notice_human);// 人的称呼
				vh.tv_notice_sendtime = (TextView) convertView
						.findViewById(R.id.tv_notice_sendtime);// 时间
				vh.iv_notice_type = (ImageView) convertView.findViewById(R.id.iv_notice_type);//内容类型
				vh.ll_readReply = (LinearLayout) convertView .findViewById(R.id.ll_readReply);
				vh.ll_toCount = (LinearLayout) convertView .findViewById(R.id.ll_toCount);
				vh.tv_toCount = (TextView) convertView.findViewById(R.id.tv_notice_toCount);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			NoticeModel n = ((List<NoticeModel>) notices).get(position);
			// Office row: the count area shows read state, red for an empty isRead value and blue
			// otherwise; the three resource message types get the attachment icon.
			if( n instanceof NoticeModelOffice )
			{
				NoticeModelOffice office = (NoticeModelOffice) n;
				vh.ll_toCount.setVisibility(View.VISIBLE); //office
				vh.ll_readReply.setVisibility(View.GONE);
				Drawable statusDrawable = getResources().getDrawable(R.drawable.notice_sended_icon);
				vh.tv_notice_human.setText(office.nickname);
				vh.tv_notice_human.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
				if("".equals(office.getIsRead()))
				{
					vh.tv_toCount.setText(getString(R.string.message_not_read_label));
					vh.tv_toCount.setTextColor(getResources().getColor(R.color.red));
				}else
				{
					vh.tv_toCount.setText(getString(R.string.message_read_label));
					vh.tv_toCount.setTextColor(getResources().getColor(R.color.blue_sky));
				}
				vh.tv_notice_sendtime.setText(ZHGUtils.getShowTime(office.getCreateTime()));
				if( "RESOURCE".equals(office.msgtype) || "NEED_REPLY_RESOURCE".equals(office.msgtype) || "NEED_REPLY_RESOURCE_VOTE".equals(office.msgtype) )
					vh.iv_notice_type.setImageResource(R.drawable.notice_type_attach);
				else 
					vh.iv_notice_type.setImageResource(R.drawable.notice_type_normar);
				vh.tv_notice_content.setText(office.title);
			}else
			{
				// Received row by own status text: empty shows unread and not replied; a number
				// below 4 shows read and not replied; "4" shows read with the reply text from
				// getYNELSE; "5" shows read and not replied.
				if( n.getSendORrcv() == 0)
				{
					vh.ll_toCount.setVisibility(View.GONE);
					vh.ll_readReply.setVisibility(View.VISIBLE);
					Drawable statusDrawable = getResources().getDrawable(
							R.drawable.notice_recieved_icon);
					vh.tv_notice_human.setText(n.getFromNickName());
					vh.tv_notice_human.setCompoundDrawablesWithIntrinsicBounds(
							statusDrawable, null, null, null);
					if ("".equals(n.getSelfRRStatus())) {
						vh.tv_notice_isread.setText(context.getString(R.string.message_not_read_label));
						vh.tv_notice_isread.setTextColor(getResources().getColor(R.color.red));
						vh.tv_notice_isreplay.setText(getString(R.string.not_reply));
						vh.tv_notice_isreplay.setTextColor(getResources().getColor(R.color.red));
					} else {
						if(Integer.parseInt(n.getSelfRRStatus()) < 4)
						{
							vh.tv_notice_isread.setText(context.getString(R.string.message_read_label));
							vh.tv_notice_isread.setTextColor(getResources().getColor(R.color.blue_sky));
							vh.tv_notice_isreplay.setText(getString(R.string.not_reply));
							vh.tv_notice_isreplay.setTextColor(getResources().getColor(R.color.red));
						}
						else if( "4".equals(n.getSelfRRStatus()) ){
							vh.tv_notice_isread.setText(context.getString(R.string.message_read_label));
							vh.tv_notice_isread.setTextColor(getResources().getColor(R.color.blue_sky));
							vh.tv_notice_isreplay.setText(getYNELSE(n.getSelfReplyYNE()));
							vh.tv_notice_isreplay.setTextColor(getResources().getColor(R.color.blue_sky));
						} 
						else if( "5".equals(n.getSelfRRStatus()) )
						{
							vh.tv_notice_isread.setText(context.getString(R.string.message_read_label));
							vh.tv_notice_isread.setTextColor(getResources().getColor(R.color.blue_sky));
							vh.tv_notice_isreplay.setText(getString(R.string.not_reply));
							vh.tv_notice_isreplay.setTextColor(getResources().getColor(R.color.red));
						}
					}
				}else 
				{
					// Sent row: the count area shows replies over receivers, e.g. 3 replies from
					// 10 receivers gives "3/10".
					vh.ll_toCount.setVisibility(View.VISIBLE);
					vh.ll_readReply.setVisibility(View.GONE);
					Drawable statusDrawable = getResources().getDrawable(
							R.drawable.notice_sended_icon);
					vh.tv_notice_human.setText(n.getToName());
					vh.tv_notice_human.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
					vh.tv_toCount.setText(n.getReplyCount() + "/" +  n.getRcvCount());
				}
				vh.tv_notice_sendtime.setText(
						ZHGUtils.getShowTime(n.getCreateTime()));
					// Icon by MIME type; both spellings of the video type pick the video icon, and
					// unknown or null types fall back to the plain icon.
					String smsTypeTemp = n.getMimeType();
					if ("MSG_MIME_VOICE".equals(smsTypeTemp)) {
						vh.iv_notice_type.setImageResource(R.drawable.notice_type_voice);
					} else if ("MSG_MIME_VEDEO".equals(smsTypeTemp) || "MSG_MIME_VIDEO".equals(smsTypeTemp)) {
						vh.iv_notice_type.setImageResource(R.drawable.notice_type_video);
					} else if ("MSG_MIME_IMAGE".equals(smsTypeTemp)) {
						vh.iv_notice_type.setImageResource(R.drawable.notice_type_image);
					} else
						vh.iv_notice_type.setImageResource(R.drawable.notice_type_normar);
				vh.tv_notice_content.setText(n.getBody());
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_notice_isread;
			TextView tv_notice_isreplay;
			TextView tv_notice_human;
			TextView tv_notice_sendtime;
			TextView tv_notice_content;
			TextView tv_toCount;
			LinearLayout ll_toCount;
			ImageView iv_notice_type;
			LinearLayout ll_readReply;
		}
		
		/**
		 * "0" maps to the yes text, "1" to the no text, and any other value, null included, to the
		 * third text.
		 */
		private String getYNELSE(String noticeContent)
		{	
			return "0".equals(noticeContent)? getString(R.string.notice_reply_yes) : "1".equals(noticeContent)? getString(R.string.notice_reply_no) : getString(R.string.notice_reply_else);
		}

		private String getOfficeType(String mimeType)
		{
			if( "NORMAL".equals(mimeType) )
			{
				
			}else if( !"NORMAL".equals(mimeType) )
			{
				
			}
			return null;
		}
	}

	// viewpager的adapter
	public class MyViewPagerAdapter extends PagerAdapter {

		/**
		 * Page count and order come from childViews, so they follow whatever InitViewPager last
		 * built.
		 */
		private String[] titles;

		public MyViewPagerAdapter(String[] titles) {
			this.titles = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((childViews.get(position)));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			L.i("instantiateItem........position=%d", position);
			container.addView(childViews.get(position));
			return childViews.get(position);
		}

		@Override
		public int getCount() {
			return childViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/*
		 * Return POSITION_NONE if the item is no longer present in the adapter.
		 * 重载此方法是为了实现notifyDataSetChanged功能有效
		 */
		@Override
		public int getItemPosition(Object object) {

			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			L.i("PagerAdapter notifyDataSetChanged.........");
		}

		/**
		 * Appends the size of the matching list, e.g. page 1 with 5 received notices gives the
		 * second title plus "(5)"; the modulo keeps the index inside titles.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			int count = 0;
			switch(position)
			{
			case 0: count = offices.size(); break;
			case 1: count = receives.size(); break;
			case 2: count = sends.size(); break;
			}
			String subfix = "(" + count + ")";
			return titles[position % titles.length] + subfix;
		}
	}

	// 打开listview的各项事件
	private class ItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Page 0 opens office details: msgtype NORMAL opens the card screen, other types the
			// office detail screen.
			if( viewPager.getCurrentItem() != 0 )
			{
				NoticeModel notice = (NoticeModel) parent.getItemAtPosition(position);
				Intent intent = null;
				// The int is turned into a string before comparing, so this matches exactly when
				// getSendORrcv returns 0, opening the received details; other values open the sent
				// details.
				if ("0".equals(""+notice.getSendORrcv())) {
					intent = AC_RCVDetails.createIntent(context, notice.getId());
				} else {
					intent = AC_SendDetails.createIntent(context,notice.getId());
				}
				startActivity(intent);
			}else 
			{
				NoticeModelOffice office = (NoticeModelOffice)parent.getItemAtPosition(position);
				if(office.msgtype.equals("NORMAL"))
					context.startActivity(CardNoticeDetail.createIntent(context, office.getId()));
				else context.startActivity(OfficeNoticeDetail.createIntent(context, office
						.getId()));
			}
		}
	}

	/**
	 * Only page selection matters here: it binds the newly shown page's list once adapters exist;
	 * before that, handlerMessage does the first binding.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			L.i("onPageSelected...........position=%d", position);
			if( rcvAdapter != null )
			{
				showView();
			}
		}
	}

	/**
	 * A single callback object, so removeListener in onPause refers to the same instance that was
	 * added.
	 */
	private INoticeComingListener listener = new NoticeListener();

	// 用于接收到notice相关消息的响应
	private class NoticeListener extends INoticeComingListener.Stub {

		/**
		 * Callbacks arrive from the remote side on a binder thread, so each posts its change to
		 * mHandler and the lists and adapters are only touched inside the posted runnables.
		 */
		@Override
		public void comingClientNewNotice(final NoticeModel notice)
				throws RemoteException {
			// 新来了一条消息
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Newest first: a new received notice goes to index 0 of the list the received
					// adapter wraps.
					receives.add(0, notice);
					rcvAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void noticeIsReaded(final String noticeID) throws RemoteException {
			// 收到新的阅读回执
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only the first sent notice with a matching id is counted; an unknown id
					// changes nothing, but the views still refresh.
					for (NoticeModel n : sends) {
						if (n.getId().equals(noticeID)) {
							int readCount = n.getReadCount();
							n.setReadCount(++readCount);
							break;
						}
					}
					sendAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void noticeISReplyed(final String noticeID) throws RemoteException {
			// 收到别人的回复回执
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A reply raises replyCount, which both the sent row's replies-over-receivers
					// text and the delete rules read.
					for (NoticeModel n : sends) {
						if (n.getId().equals(noticeID)) {
							int replyCount = n.getReplyCount();
							n.setReplyCount(++replyCount);
							break;
						}
					}
					sendAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public void comingOfficeNew(final NoticeModel notice)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// New office notices likewise go to the top of the office page.
					offices.add(0, notice);
					officeAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}
			});
		}

	}
}
