/*
 * Shows one stored office notice, looked up by the id in the NOTICE_ID extra, and marks it read
 * the first time it is opened. onCreate inflates whatever getLayoutId returns and then fills fixed
 * view ids, so an overriding layout needs the same ids.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

/**
 * An office notice of a msgtype other than NORMAL, as a document: title, sender, time, text.
 * Opening it marks it read.
 */
public class OfficeNoticeDetail extends BaitaiBaseActivity {
	/**
	 * Extra key for the notice id, also used by subclasses' createIntent.
	 */
	protected static final String NOTICE_ID = "noticeID";

	public static Intent createIntent(Context context, String id) {
		Intent intent = new Intent(context, OfficeNoticeDetail.class);
		intent.putExtra(NOTICE_ID, id);
		return intent;
	}

	/**
	 * Called in onCreate before any view is looked up.
	 */
	protected int getLayoutId() {
		return R.layout.notice_office_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.notice_office);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		OfficeNoticeQuery officeDB = new OfficeNoticeQuery(this, null);
		NoticeModelOffice office = officeDB.queryByID(getIntent().getStringExtra(NOTICE_ID));
		// An id with no stored notice closes the screen at once.
		if (office == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_office_title)).setText(office.title);
		((TextView) findViewById(R.id.tv_notice_from)).setText(getString(R.string.notice_from, office.nickname));
		((TextView) findViewById(R.id.tv_notice_time)).setText(ZHGUtils.getShowTime(office.getCreateTime()));
		((TextView) findViewById(R.id.tv_notice_body)).setText(office.getBody());
		// Only an empty isRead counts as unread; any other value leaves the row untouched.
		if ("".equals(office.getIsRead())) {
			officeDB.updateReaded(office.getId());
		}
	}
}
