package com.obtelor.android.project.readKids.model.chatLogic;

import com.obtelor.android.project.readKids.db.model.MessageModel;

/**
 * What the chat list (ChatListAdapter) asks of its chat screen.
 */
public interface ChatListListener {
	/** A received message was shown in a single chat: send its read receipt. */
	void onReaded(MessageModel model);

	void onReSend(MessageModel messageModel);

	/** The message changed (paths, progress, error): store it. */
	void onUpdate(MessageModel messageModel);

	void onDeleteOneMessage(MessageModel messageModel);

	void onDeleteAllMessages();

	void onAvaterClick(String nickName, String userID);

	void onVoicePlaying();

	void onVoiceStop();

	/** Forward the message msgId to another contact or group. */
	void onForwardSend(String msgId);

	/** A voice message was played: store it as heard. */
	void onVoiceReaded(MessageModel messageModel);
}
