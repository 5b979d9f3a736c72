package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.utils.ImageUtil;

/**
 * The chat's message list: pulled down from its top it asks its OnRefreshListener for older
 * messages, showing a header until onRefreshComplete. The pull is followed in onTouchEvent, since
 * the chat screen sets its own OnTouchListener.
 */
public class UpRefreshListview extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** The header's text in a frame whose top padding, from -headerHeight up, shows it. */
	private final LinearLayout headerFrame;
	private final TextView header;
	private final int headerHeight;
	private OnRefreshListener refreshListener;
	private int state = STATE_DONE;
	private float startY = -1;

	public UpRefreshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = ImageUtil.dip2px(48);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		headerFrame = new LinearLayout(context);
		headerFrame.addView(header, LayoutParams.MATCH_PARENT, headerHeight);
		headerFrame.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerFrame, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** The older messages are in: hide the header. */
	public void onRefreshComplete() {
		state = STATE_DONE;
		headerFrame.setPadding(0, -headerHeight, 0, 0);
	}

	/** True when the last row is shown. */
	public boolean ifAtTheBottom() {
		return getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// the header follows half the finger's way down
					int pulled = (int) (ev.getY() - startY) / 2;
					if (pulled > 0) {
						state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
						header.setText(state == STATE_RELEASE ? R.string.uprefresh_release : R.string.uprefresh_pull);
						headerFrame.setPadding(0, Math.min(pulled, headerHeight * 2) - headerHeight, 0, 0);
					} else if (state != STATE_DONE) {
						onRefreshComplete();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP && refreshListener != null) {
					state = STATE_REFRESHING;
					header.setText(R.string.uprefresh_loading);
					headerFrame.setPadding(0, 0, 0, 0);
					refreshListener.onRefresh();
				} else {
					onRefreshComplete();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
