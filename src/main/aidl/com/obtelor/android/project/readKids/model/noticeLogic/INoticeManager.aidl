package com.obtelor.android.project.readKids.model.noticeLogic;

import com.obtelor.android.project.readKids.model.noticeLogic.INoticeComingListener;

interface INoticeManager {
	void deleteNotification();
	void addListener(INoticeComingListener listener);
	void removeListener(INoticeComingListener listener);
}
