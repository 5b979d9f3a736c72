/*
 * A plain mutable holder with two constructors. The empty constructor leaves id at 0 and the
 * strings null, to be filled later by the setters, while the full constructor sets every field at
 * once.
 */
package com.obtelor.android.project.readKids.db.model;

/**
 * A member of a group: the group's JID, the member's JID and name.
 */
public class GroupMembers {
	/**
	 * This is a primitive long, so it can never be null; its value is 0 until it is set.
	 */
	private long id;
	private String groupJID;
	private String groupMembJID;
	private String groupMembName;

	public GroupMembers() {
	}

	public GroupMembers(long id, String groupJID, String groupMembJID, String groupMembName) {
		this.id = id;
		this.groupJID = groupJID;
		this.groupMembJID = groupMembJID;
		this.groupMembName = groupMembName;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGroupJID() {
		return groupJID;
	}

	public void setGroupJID(String groupJID) {
		this.groupJID = groupJID;
	}

	public String getGroupMembJID() {
		return groupMembJID;
	}

	public void setGroupMembJID(String groupMembJID) {
		this.groupMembJID = groupMembJID;
	}

	public String getGroupMembName() {
		return groupMembName;
	}

	public void setGroupMembName(String groupMembName) {
		this.groupMembName = groupMembName;
	}

}
