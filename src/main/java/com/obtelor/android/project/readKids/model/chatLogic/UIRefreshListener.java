package com.obtelor.android.project.readKids.model.chatLogic;

/**
 * What MsgUIBCReceiver tells the open chat screen.
 */
public interface UIRefreshListener {
	/** A message was received and stored. */
	void onNewMsgComing(String msgId);

	/** The stored message msgId changed (sent, failed, receipt sent): replace it, redraw if ifRefresh. */
	void onReplaceMsg(String msgId, boolean ifRefresh);

	void onAvaterChanged(String fromJID);

	/** The partner read the message msgId. */
	void onReaded(String msgId);
}
