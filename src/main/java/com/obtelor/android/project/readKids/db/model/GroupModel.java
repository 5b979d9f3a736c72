/*
 * Holds one group row; IQGroups builds these from the group service's answer, and AC_Groups reads
 * them back by matching groupOwnerJID to the logged-in user's JID.
 */
package com.obtelor.android.project.readKids.db.model;

/**
 * A group the user belongs to, stored under its owner's JID (the logged-in user who fetched it).
 */
public class GroupModel {
	/**
	 * IQGroups leaves this null.
	 */
	private Long id;
	private String groupJID;
	private String groupName;
	/**
	 * IQGroups fills this from the answer's "owner" attribute, and AC_Groups filters stored groups
	 * on it.
	 */
	private String groupOwnerJID;

	public GroupModel() {
	}

	public GroupModel(Long id, String groupJID, String groupName, String groupOwnerJID) {
		this.id = id;
		this.groupJID = groupJID;
		this.groupName = groupName;
		this.groupOwnerJID = groupOwnerJID;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGroupJID() {
		return groupJID;
	}

	public void setGroupJID(String groupJID) {
		this.groupJID = groupJID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupOwnerJID() {
		return groupOwnerJID;
	}

	public void setGroupOwnerJID(String groupOwnerJID) {
		this.groupOwnerJID = groupOwnerJID;
	}

}
