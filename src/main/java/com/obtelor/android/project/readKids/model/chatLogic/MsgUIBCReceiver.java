/*
 * Chat-screen receiver that turns message broadcasts into calls on the UIRefreshListener given at
 * construction, passing on only message ids or a sender JID. It handles new messages, read
 * notices, send results, read-receipt send results and avatar changes. For a new message from the
 * contact whose JID it was built with, it also aborts the ordered broadcast. That keeps the
 * service's notification branch from running when that branch comes after this receiver in the
 * order.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.ui.fragment.RecentContactsFragment;

/**
 * 用来在聊天中接收各种广播
 * 
 */
public class MsgUIBCReceiver extends IBroadCastReceiver {
	/**
	 * 这个action是用来在消息收到时来刷新界面
	 */
	public static final String AC_MSG_RCV_NOTIFICATION = "+%&()_ AC_MSG_RCV_NOTIFICATION"+AC_SUFFER;
	/**
	 * 这个action是用来在消息被查看时的刷新界面
	 */
	public static final String AC_MESSAGE_READED = "+%&()_ AC_MESSAGE_READED"
			+ AC_SUFFER;
	/**
	 * 发送后的状态回执
	 */
	public static final String AC_SEND_RESULT = "+%&()_ AC_SEND_RESULT"
			+ AC_SUFFER;
	
	/**
	 * 发送已读后的状态回执
	 */
	public static final String AC_SEND_READED_RESULT = "+%&()_ AC_SEND_READED_RESULT"
			+ AC_SUFFER;



	private UIRefreshListener listener;
	
	private String contactJID;
	
	public MsgUIBCReceiver(String contactJID, UIRefreshListener listener) {
		this.listener = listener;
		this.contactJID = contactJID;
	}

	@Override
	public void onReceive(Context cxt, Intent intent) {
		String intentAct = intent.getAction();
		if (AC_MSG_RCV_NOTIFICATION.equals(intentAct)) {// 新消息到来
			String msgID = intent
					.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
			String msgFromJID = intent
					.getStringExtra(MessageModelDao.Properties.FromJID.columnName);
			L.i("++++ 2222228888888888 msgID = %s", msgID);
			// Intents without a message id are ignored in every id-based branch, so the listener
			// never gets an empty id.
			if (!TextUtils.isEmpty(msgID)) {
				listener.onNewMsgComing(msgID);
				//如果是本聊天的消息，应该终止广播
				if(contactJID.equals(msgFromJID)) {
					abortBroadcast();
				}
			}
		} else if (AC_MESSAGE_READED.equals(intentAct)) {
			String msgID = intent
					.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
			if (!TextUtils.isEmpty(msgID)) {
				listener.onReaded(msgID);
			}
		} else if (AC_SEND_RESULT.equals(intentAct)) {
			String msgID = intent
					.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
			if (!TextUtils.isEmpty(msgID)) {
				// The boolean tells onReplaceMsg whether the result is for a sent message (true)
				// or for a sent read receipt (false).
				listener.onReplaceMsg(msgID,true);
			}
		} else if (RecentContactsFragment.AC_NEW_AVATAR.equals(intentAct)) {
			String fromJID = intent
					.getStringExtra(MessageModelDao.Properties.FromJID.columnName);
			// The cached avatar for this JID is dropped before the listener is told, so the
			// listener's refresh does not reuse the old cached image.
			AvatarShowAdapter.getinstance().deleteCache(fromJID);
			listener.onAvaterChanged(fromJID);
		} else if (AC_SEND_READED_RESULT.equals(intentAct)) {
			String msgID = intent
					.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
			if (!TextUtils.isEmpty(msgID)) {
				listener.onReplaceMsg(msgID,false);
			}
		} 
	}

}
