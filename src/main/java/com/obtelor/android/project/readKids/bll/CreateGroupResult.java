/*
 * Carries the outcome of creating a group: an error code and a room id, both as text, besides the
 * fields from BaseData.
 */
package com.obtelor.android.project.readKids.bll;

public class CreateGroupResult extends BaseData{

	private String errorCode;
	private String roomId;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * Adds the inherited getStatus() to the text, but no other BaseData field.
	 */
	@Override
	public String toString() {
		return "CreateGroupResult [errorCode=" + errorCode + ", roomId="
				+ roomId + ", getStatus()=" + getStatus() + "]";
	}
	
	

}
