/*
 * Describes one room by name, jid, maxNum and currNum, all stored as text.
 */
package com.obtelor.android.project.readKids.bll;

public class RegisterRoomInfo {

	private String name;
	private String jid;
	/**
	 * maxNum and currNum are Strings, so comparing them as numbers needs parsing first: as text,
	 * "10" sorts before "9".
	 */
	private String maxNum;
	private String currNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	public String getCurrNum() {
		return currNum;
	}

	public void setCurrNum(String currNum) {
		this.currNum = currNum;
	}

	/**
	 * Prints all four fields.
	 */
	@Override
	public String toString() {
		return "RegisterRoomInfo [name=" + name + ", jid=" + jid + ", maxNum=" + maxNum + ", currNum=" + currNum + "]";
	}
	
	
	
}
