/*
 * Pairs the fields inherited from BaseData with a LoginUserModelResultData payload held in
 * resultData, which is null until set.
 */
package com.obtelor.android.project.readKids.bll;

public class BaseLoginUserModelResultData extends BaseData{
	private LoginUserModelResultData resultData;

	public LoginUserModelResultData getResultData() {
		return resultData;
	}

	public void setResultData(LoginUserModelResultData resultData) {
		this.resultData = resultData;
	}
	
}
