/*
 * Carries one notice between the database, the service and the screens, and across the service's
 * AIDL boundary as a Parcelable. writeToParcel and the private Parcel constructor write and read
 * the twenty-one fields in the same order. The types must match pair by pair, since the parcel
 * holds no field names; a read that shifts by one would hand, for example, readCount's int to the
 * wrong field and misread everything after it. CREATOR is what Android looks up to rebuild an
 * instance on the receiving side.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice sent or received by the user (one row of NoticeMsgDB). It crosses the service's AIDL,
 * so it is Parcelable with the fields in one order. Text fields start empty: NoticeFragment reads
 * an empty selfRRStatus as unread and an empty selfReplyYNE as not replied. needReply is "1" when
 * the sender asks the receivers for a reply.
 */
public class NoticeModel implements Parcelable {
	private String id = "";
	/**
	 * 0 marks a received notice, as NoticeManager.received stores it.
	 */
	private int sendORrcv;
	/**
	 * Compared in AC_RCVDetails against MSG_MIME_IMAGE, MSG_MIME_VOICE and MSG_MIME_VIDEO to
	 * choose the label and how the attachment opens.
	 */
	private String mimeType = "";
	private String body = "";
	private String fromJID = "";
	private String toJID = "";
	private String fromNickName = "";
	/**
	 * File name of the attachment under the notice file directory; empty means no attachment,
	 * which hides the attachment line in AC_RCVDetails and drops the type label in AC_SendDetails.
	 */
	private String resPath = "";
	/**
	 * Width, height and duration stay as the pushed attribute strings.
	 */
	private String resWidth = "";
	private String resHeight = "";
	private String resDuration = "";
	/**
	 * readCount, replyCount and rcvCount are shown together by AC_SendDetails for a sent notice.
	 */
	private int readCount;
	private int replyCount;
	private String toName = "";
	private String createTime = "";
	private int rcvCount;
	/**
	 * AC_RCVDetails treats 4 as replied; showReply checks for no other value.
	 */
	private String selfRRStatus = "";
	/**
	 * 0 yes, 1 no, otherwise the answer is the text in selfReplyContent.
	 */
	private String selfReplyYNE = "";
	private String selfReplyContent = "";
	private String resPathThumb = "";
	private String needReply = "";

	public NoticeModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSendORrcv() {
		return sendORrcv;
	}

	public void setSendORrcv(int sendORrcv) {
		this.sendORrcv = sendORrcv;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}

	public String getToJID() {
		return toJID;
	}

	public void setToJID(String toJID) {
		this.toJID = toJID;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getResPath() {
		return resPath;
	}

	public void setResPath(String resPath) {
		this.resPath = resPath;
	}

	public String getResWidth() {
		return resWidth;
	}

	public void setResWidth(String resWidth) {
		this.resWidth = resWidth;
	}

	public String getResHeight() {
		return resHeight;
	}

	public void setResHeight(String resHeight) {
		this.resHeight = resHeight;
	}

	public String getResDuration() {
		return resDuration;
	}

	public void setResDuration(String resDuration) {
		this.resDuration = resDuration;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getRcvCount() {
		return rcvCount;
	}

	public void setRcvCount(int rcvCount) {
		this.rcvCount = rcvCount;
	}

	public String getSelfRRStatus() {
		return selfRRStatus;
	}

	public void setSelfRRStatus(String selfRRStatus) {
		this.selfRRStatus = selfRRStatus;
	}

	public String getSelfReplyYNE() {
		return selfReplyYNE;
	}

	public void setSelfReplyYNE(String selfReplyYNE) {
		this.selfReplyYNE = selfReplyYNE;
	}

	public String getSelfReplyContent() {
		return selfReplyContent;
	}

	public void setSelfReplyContent(String selfReplyContent) {
		this.selfReplyContent = selfReplyContent;
	}

	public String getResPathThumb() {
		return resPathThumb;
	}

	public void setResPathThumb(String resPathThumb) {
		this.resPathThumb = resPathThumb;
	}

	public String getNeedReply() {
		return needReply;
	}

	public void setNeedReply(String needReply) {
		this.needReply = needReply;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(sendORrcv);
		dest.writeString(mimeType);
		dest.writeString(body);
		dest.writeString(fromJID);
		dest.writeString(toJID);
		dest.writeString(fromNickName);
		dest.writeString(resPath);
		dest.writeString(resWidth);
		dest.writeString(resHeight);
		dest.writeString(resDuration);
		dest.writeInt(readCount);
		dest.writeInt(replyCount);
		dest.writeString(toName);
		dest.writeString(createTime);
		dest.writeInt(rcvCount);
		dest.writeString(selfRRStatus);
		dest.writeString(selfReplyYNE);
		dest.writeString(selfReplyContent);
		dest.writeString(resPathThumb);
		dest.writeString(needReply);
	}

	/**
	 * Reads must follow writeToParcel's order exactly; adding a field means adding it at the same
	 * position in both methods.
	 */
	private NoticeModel(Parcel in) {
		id = in.readString();
		sendORrcv = in.readInt();
		mimeType = in.readString();
		body = in.readString();
		fromJID = in.readString();
		toJID = in.readString();
		fromNickName = in.readString();
		resPath = in.readString();
		resWidth = in.readString();
		resHeight = in.readString();
		resDuration = in.readString();
		readCount = in.readInt();
		replyCount = in.readInt();
		toName = in.readString();
		createTime = in.readString();
		rcvCount = in.readInt();
		selfRRStatus = in.readString();
		selfReplyYNE = in.readString();
		selfReplyContent = in.readString();
		resPathThumb = in.readString();
		needReply = in.readString();
	}

	/**
	 * Rebuilds instances from a parcel; newArray backs unmarshalling of typed arrays.
	 */
	public static final Parcelable.Creator<NoticeModel> CREATOR = new Parcelable.Creator<NoticeModel>() {
		public NoticeModel createFromParcel(Parcel in) {
			return new NoticeModel(in);
		}

		public NoticeModel[] newArray(int size) {
			return new NoticeModel[size];
		}
	};

}
