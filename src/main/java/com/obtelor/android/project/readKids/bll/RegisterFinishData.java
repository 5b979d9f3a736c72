/*
 * Wraps a RegisterFinishResultData payload on top of the fields inherited from BaseData.
 */
package com.obtelor.android.project.readKids.bll;

public class RegisterFinishData extends BaseData {
	
	private RegisterFinishResultData resultData;

	/**
	 * Creates an empty payload, so getResultData returns non-null unless setResultData is later
	 * given null.
	 */
	public RegisterFinishData() {
		resultData = new RegisterFinishResultData();
	}

	public RegisterFinishResultData getResultData() {
		return resultData;
	}

	public void setResultData(RegisterFinishResultData resultData) {
		this.resultData = resultData;
	}

	/**
	 * Includes the inherited status and message alongside the payload.
	 */
	@Override
	public String toString() {
		return "RegisterFinishData [resultData=" + resultData + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() + "]";
	}

}
