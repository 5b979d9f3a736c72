/*
 * Builds MessageModel objects for outgoing chat messages. wrapMessageModel fills the fields every
 * outgoing message shares: a fresh id, the sending flags, the current time and the single or group
 * chat type. Each public create method then adds the mime tag and payload for one kind of message.
 * Resend and read-receipt messages start from an existing model instead: the first resets that
 * model's sending state in place, and the second is a new object that keeps the original id. The
 * builder keeps no state between calls, so a new instance can be made for each use.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.bll.GpsInfo;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

/**
 * 消息模型的构造类 
 *
 */
public class MessageModelBuilder {
	
	/**
	 * The id is the current System.nanoTime reading, later turned into the decimal MsgID string;
	 * for example, a reading of 123456789012 gives the id "123456789012".
	 */
	public long generateId() {
		return System.nanoTime();
	}

	/**
	 * Shared base of the send builders. The other party goes into the from fields, and the local
	 * account read from AccountManager goes into the to and group-member fields. The message
	 * starts in the LOAD_START, not-error, unread, sending state.
	 */
	private MessageModel wrapMessageModel(boolean isSingleChat, String othersJID, String othersNickName) {
		String selfJID = AccountManager.getInstance().getSelfJID();
		String selfNickName = AccountManager.getInstance().getSelfDisplayName();
		MessageModel messageModel = new MessageModel();
		long id = generateId();
		messageModel.setMsgID(String.valueOf(id));
		messageModel.setFromJID(othersJID);
		messageModel.setFromNickName(othersNickName);
		messageModel.setProgressLoader(MessageModel.LOAD_START); // 发送中
		messageModel.setIsError("false"); // 是否错误
		messageModel.setIsRead("false"); // 是否查阅
		messageModel.setIsSending("true"); // 是否正在发送
		messageModel.setSendOrRcv("1"); // 接收还是发送
		// Stamps the local clock converted by ZHGUtils into the server time format;
		// createResendMessageModel restamps a resent message the same way.
		messageModel.setTimeStamp(ZHGUtils.localTimeToServerFormatTime(System.currentTimeMillis()));
		messageModel.setToJID(selfJID);
		messageModel.setToNickName(selfNickName);
		messageModel.setUnReadStatisticsFlag(1);
		
		// Only this choice depends on isSingleChat; the group fields below are set for single
		// chats too, with the group name taken from the other party's nickname.
		if (isSingleChat) {
			messageModel.setMessageType(MessageModel.MSG_CHAT); // 单聊
		} else {
			messageModel.setMessageType(MessageModel.MSG_GROUPCHAT); // 群聊
			
		}
		
		messageModel.setGroupMemberJID(selfJID);
		messageModel.setGroupName(othersNickName);
		return messageModel;
	}

	/**
	 * 创建发送的文本消息
	 */
	public MessageModel createTextMessageForSend(boolean isSingleChat, String text, String othersJID, String othersNickName) {
		MessageModel messageModel = wrapMessageModel(isSingleChat, othersJID, othersNickName);
		messageModel.setBody(text);
		messageModel.setMime("MSG_MIME_TEXT");
		return messageModel;
	}
	
	/**
	 * 创建发送的位置消息
	 */
	public MessageModel createLocationMessageForSend(boolean isSingleChat, GpsInfo gpsInfo, String othersJID, String othersNickName) {
		MessageModel messageModel = wrapMessageModel(isSingleChat, othersJID, othersNickName);
		// The address string fills both the body and the location field, while latitude and
		// longitude come from the same GpsInfo.
		messageModel.setBody(gpsInfo.getAddress());
		messageModel.setLatitude(gpsInfo.getLatitude());
		messageModel.setLongitude(gpsInfo.getLongitude());
		messageModel.setLocation(gpsInfo.getAddress());
		messageModel.setMime("MSG_MIME_LOCATION");
		return messageModel;
	}
	
	/**
	 * 创建发送的图片消息
	 */
	public MessageModel createImageMessageForSend(boolean isSingleChat, String localFilePath, String thumbnailPath, String remoteFileName,
			int imgWidth, int imgHeight, String othersJID, String othersNickName) {
		MessageModel messageModel = wrapMessageModel(isSingleChat, othersJID, othersNickName);

		messageModel.setResWidth(imgWidth);
		messageModel.setResHeight(imgHeight);
		messageModel.setRemoteFileName(remoteFileName);
		messageModel.setLocalFilePath(localFilePath);
		messageModel.setLocalThumbnailFilePath(thumbnailPath);
		
		messageModel.setMime("MSG_MIME_IMAGE");
		// Media messages carry no text, so their body is a localized placeholder string from the
		// app context; the file itself is referred to by its local path, thumbnail path and remote
		// file name.
		messageModel.setBody(BeemApplication.getContext().getString(R.string.coming_new_image_message));
		return messageModel;
	}
	
	/**
	 * 创建发送的语音消息
	 */
	public MessageModel createVoiceMessageForSend(boolean isSingleChat, String localFilePath, String remoteFileName,
			int resLength, String othersJID, String othersNickName) {
		MessageModel messageModel = wrapMessageModel(isSingleChat, othersJID, othersNickName);

		// The voice length is stored as given; voice messages set no width, height or thumbnail.
		messageModel.setResLength(resLength);
		messageModel.setLocalFilePath(localFilePath);
		messageModel.setRemoteFileName(remoteFileName);
		messageModel.setMime("MSG_MIME_VOICE");
		messageModel.setBody(BeemApplication.getContext().getString(R.string.coming_new_voice_message));
		return messageModel;
	}
	
	/**
	 * 创建发送的视频消息
	 */
	public MessageModel createVideoMessageForSend(boolean isSingleChat, String localFilePath, String thumbnailPath, String remoteFileName,
			int imgWidth, int imgHeight, String othersJID, String othersNickName) {
		MessageModel messageModel = wrapMessageModel(isSingleChat, othersJID, othersNickName);

		messageModel.setResWidth(imgWidth);
		messageModel.setResHeight(imgHeight);
		messageModel.setRemoteFileName(remoteFileName);
		messageModel.setLocalFilePath(localFilePath);
		messageModel.setLocalThumbnailFilePath(thumbnailPath);
		messageModel.setMime("MSG_MIME_VIDEO");
		messageModel.setBody(BeemApplication.getContext().getString(R.string.coming_new_video_message));
		return messageModel;
	}
	
	/**
	 * 创建发送的sticker消息
	 */
	public MessageModel createStickerMessageForSend(boolean isSingleChat, String sticker, String othersJID, String othersNickName) {
		MessageModel messageModel = wrapMessageModel(isSingleChat, othersJID, othersNickName);
		messageModel.setMime("MSG_MIME_FACE");
		// The sticker identifier is kept in the remote file name field, not in the body.
		messageModel.setRemoteFileName(sticker);
		messageModel.setBody(BeemApplication.getContext().getString(R.string.coming_new_sticker_message));
		return messageModel;
	}
	
	/**
	 * 创建一个消息的重发的消息
	 * @param messageModel
	 * @return
	 */
	public MessageModel createResendMessageModel(MessageModel messageModel) {
		// Changes and returns the same instance rather than a copy. It gets a new id and timestamp
		// and goes back into the sending state, while the body, mime, recipients and file fields
		// stay as they were.
		long id = generateId();
		messageModel.setMsgID(String.valueOf(id));
		messageModel.setIsError("false"); // 是否错误
		messageModel.setIsRead("false"); // 是否查阅
		messageModel.setProgressLoader(MessageModel.LOAD_START); //发送中
		messageModel.setIsSending("true"); // 是否正在发送
		messageModel.setSendOrRcv("1"); // 接收还是发送
		messageModel.setTimeStamp(ZHGUtils.localTimeToServerFormatTime(System.currentTimeMillis()));
		return messageModel;
	}
	
	/**
	 * 创建一个消息的已读消息
	 * @param messageModel
	 * @return
	 */
	public MessageModel createReadReceiptMessageModel(MessageModel messageModel) {
		// Builds a separate object holding only the id, mime, body, type and the two JIDs; reusing
		// the original MsgID lets the receipt name the message that was read. The from and to JIDs
		// are copied as they are, not swapped, and the type is MSG_CHAT even when the original
		// came from a group chat.
		MessageModel msg = new MessageModel();
		msg.setMsgID(messageModel.getMsgID());
		msg.setMime("MSG_MIME_READ");
		msg.setBody("MSG_MIME_READ");
		msg.setMessageType(MessageModel.MSG_CHAT); // 单聊
		msg.setFromJID(messageModel.getFromJID());
		msg.setToJID(messageModel.getToJID());
		return msg;
	}
	
	/**
	 * 创建一个消息的转发消息
	 * @param msgModel
	 * @return
	 */
	public MessageModel createForwardMessageModel(boolean isSingleChat,
			MessageModel msgModel, String othersJID, String othersNickName) {
		// Starts from a new base addressed to the chosen contact, then copies every payload field
		// of the source message. The forward gets its own id and time but keeps the same body,
		// file references, size, length and location.
		MessageModel messageModel = wrapMessageModel(isSingleChat, othersJID, othersNickName);
		
		messageModel.setResWidth(msgModel.getResWidth());
		messageModel.setResHeight(msgModel.getResHeight());
		messageModel.setResLength(msgModel.getResLength());
		messageModel.setRemoteFileName(msgModel.getRemoteFileName());
		messageModel.setLocalFilePath(msgModel.getLocalFilePath());
		messageModel.setLocalThumbnailFilePath(msgModel.getLocalThumbnailFilePath());
		
		messageModel.setMime(msgModel.getMime());
		messageModel.setBody(msgModel.getBody());
		messageModel.setLatitude(msgModel.getLatitude());
		messageModel.setLongitude(msgModel.getLongitude());
		messageModel.setLocation(msgModel.getLocation());
		
		// Overrides the LOAD_START set by wrapMessageModel.
		messageModel.setProgressLoader(MessageModel.LOAD_OK);
		return messageModel;
	}
	
	
	
}
