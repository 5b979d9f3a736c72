package com.obtelor.android.project.readKids.bll;

/**
 * A class to register in: its organisation id, name and member count.
 */
public class Group {
	private String orgid;
	private String orgname;
	private String membercount;

	public String getOrgid() {
		return orgid;
	}

	public String getOrgname() {
		return orgname;
	}

	public String getMembercount() {
		return membercount;
	}

}
