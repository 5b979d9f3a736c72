package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.obtelor.android.project.readKids.utils.ImageUtil;

/**
 * A short tip shown at the top of the screen, below the header.
 */
public class TopTipToast {

	public static Toast makeToast(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ImageUtil.dip2px(60));
		return toast;
	}
}
