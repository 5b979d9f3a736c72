/*
 * Holds one CheckAccountGetJIDData under ByTalkLoginResult, one level down inside the payload of
 * CheckAccountData.
 */
package com.obtelor.android.project.readKids.bll;

public class CheckAccountDataResultData {
	private CheckAccountGetJIDData ByTalkLoginResult;

	public CheckAccountGetJIDData getByTalkLoginResult() {
		return ByTalkLoginResult;
	}

	public void setByTalkLoginResult(CheckAccountGetJIDData byTalkLoginResult) {
		ByTalkLoginResult = byTalkLoginResult;
	}

	/**
	 * Delegates to the nested object's toString and prints null when it is unset.
	 */
	@Override
	public String toString() {
		return "CheckAccountDataResultData [ByTalkLoginResult=" + ByTalkLoginResult + "]";
	}
	
}
