/*
 * Pages a sticker set supplied by setGifs into five-column grids of up to ten 60dp thumbnails,
 * decoding each thumbnail from the app's assets. Clicking a thumbnail goes to the listener passed
 * in, with the StickerModel as the view tag; a long press opens a popup holding a WebView that
 * shows the full sticker file, and a touch listener installed at that moment dismisses the popup
 * when the finger lifts or the gesture is cancelled or leaves it. setGifs must run before pages
 * are instantiated, since instantiateItem and the cell views read gifs; until then getCount
 * reports zero pages.
 */
package com.obtelor.android.project.readKids.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.gif.StickerModel;
import com.obtelor.android.project.readKids.model.gif.StickerModelManager;
import com.obtelor.android.project.readKids.model.gif.StickersManager;
import com.obtelor.android.project.readKids.utils.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Pager adapter showing sticker pages.
 * 
 */
public class ObtelorPagerAdapter extends PagerAdapter {
	private Context context;
	private View.OnClickListener buttonListener;
	private StickerModelManager gifs;
	private static final int COUNT_PER_PAGE = 10;
	private int allStickersCount;
	private int maxPage;
	private AssetManager assetManager;

	public ObtelorPagerAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.buttonListener = listener;
		assetManager = context.getAssets();
	}

	/**
	 * Caches the sticker count once; if the manager's list changes afterwards, call this again so
	 * page counts and slice bounds follow.
	 */
	public void setGifs(StickerModelManager gifs) {
		this.gifs = gifs;
		allStickersCount = gifs.getStickers().size();
	}

	@Override
	public int getCount() {
		if (gifs == null || allStickersCount == 0)
			return 0;
		// Ceiling division: 23 stickers give 23/10 = 2 remainder 3, so 3 pages; 10 give exactly 1;
		// 4 give 1.
		if (allStickersCount / COUNT_PER_PAGE == 0)
			maxPage = 1;
		else if (allStickersCount % COUNT_PER_PAGE == 0)
			maxPage = allStickersCount / COUNT_PER_PAGE;
		else
			maxPage = allStickersCount / COUNT_PER_PAGE + 1;

		return maxPage;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private class AppsAdapter extends BaseAdapter {
		private List<StickerModel> stickerModels;

		public AppsAdapter(List<StickerModel> mStickerModels) {
			this.stickerModels = mStickerModels;
		}

		public final int getCount() {
			return stickerModels.size();
		}

		/**
		 * Returns the position itself rather than a sticker; the model is reached through the view
		 * tag instead.
		 */
		public final Object getItem(int i) {
			return i;
		}

		public final long getItemId(int i) {
			return i;
		}

		public View getView(final int i, View view, ViewGroup viewgroup) {
			final StickerModel stickModel = stickerModels.get(i);
			ImageView ivParent;
			if (view == null) {
				ivParent = new ImageView(context);
				ivParent.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ivParent.setLayoutParams(new AbsListView.LayoutParams(ImageUtil.dip2px(60), ImageUtil
						.dip2px(60)));
				ivParent.setBackgroundResource(R.drawable.emoji_selector);
			} else
				ivParent = (ImageView) view;

			final ImageView ivParent2 = ivParent;
			Bitmap bitmap = null;
			// The thumbnail asset path is the sticker root, the set's directory, then the
			// thumbnail file name; on an IOException the trace is printed and the image is left
			// unchanged.
			String assertPath = StickersManager.ASSERT_STICKERS_ROOT + gifs.getStickerDir() + "/"
					+ stickModel.getThumbFileName();
			InputStream inputStream;
			try {
				inputStream = assetManager.open(assertPath);
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				ivParent.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Stamps the set's directory onto the model before tagging it, so the click listener
			// receives a model that knows which directory it belongs to.
			stickModel.setParentDir(gifs.getStickerDir());
			ivParent.setTag(stickModel);
			ivParent.setOnClickListener(buttonListener);
			// ivParent2 is a final copy so the anonymous listener can capture the cell view.
			ivParent.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showPopupWindow(ivParent2, gifs.getStickerDir() + "/" + stickModel.getFileName(),
									stickModel.getWidth(), stickModel.getHeight());
					return false;
				}
			});
			return ivParent;
		}

		public void showPopupWindow(ImageView ivParent, String stickerPath, int stickerWidth,
				int stickerHeight) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.sticker_popup_window, null);
			WebView wv_sticker_show = (WebView) layout.findViewById(R.id.wv_sticker_show);

			// A zero color is fully transparent, so only the sticker image shows over the
			// transparent popup background.
			wv_sticker_show.setBackgroundColor(0);
			String stickerUrl = StickersManager.ASSERT_FILE_PROTOCOL + stickerPath;
			wv_sticker_show.setLayoutParams(new LinearLayout.LayoutParams(stickerWidth, stickerHeight));
			// The image is stretched to fill the WebView, which is sized to the sticker's own
			// width and height.
			String data = "<HTML>" + "<IMG src=\"" + stickerUrl + "\""
					+ "width=100% height=100% />";
			wv_sticker_show.loadDataWithBaseURL(stickerUrl, data, "text/html", "utf-8", null);

			final PopupWindow popupWindow = new PopupWindow(context);
			ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.transparent));
			popupWindow.setBackgroundDrawable(colorDrawable);
			// The popup is 30% larger than the sticker on each side, truncated: a 100 by 80
			// sticker gives a 130 by 104 popup.
			popupWindow.setWidth((int) (stickerWidth * 1.3));
			popupWindow.setHeight((int) (stickerHeight * 1.3));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(layout);
			popupWindow.showAsDropDown(ivParent, 0, 0);
			// dismiss the popup once the finger leaves the sticker
			ivParent.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Each long press replaces the cell's touch listener; returning false lets the
					// view keep handling the touch itself.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						L.d("MotionEvent.ACTION_DOWN");
						break;
					}
					case MotionEvent.ACTION_UP: {
						L.w("MotionEvent.ACTION_UP");
						popupWindow.dismiss();
						break;
					}

					case MotionEvent.ACTION_MOVE: {
						L.i("MotionEvent.ACTION_MOVE");
						break;
					}
					case MotionEvent.ACTION_CANCEL: {
						L.v("MotionEvent.ACTION_CANCEL");
						popupWindow.dismiss();
						break;
					}
					case MotionEvent.ACTION_OUTSIDE: {
						L.i("MotionEvent.ACTION_OUTSIDE");
						popupWindow.dismiss();
						break;
					}
					default:
						L.d("MotionEvent.ACTION_OUTSIDE %d", event.getAction());
						break;
					}

					return false;
				}
			});
		}
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		GridView grid = new GridView(context);
		grid.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.MATCH_PARENT));
		grid.setPadding(ImageUtil.dip2px(6), ImageUtil.dip2px(6),
				ImageUtil.dip2px(6), ImageUtil.dip2px(6));
		grid.setVerticalSpacing(ImageUtil.dip2px(12));
		grid.setHorizontalSpacing(ImageUtil.dip2px(12));

		grid.setNumColumns(5);
		grid.setColumnWidth(ImageUtil.dip2px(60));
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setGravity(Gravity.CENTER);
		// Slice of the sticker list for this page, clamped at the end: with 23 stickers, page 2
		// spans indices 20 to 22 (end 23); subList is a view of the manager's list, not a copy.
		int start = position * COUNT_PER_PAGE;
		int end = (position + 1) * COUNT_PER_PAGE;
		if (end > allStickersCount)
			end = allStickersCount;

		grid.setAdapter(new AppsAdapter(gifs.getStickers().subList(start, end)));
		((ViewPager) collection).addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
}
