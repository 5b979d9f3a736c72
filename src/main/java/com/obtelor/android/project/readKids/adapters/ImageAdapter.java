/*
 * Adapter for the chat's attach grid. It pairs a fixed icon list with the names from the
 * chat_attach_items string array by position, and each cell is a centred TextView with its icon
 * drawn above the label.
 */
package com.obtelor.android.project.readKids.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.utils.ImageUtil;

/**
 * The chat's attach grid, in the order AC_Chat acts on the positions: camera photo, camera video,
 * gallery image, gallery video, voice, location. Each cell is an icon over its name.
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Its length, six, sets getCount, so the string array needs at least six entries or getView
	 * and getItem throw ArrayIndexOutOfBoundsException.
	 */
	private static final int[] ICONS = { R.drawable.notice_type_image, R.drawable.notice_type_video,
			R.drawable.notice_type_image, R.drawable.notice_type_video, R.drawable.notice_type_voice,
			R.drawable.location_pin };
	private final Context context;
	private final String[] names;

	public ImageAdapter(Context context) {
		this.context = context;
		names = context.getResources().getStringArray(R.array.chat_attach_items);
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label, not the icon; the item id is simply the position.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is assumed to be a TextView, which holds because this adapter only ever
		// creates TextViews. Every property is set again on reuse.
		TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, ImageUtil.dip2px(8), 0, ImageUtil.dip2px(8));
		cell.setTextColor(context.getResources().getColor(R.color.gray));
		// The drawable goes in the top slot at its intrinsic size, which places the icon above the
		// text.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[position], 0, 0);
		cell.setText(names[position]);
		return cell;
	}
}
