package com.obtelor.android.project.readKids.bll;

/**
 * Wraps the registered user's login; null when the reply has none.
 */
public class LoginUserModelResultData {
	private LoginUserModel loginUserModel;

	public LoginUserModel getLoginUserModel() {
		return loginUserModel;
	}

}
