package com.obtelor.android.project.readKids.bll;

/**
 * The account and password the server gives a newly registered user.
 */
public class LoginUserModel {
	private String account;
	private String pwd;

	public String getAccount() {
		return account;
	}

	public String getPwd() {
		return pwd;
	}

}
