package com.obtelor.android.project.readKids.service.aidl;

import com.obtelor.android.project.readKids.service.aidl.IXmppConnection;
import com.obtelor.android.project.readKids.service.aidl.IZHGAccountManager;
import com.obtelor.android.project.readKids.service.aidl.ITrendsManager;
import com.obtelor.android.project.readKids.model.noticeLogic.INoticeManager;

/** What BeemService hands to the screens that bind to it. */
interface IXmppFacade {
	IXmppConnection createConnection();
	IZHGAccountManager getAccountManager();
	ITrendsManager getTrendsManager();
	INoticeManager getNoticeManager();
}
