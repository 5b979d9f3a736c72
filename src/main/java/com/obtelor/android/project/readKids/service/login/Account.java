package com.obtelor.android.project.readKids.service.login;

/**
 * A remembered login: the name typed at login, the user's name and the password (clear text
 * here; AccountDB stores it encrypted).
 */
public class Account {
	private String loginname;
	private String username;
	private String password;

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
