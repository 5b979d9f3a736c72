/*
 * Wraps a CheckAccountDataResultData payload on top of the fields inherited from BaseData.
 */
package com.obtelor.android.project.readKids.bll;

public class CheckAccountData extends BaseData {
	private CheckAccountDataResultData resultData;

	public CheckAccountDataResultData getResultData() {
		return resultData;
	}

	public void setResultData(CheckAccountDataResultData resultData) {
		this.resultData = resultData;
	}

	/**
	 * Prints only the payload through its own toString, so the BaseData fields are left out.
	 */
	@Override
	public String toString() {
		return "ConnectServerData [resultData=" + resultData + "]";
	}
	
}
