package com.obtelor.android.project.readKids.model.chatUI;

import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.IBaseView;

/**
 * The chat screen as AC_ChatIP sees it.
 */
public interface AC_ChatIV extends IBaseView {
	/** A message was created to be sent: show it at the end of the list. */
	void onSendMessage(MessageModel messageModel);

	/** The stored message msgId changed: replace it in the list, and redraw if ifRefresh. */
	void onRefresh(String msgId, boolean ifRefresh);
}
