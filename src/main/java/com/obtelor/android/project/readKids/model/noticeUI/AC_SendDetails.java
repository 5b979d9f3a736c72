/*
 * Shows a notice the user sent. It is rebuilt from NoticeMsgDB and NoticeMsgStatusDB on every
 * onResume, so counts that NoticeManager.reported wrote meanwhile appear when the screen returns.
 * The id is taken once from the intent in onCreate; onResume does all the reading and binds one
 * row per receiver to a two-line list.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A notice the user sent: its read and reply counts, and each receiver's read and reply status
 * (NoticeMsgStatusDB), read again whenever the screen comes back.
 */
public class AC_SendDetails extends BaitaiBaseActivity {
	/**
	 * Extra key written by createIntent and read in onCreate.
	 */
	private static final String NOTICE_ID = "noticeID";

	private String id;

	public static Intent createIntent(Context context, String id) {
		Intent intent = new Intent(context, AC_SendDetails.class);
		intent.putExtra(NOTICE_ID, id);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_send_detail);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.notice_detail);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		id = getIntent().getStringExtra(NOTICE_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NoticeModel notice = new NoticeMsgDB(this, null).queryByID(id, "1");
		// When no row matches the id, the screen closes.
		if (notice == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_notice_to)).setText(getString(R.string.notice_to, notice.getToName()));
		((TextView) findViewById(R.id.tv_notice_time)).setText(ZHGUtils.getShowTime(notice.getCreateTime()));
		((TextView) findViewById(R.id.tv_notice_body)).setText("".equals(notice.getResPath()) ? notice.getBody()
				: getString(AC_RCVDetails.mimeLabel(notice.getMimeType())) + notice.getBody());
		((TextView) findViewById(R.id.tv_notice_counts)).setText(getString(R.string.notice_counts, notice.getReadCount(),
				notice.getReplyCount(), notice.getRcvCount()));

		// Each row is a map keyed by the names that the SimpleAdapter binds to text1 and text2.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (NoticeStatusModel status : new NoticeMsgStatusDB(this, null).queryListByWhere(NoticeMsgStatusDB.ID, id)) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", status.getToName());
			// Read or unread, then the answer in replyText form or not replied; example: isRead
			// "1", isReply "1", replyMode "1" shows the read label followed by the no answer.
			row.put("status", getString("1".equals(status.getIsRead()) ? R.string.message_read_label : R.string.message_not_read_label)
					+ "  " + ("1".equals(status.getIsReply()) ? AC_RCVDetails.replyText(this, status.getReplyMode(),
							status.getReplyContent()) : getString(R.string.not_reply)));
			rows.add(row);
		}
		((ListView) findViewById(R.id.lv_notice_status)).setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[]{"name", "status"}, new int[]{android.R.id.text1,
						android.R.id.text2}));
	}
}
