package com.obtelor.android.project.readKids.model.noticeUI;

import android.content.Context;
import android.content.Intent;

import com.obtelor.android.project.angli.R;

/**
 * An office notice of msgtype NORMAL, shown as a card; otherwise as OfficeNoticeDetail.
 */
public class CardNoticeDetail extends OfficeNoticeDetail {

	public static Intent createIntent(Context context, String id) {
		Intent intent = new Intent(context, CardNoticeDetail.class);
		intent.putExtra(NOTICE_ID, id);
		return intent;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.notice_card_detail;
	}
}
