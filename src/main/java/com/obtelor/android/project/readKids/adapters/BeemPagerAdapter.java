/*
 * Splits a string-array resource of emoji drawable names into pages of 23 and shows each page as
 * an eight-column grid of 35dp image cells, with a backspace button in the 24th cell. Each page's
 * grid is built in instantiateItem from a slice of the full list, and every cell gets the same
 * click listener, which can tell emojis from backspace by the view tag (Constant.EMOJI plus the
 * name, or Constant.BACKSPACE).
 */
package com.obtelor.android.project.readKids.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Beem Emoji Adapter for EmojiPage Show.
 * 
 */
public class BeemPagerAdapter extends PagerAdapter {
	private Context context;
	private View.OnClickListener buttonListener;
	private List<String> list;
	private int maxPage;
	private List<String> emojiPageList;

	/**
	 * For emoji page adapter , every page show 23 emojis and a backspace button
	 * .
	 */
	public static final int COUNT_PER_PAGE = 23;

	public BeemPagerAdapter(Context context, View.OnClickListener listener, int emojiArrayId) {
		this.context = context;
		this.buttonListener = listener;
		list = Arrays.asList(context.getResources().getStringArray(emojiArrayId));

		// Ceiling division with at least one page: 50 names give 50/23 = 2 remainder 4, so 3
		// pages; 10 names, or none, give 1 page.
		if (list.size() / COUNT_PER_PAGE == 0)
			maxPage = 1;
		else if (list.size() % COUNT_PER_PAGE == 0)
			maxPage = list.size() / COUNT_PER_PAGE;
		else
			maxPage = list.size() / COUNT_PER_PAGE + 1;
	}

	@Override
	public int getCount() {
		return maxPage;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private class EmojiAdapter extends BaseAdapter {
		List<String> list;

		public EmojiAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Always 24 cells, 23 emoji slots plus backspace, regardless of how many emojis this
			// page holds.
			return 24;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new AbsListView.LayoutParams(ImageUtil.dip2px(35), ImageUtil
						.dip2px(35)));
				imageView.setBackgroundResource(R.drawable.emoji_selector);
			} else
				imageView = (ImageView) convertView;
			// The drawable is looked up by the emoji name at runtime; on a short last page,
			// positions from list.size() up to 22 get no image or tag set here.
			if (position < list.size()) {
				imageView.setImageResource(context.getResources().getIdentifier(list.get(position),
						"drawable", context.getPackageName()));
				imageView.setTag(Constant.EMOJI + list.get(position));
			} else if (position == COUNT_PER_PAGE) {
				imageView.setBackgroundResource(R.drawable.backspace_btn_seletor);
				imageView.setTag(Constant.BACKSPACE);
			}
			imageView.setOnClickListener(buttonListener);
			return imageView;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Rebuilt for each page and handed to that page's grid adapter, so the field only ever
		// refers to the most recently created page.
		emojiPageList = new ArrayList<String>();
		GridView grid = new GridView(context);
		grid.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.MATCH_PARENT));
		grid.setPadding(ImageUtil.dip2px(6), ImageUtil.dip2px(6),
				ImageUtil.dip2px(6), ImageUtil.dip2px(6));
		grid.setNumColumns(8);
		grid.setVerticalSpacing(ImageUtil.dip2px(12));
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setGravity(Gravity.CENTER);

		// Slice bounds for this page, clamped to the list end: with 50 names, page 2 covers
		// indices 46 to 49.
		int startIndex = position * COUNT_PER_PAGE;
		int endIndex = (position + 1) * COUNT_PER_PAGE;
		if (endIndex >= list.size()) {
			endIndex = list.size();
		}
		for (int i = startIndex; i < endIndex; ++i) {
			emojiPageList.add(list.get(i));
		}
		grid.setAdapter(new EmojiAdapter(emojiPageList));

		((ViewPager) container).addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
