package com.obtelor.android.project.readKids.ui.fragment;

import android.content.Context;

import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;

import java.util.List;

/**
 * Loads the notices tab's three lists from the stores: the sent and received notices from
 * NoticeMsgDB, the office notices (as NoticeModelOffice) from OfficeNoticeQuery.
 */
public class NoticeFragmentIP {

	private final NoticeFragmentIV view;
	private Context cxt;

	public NoticeFragmentIP(NoticeFragmentIV view) {
		this.view = view;
	}

	public void setCxt(Context cxt) {
		this.cxt = cxt;
	}

	/**
	 * Fills the given lists in place, so the adapters that wrap them see the new contents, then
	 * calls the view back.
	 */
	public void initData(List<NoticeModel> sends, List<NoticeModel> receives, List<NoticeModel> offices) {
		NoticeMsgDB noticeDB = new NoticeMsgDB(cxt, null);
		sends.clear();
		sends.addAll(noticeDB.querySendsOrderByTime());
		receives.clear();
		receives.addAll(noticeDB.queryRCVOrderByTime());
		offices.clear();
		offices.addAll(new OfficeNoticeQuery(cxt, null).queryAllOrderByTime());
		view.initDataCallBack();
	}
}
