/*
 * Shows a two-tab feed of trends and boards in a ViewPager, each tab an XListView with
 * pull-to-refresh and load-more. initData takes an ITrendsManager, copies its trends and board
 * lists into local lists and refreshes the adapters. Refresh and load-more start a TrendsTask,
 * which asks the manager to fetch in the background and then re-reads the lists on the UI thread.
 * The field tabPosition, updated by the header buttons and by page changes, decides which list a
 * refresh, load-more or item click acts on. When Constant.IS_WITH_BOARD is false, only the trends
 * page exists and the header becomes a plain title.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.BoardData;
import com.obtelor.android.project.readKids.bll.TrendsData;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.service.aidl.ITrendsManager;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.ui.BoardsDetail;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.TrendsDetail;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TrendsFragment extends SuperFragment implements
		XListView.IXListViewListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	private TextView tv_trends;
	private TextView tv_boards;
	private ITrendsManager boardManager;
	private XListView trendsListView;
	private XListView boardsListView;
	private TrendsAdapter dynamicAdapter;
	/**
	 * Load-more stays on only when at least this many trends are loaded: with 3 items it is turned
	 * off, with 5 or more it is turned on.
	 */
	public static final int MAX_COUNT = 5;
	private BoardAdapter boardAdapter;
	private DisplayImageOptions options;
	private List<TrendsData> mTrendsDatas = new ArrayList<TrendsData>();
	private List<BoardData> mBoardList = new ArrayList<BoardData>();
	private ViewPager viewPager;
	private int tabPosition = 0;
	/**
	 * Pages of the ViewPager, indexed by tab position: 0 holds the trends list and 1, when
	 * present, the boards list.
	 */
	private List<View> pullToRefreshListViews = new ArrayList<View>();

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The image options show defaultpic for empty, loading and failed images, cache on disc
		// and in memory, decode as RGB_565 and draw with rounded corners sized from resources.
		super.onCreate(savedInstanceState);
		// 初始化显示图片控件
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultpic)
				.showImageOnLoading(R.drawable.defaultpic)
				.showImageOnFail(R.drawable.defaultpic).resetViewBeforeLoading(true)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.cornerRadiusPixels), getResources().getInteger(R.integer.marginPixels))).build();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Inflated without a parent because TabAdapter adds each page to the pager itself.
		View view1 = LayoutInflater.from(context).inflate(
				R.layout.base_listview_pull, null);
		trendsListView = (XListView) view1.findViewById(R.id.base_listview);
		trendsListView.setPullLoadEnable(true);
		dynamicAdapter = new TrendsAdapter();
		trendsListView.setAdapter(dynamicAdapter);
		trendsListView.setXListViewListener(this);
		trendsListView.setOnItemClickListener(this);

		View view2 = LayoutInflater.from(context).inflate(
				R.layout.base_listview_pull, null);
		boardsListView = (XListView) view2.findViewById(R.id.base_listview);
		boardsListView.setPullLoadEnable(true);
		boardAdapter = new BoardAdapter();
		boardsListView.setAdapter(boardAdapter);
		boardsListView.setXListViewListener(this);
		boardsListView.setOnItemClickListener(this);

		// Cleared first so that a second onActivityCreated does not add duplicate pages.
		pullToRefreshListViews.clear();
		pullToRefreshListViews.add(view1);
		// boardsListView and its adapter are built even without boards, so initData and TrendsTask
		// can use them without null checks.
		if (Constant.IS_WITH_BOARD) {
			pullToRefreshListViews.add(view2);
		}

		// The pager adapter is set only after the page list is filled, because its getCount reads
		// that list.
		viewPager = (ViewPager) getView().findViewById(R.id.viewpager_dynamic);
		viewPager.setAdapter(new TabAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dynamic_fragment, container,
				false);
		tv_trends = (TextView) rootView.findViewById(R.id.tv_dynamic_trends);
		tv_boards = (TextView) rootView.findViewById(R.id.tv_dynamic_boards);

		if (Constant.IS_WITH_BOARD) {
			// 点击事件
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// setChoosedButton updates tabPosition and the highlight at once; changing the
					// page also calls onPageSelected, which applies the same highlight again.
					setChoosedButton(v.getId());
					if (v.getId() == R.id.tv_dynamic_trends) {
						viewPager.setCurrentItem(0);
					} else if (v.getId() == R.id.tv_dynamic_boards) {
						viewPager.setCurrentItem(1);
					}
				}
			};
			tv_trends.setOnClickListener(clickListener);
			tv_boards.setOnClickListener(clickListener);
		} else {
			// Without boards, the header is styled as a plain title: no background, black text,
			// size 21sp.
			tv_boards.setVisibility(View.GONE);

			tv_trends.setBackgroundDrawable(null);
			tv_trends.setTextColor(getResources().getColor(R.color.black));
			tv_trends.setTextSize(21);
		}
		return rootView;
	}

	/**
	 * Needs trendsListView and both adapters, so it must run after onActivityCreated. Any
	 * exception, including a remote failure, is printed, and the lists keep whatever state they
	 * had reached.
	 */
	@Override
	public void initData(IXmppFacade xmppFacade) {
		try {
			boardManager = xmppFacade.getTrendsManager();
			mTrendsDatas.clear();
			List<TrendsData> tempDatas = boardManager.getTrendsList();
			if (tempDatas != null) {
				mTrendsDatas.addAll(tempDatas);
			}
			if (mTrendsDatas.size() < MAX_COUNT) {
				trendsListView.setPullLoadEnable(false);
			} else {
				trendsListView.setPullLoadEnable(true);
			}
			dynamicAdapter.notifyDataSetChanged();

			mBoardList.clear();
			mBoardList.addAll(boardManager.getBoardList());
			boardAdapter.notifyDataSetChanged();
			// The board list is always shown in full, so load-more is never enabled for it.
			boardsListView.setPullLoadEnable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the tab index and swaps the highlighted and grey backgrounds of the two labels; any
	 * other id changes nothing.
	 */
	private void setChoosedButton(int buttonId) {

		switch (buttonId) {
		case R.id.tv_dynamic_trends:
			tabPosition = 0;
			tv_trends
					.setBackgroundResource(R.drawable.base_corner_round_purse_left);
			tv_trends.setTextColor(getResources().getColor(R.color.white));
			tv_boards
					.setBackgroundResource(R.drawable.base_corner_round_grey_right);
			tv_boards.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.tv_dynamic_boards:
			tabPosition = 1;
			tv_boards
					.setBackgroundResource(R.drawable.base_corner_round_purse_right);
			tv_boards.setTextColor(getResources().getColor(R.color.white));
			tv_trends
					.setBackgroundResource(R.drawable.base_corner_round_grey_left);
			tv_trends.setTextColor(getResources().getColor(R.color.gray));
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The trailing tab index and true match the Integer type and Boolean refresh flag that
		// TrendsTask reads from its params.
		switch (tabPosition) {
		case 0:
			ZHGUtils.execute(false, new TrendsTask(), 0, true);
			break;
		case 1:
			ZHGUtils.execute(false, new TrendsTask(), 1, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Same as onRefresh, but with the refresh flag false, so TrendsTask sends no unread-clear
		// broadcast.
		switch (tabPosition) {
		case 0:
			ZHGUtils.execute(false, new TrendsTask(), 0, false);
			break;
		case 1:
			ZHGUtils.execute(false, new TrendsTask(), 1, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// A swipe also updates tabPosition and the header, so button taps and swipes stay in sync.
		tabPosition = position;
		if (tabPosition == 0) {
			dynamicAdapter.notifyDataSetChanged();
		}
		if (tabPosition == 1) {
			boardAdapter.notifyDataSetChanged();
		}
		setChoosedButton(tabPosition == 0 ? R.id.tv_dynamic_trends
				: R.id.tv_dynamic_boards);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion,
			long id) {
		Intent intent = new Intent();
		// The clicked item itself is put under the "PATH" extra; tabPosition decides whether it is
		// read as TrendsData or BoardData.
		if (tabPosition == 0) {
			TrendsData data = (TrendsData) adapterView.getItemAtPosition(postion);
			intent.putExtra("PATH", data);
			intent.setClass(context, TrendsDetail.class);
			startActivity(intent);
		} else if (tabPosition == 1) {
			BoardData boardData = (BoardData) adapterView
					.getItemAtPosition(postion);
			intent.putExtra("PATH", boardData);
			intent.setClass(context, BoardsDetail.class);
			startActivity(intent);
		}
	}

	private static class ViewHolder {
		TextView title;
		ImageView imageview;
	}

	private static class ViewHolder2 {
		TextView title;
		TextView content;
		ImageView imageView;
		TextView time;
	}

	/**
	 * Reuses row views through ViewHolder2 stored as the view tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	private class TrendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTrendsDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mTrendsDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder2 = null;
			if (convertView == null) {
				viewHolder2 = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dynamic_list_item, null);
				viewHolder2.imageView = (ImageView) convertView
						.findViewById(R.id.avatar);
				viewHolder2.title = (TextView) convertView
						.findViewById(R.id.base_listview_item_line_one);
				viewHolder2.title.getPaint().setFakeBoldText(true);
				viewHolder2.content = (TextView) convertView
						.findViewById(R.id.base_listview_item_line_two);
				viewHolder2.time = (TextView) convertView
						.findViewById(R.id.base_listview_item__time);
				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
			// The time label is built from the item's datetime in milliseconds, and the content
			// text is trimmed before it is shown.
			TrendsData trendsData = mTrendsDatas.get(position);
			imageLoader.displayImage(trendsData.getIcon(),
					viewHolder2.imageView, options);

			viewHolder2.title.setText(trendsData.getTitle());

			// 计算相差时间
			String showTime = ZHGUtils.getShortShowTime(trendsData
					.getDatetime().getTime());
			viewHolder2.time.setText(showTime);
			viewHolder2.content.setText(trendsData.getContent().trim());
			return convertView;
		}
	}

	/**
	 * Board rows show only an icon and a title, with views reused through ViewHolder.
	 */
	private class BoardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBoardList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBoardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.base_listview_item_arrows, null);
				vh.imageview = (ImageView) convertView
						.findViewById(R.id.avatar);
				vh.title = (TextView) convertView
						.findViewById(R.id.base_listview_item_line_one);
				vh.title.getPaint().setFakeBoldText(true);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			BoardData boardData = mBoardList.get(position);

			imageLoader.displayImage(boardData.getIcon(), vh.imageview, options);

			vh.title.setText(boardData.getTitle());
			return convertView;
		}
	}

	/**
	 * Each page object is the view itself, so isViewFromObject compares identity.
	 */
	private class TabAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pullToRefreshListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pullToRefreshListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pullToRefreshListViews.get(position), 0);
			return pullToRefreshListViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged on the pager rebuild all pages.
			return POSITION_NONE;
		}

	}

	/**
	 * doInBackground only asks the manager to fetch; the local lists are changed in onPostExecute
	 * so that the adapters' data is touched only on the UI thread. type and isRefresh are stored
	 * in fields so that onPostExecute can read them.
	 */
	public class TrendsTask extends AsyncTask<Object, Void, Void> {

		private int type;
		private boolean isRefresh;

		@Override
		protected Void doInBackground(Object... params) {
			type = (Integer) params[0];
			isRefresh = (Boolean) params[1];
			try {
				// A failed fetch is only printed; onPostExecute still re-reads the manager's lists
				// and stops the refresh and load-more indicators.
				boardManager.getMoreBoard(type, isRefresh);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (type == 0) {
					mTrendsDatas.clear();
					List<TrendsData> tempDatas = boardManager.getTrendsList();
					// A null trends list counts as empty, as in initData.
					if (tempDatas != null) {
						mTrendsDatas.addAll(tempDatas);
					}
					trendsListView.stopRefresh();
					trendsListView.stopLoadMore();

					// Same threshold as initData: fewer than MAX_COUNT trends turns load-more off.
					if (mTrendsDatas.size() < MAX_COUNT) {
						trendsListView.setPullLoadEnable(false);
					} else {
						trendsListView.setPullLoadEnable(true);
					}

					dynamicAdapter.notifyDataSetChanged();
				}
				if (type == 1) {
					mBoardList.clear();
					mBoardList.addAll(boardManager.getBoardList());
					boardsListView.stopRefresh();
					boardsListView.stopLoadMore();
					boardAdapter.notifyDataSetChanged();
				}
				// 通知主界面更新未阅读公告
				if (isRefresh) {
					// Sent after a refresh of either tab, never after load-more.
					Intent it = new Intent(ContactList.AC_BOARDS_TAGCLEAR);
					context.sendBroadcast(it);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
