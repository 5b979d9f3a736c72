package com.obtelor.android.project.readKids.db.model;

/**
 * A conversation in the recent chats list: the pair of JIDs and its unread count. The last
 * message is not stored; RecentContactsFragment sets it after loading.
 */
public class LinkedContacts {
	private long id;
	private String fromJID;
	private String toJID;
	private Integer unReadCount;

	private MessageModel message;

	public LinkedContacts() {
	}

	public LinkedContacts(long id, String fromJID, String toJID, Integer unReadCount) {
		this.id = id;
		this.fromJID = fromJID;
		this.toJID = toJID;
		this.unReadCount = unReadCount;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public Integer getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(Integer unReadCount) {
		this.unReadCount = unReadCount;
	}

	public MessageModel getMessage() {
		return message;
	}

	public void setMessage(MessageModel message) {
		this.message = message;
	}

	/**
	 * The last message's timestamp, by which the recent chats list is sorted.
	 */
	public String getTimeStamp() {
		return message.getTimeStamp();
	}

}
