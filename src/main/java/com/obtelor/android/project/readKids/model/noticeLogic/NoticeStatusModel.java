/*
 * Holds one receiver's row for a notice the user sent; NoticeManager.reported reads and updates it
 * and AC_SendDetails lists it. The flags are strings: isRead and isReply count as set only when
 * equal to "1", and replyMode holds the answer code that AC_RCVDetails.replyText turns into text.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

/**
 * One receiver's read and reply status of a sent notice (one row of NoticeMsgStatusDB).
 */
public class NoticeStatusModel {
	/**
	 * The notice's id, shared by the rows of all its receivers; toJID, a bare JID, tells them
	 * apart.
	 */
	private String id;
	private String toJID;
	private String toName;
	private String isRead;
	private String readTime;
	private String isReply;
	private String replyTime;
	private String replyContent;
	private String replyMode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToJID() {
		return toJID;
	}

	public void setToJID(String toJID) {
		this.toJID = toJID;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getIsReply() {
		return isReply;
	}

	public void setIsReply(String isReply) {
		this.isReply = isReply;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyMode() {
		return replyMode;
	}

	public void setReplyMode(String replyMode) {
		this.replyMode = replyMode;
	}

}
