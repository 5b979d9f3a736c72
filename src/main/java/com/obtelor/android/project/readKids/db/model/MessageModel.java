/*
 * Holds one chat message as a plain mutable bean: sender and receiver names and JIDs, body,
 * timestamp, media file details, a location, upload progress and status flags. The read, error and
 * sending flags are Strings, and the class constants give their two states as "true" and "false";
 * the chat kind is likewise the String "1" or "2". An object is built either empty, keeping the
 * field defaults, or through the all-fields constructor. After that, every field is read and
 * written through unchecked getters and setters with no shared state.
 */
package com.obtelor.android.project.readKids.db.model;

/**
 * 
 * @ClassName: MessageModel 
 * @Description: messageģ????????????????????봢????????Ϣ????ʵ??. 
 *
 */
public class MessageModel {
	
	/**˫????????ͼƬ?ϴ?ʧ??״??*/
	public final static int LOAD_FAILURE = -1;
	/**˫????????ͼƬ?ϴ???ʼ״??*/
	public final static int LOAD_START = 0;
	/**˫????????ͼƬ?ϴ?ɹ?״??*/
	public final static int LOAD_OK= 100;
	
	
	
	/**
	 * ????Ϣ???ݱ?ʶ??????????????Ϣ?????
	 */
	public final static String MSG_CHAT = "1";
	/**
	 * ????Ϣ???ݱ?ʶ????Ⱥ??????Ϣ?????
	 */
	public final static String MSG_GROUPCHAT = "2";
	/**
	 * ?????¼??????????Ϣ??????
	 */
	public final static String MSG_UN_READED = "false";
	/**
	 * ?????¼??????????Ϣ?ѱ?????
	 */
	public final static String MSG_IS_READED = "true";
	/**
	 * ?????¼????ҳ????????Ϣ????û?д?????
	 */
	public final static String MSG_UN_ERROR = "false";
	/**
	 * ?????¼????ҳ????????Ϣû?д?????
	 */
	public final static String MSG_IS_ERROR = "true";
	
	/**
	 * ?????¼????ҳ????????Ϣ??????????
	 */
	public final static String MSG_UN_SENDING = "false";
	/**
	 * ?????¼????ҳ????????Ϣ??????????
	 */
	public final static String MSG_IS_SENDING = "true";
	
	
	/**
	 * A boxed Long, so it is null for a model built with the no-arg constructor until setId is
	 * called.
	 */
	private Long id;
	
	
	//????ý??????ص?????
	/**
	 * ??Ϣý??????
	 */
	private String mime = ""; 
	/**
	 * ??Ϣý???ļ?????????ͨ?????ط???????????
	 */
	private String remoteFileName = "";
	/**
	 * ǩʵý???ļ?????
	 */
	private int resLength = 0;
	/**
	 * ͼƬ/??Ƶ??????
	 */
	private int resWidth = 0;
	/**
	 * ͼƬ/??Ƶ?߶?
	 */
	private int resHeight = 0;
	
	//λ????????ص?????
	/**
	 * λ?ü?????ֵ(??λ??????)
	 */
	private double longitude = 0;
	/**
	 * λ??γ??ֵ(??λ????γ)
	 */
	private double latitude = 0;
	/**
	 * λ????????
	 */
	private String location = "";
	private String msgID = "";
	private String fromNickName = "";
	private String fromJID = "";
	/**
	 * Unlike most String fields, this has no initializer, so it stays null rather than empty on
	 * the no-arg constructor; the same holds for voice_isread.
	 */
	private String groupMemberJID;
	private String groupName = "";
	private String toNickName = "";
	private String toJID = "";
	/**
	 * The default is two spaces, not empty, so an empty-constructed message has a body that is
	 * non-empty but blank; an isEmpty() check sees it as filled.
	 */
	private String body = "  ";
	private String sendOrRcv = "";
	private String timeStamp = "";
	/**
	 * Starts empty, which matches neither MSG_IS_READED nor MSG_UN_READED, so an empty-constructed
	 * message is in neither read state until set; isError, by contrast, starts at "false", the
	 * MSG_UN_ERROR value.
	 */
	private String isRead = "";
	private String isError = "false";
	//??????????????ͼƬ??Ƶ?ϴ?????ֵ
	private int progressLoader = 0;
	//ͼƬ/??Ƶ?ϴ??????ش???·??
	private String localFilePath = "";
	//????ͼͼƬ?ļ?ȫ·??
	private String localThumbnailFilePath = "";
	//??Ϣ????????
	private String isSending = "";
	//??Ϣ????????????Ⱥ???Ļ???
	private String messageType = "";
	//???ڴ洢??????δ??ȡ??Ϣ??????
	private int unReadStatisticsFlag = 0;
	
	//?ж????????????ţ????????û?????????????????????ʶ??ȡ֮????Ҫ????????????
	private String voice_isread;
	
	
	/**
	 * Leaves every field at its declared default: mostly empty Strings and zero numbers, and null
	 * for id, groupMemberJID and voice_isread.
	 */
	public MessageModel(){
		
	}
	
	/**
	 * resLength, resWidth, resHeight, progressLoader, longitude and latitude arrive boxed but are
	 * stored into primitive fields, so passing null for any of them throws NullPointerException
	 * during unboxing; null Strings, in contrast, are stored as null and replace the empty
	 * defaults.
	 */
	public MessageModel(Long id, String sendOrRcv, String msgID, String mime,
			String isRead, String isError,String isSending, String fromNickName, String fromJID,
			String toNickName, String toJID, String body, String timeStamp,
			String remoteFileName , Integer resLength , Integer resWidth , Integer resHeight , Double longitude , Double latitude , String location , Integer progressLoader , 
			String localFilePath , String localThumbnailFilePath , String messageType , int unReadStatisticsFlag , String groupMemberJID , String groupName, String voice_isread) {
		super();
		this.id = id;
		this.sendOrRcv = sendOrRcv;
		this.msgID = msgID;
		this.mime = mime;
		this.isRead = isRead;
		this.isError = isError;
		this.isSending = isSending;
		this.fromNickName = fromNickName;
		this.fromJID = fromJID;
		this.toNickName = toNickName;
		this.toJID = toJID;
		this.body = body;
		this.timeStamp = timeStamp;
		//????ý?????ݱ???
		this.remoteFileName = remoteFileName;
		// Auto-unboxing happens here; for example, resLength = null fails at this line, and no
		// later field is assigned.
		this.resLength = resLength;
		this.resWidth = resWidth;
		this.resHeight = resHeight;
		// Double unboxes to double here, so a message without coordinates has to pass a number,
		// not null, to get past this line.
		this.longitude = longitude;
		this.latitude = latitude;
		this.location = location;
		this.progressLoader = progressLoader;
		this.localFilePath = localFilePath;
		this.localThumbnailFilePath = localThumbnailFilePath;
		// messageType is a String; the class's chat-kind constants are "1" for MSG_CHAT and "2"
		// for MSG_GROUPCHAT, not ints.
		this.messageType = messageType;
		// A primitive int parameter, unlike the boxed sizes above, so no unboxing failure is
		// possible here.
		this.unReadStatisticsFlag = unReadStatisticsFlag;
		this.groupMemberJID = groupMemberJID;
		this.groupName = groupName;
		this.voice_isread = voice_isread;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getVoice_isread() {
		return voice_isread;
	}

	public void setVoice_isread(String voice_isread) {
		this.voice_isread = voice_isread;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupMemberJID() {
		return groupMemberJID;
	}

	public void setGroupMemberJID(String groupMemberJID) {
		this.groupMemberJID = groupMemberJID;
	}

	public int getUnReadStatisticsFlag() {
		return unReadStatisticsFlag;
	}

	public void setUnReadStatisticsFlag(int unReadStatisticsFlag) {
		this.unReadStatisticsFlag = unReadStatisticsFlag;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * Returns the boxed id; assigning it to a long on an empty-constructed model unboxes null and
	 * throws.
	 */
	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public String getMime() {
		return mime;
	}


	public void setMime(String mime) {
		this.mime = mime;
	}


	public String getRemoteFileName() {
		return remoteFileName;
	}


	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}


	public int getResLength() {
		return resLength;
	}


	public void setResLength(int resLength) {
		this.resLength = resLength;
	}


	public int getResWidth() {
		return resWidth;
	}


	public void setResWidth(int resWidth) {
		this.resWidth = resWidth;
	}


	public int getResHeight() {
		return resHeight;
	}


	public void setResHeight(int resHeight) {
		this.resHeight = resHeight;
	}


	public double getLongitude() {
		return longitude;
	}


	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	public double getLatitude() {
		return latitude;
	}


	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}


	public String getMsgID() {
		return msgID;
	}


	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}


	public String getFromNickName() {
		return fromNickName;
	}


	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}


	public String getFromJID() {
		return fromJID;
	}


	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}


	public String getToNickName() {
		return toNickName;
	}


	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}


	public String getToJID() {
		return toJID;
	}


	public void setToJID(String toJID) {
		this.toJID = toJID;
	}


	public String getBody() {
		return body;
	}


	public void setBody(String body) {
		this.body = body;
	}


	public String getSendOrRcv() {
		return sendOrRcv;
	}


	public void setSendOrRcv(String sendOrRcv) {
		this.sendOrRcv = sendOrRcv;
	}


	public String getTimeStamp() {
		return timeStamp;
	}


	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}


	public String getIsRead() {
		return isRead;
	}


	/**
	 * Accepts any String without checking; only MSG_IS_READED ("true") and MSG_UN_READED ("false")
	 * are defined for it.
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}


	public String getIsError() {
		return isError;
	}


	public void setIsError(String isError) {
		this.isError = isError;
	}


	public int getProgressLoader() {
		return progressLoader;
	}


	/**
	 * Stores any int unchecked; the class's load constants are LOAD_FAILURE -1, LOAD_START 0 and
	 * LOAD_OK 100, and the field starts at 0.
	 */
	public void setProgressLoader(int progressLoader) {
		this.progressLoader = progressLoader;
	}



	public String getLocalFilePath() {
		return localFilePath;
	}


	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}


	public String getLocalThumbnailFilePath() {
		return localThumbnailFilePath;
	}


	public void setLocalThumbnailFilePath(String localThumbnailFilePath) {
		this.localThumbnailFilePath = localThumbnailFilePath;
	}


	public String getIsSending() {
		return isSending;
	}


	/**
	 * Same rule as setIsRead: the defined values are MSG_IS_SENDING "true" and MSG_UN_SENDING
	 * "false", and the field starts as the empty string.
	 */
	public void setIsSending(String isSending) {
		this.isSending = isSending;
	}


	@Override
	public String toString() {
		// Lists every field except voice_isread, so log lines built from this never show that
		// value.
		return "MessageModel [id=" + id + ", mime=" + mime
				+ ", remoteFileName=" + remoteFileName + ", resLength="
				+ resLength + ", resWidth=" + resWidth + ", resHeight="
				+ resHeight + ", longitude=" + longitude + ", latitude="
				+ latitude + ", location=" + location + ", msgID=" + msgID
				+ ", fromNickName=" + fromNickName + ", fromJID=" + fromJID
				+ ", groupMemberJID=" + groupMemberJID
				+ ", groupName=" + groupName
				+ ", toNickName=" + toNickName + ", toJID=" + toJID + ", body="
				+ body + ", sendOrRcv=" + sendOrRcv + ", timeStamp="
				+ timeStamp + ", isRead=" + isRead + ", isError=" + isError
				+ ", progressLoader=" + progressLoader + ", localFilePath="
				+ localFilePath + ", localThumbnailFilePath="
				+ localThumbnailFilePath + ", isSending=" + isSending
				+ ", messageType=" + messageType + ", unReadStatisticsFlag="
				+ unReadStatisticsFlag + "]";
	}

}
