/*
 * Wraps a ConnectServerDataResultData payload on top of the fields inherited from BaseData.
 */
package com.obtelor.android.project.readKids.bll;

public class ConnectServerData extends BaseData {
	private ConnectServerDataResultData resultData;

	public ConnectServerDataResultData getResultData() {
		return resultData;
	}

	public void setResultData(ConnectServerDataResultData resultData) {
		this.resultData = resultData;
	}

	/**
	 * Shows only the payload, so the status fields from BaseData do not appear in the text.
	 */
	@Override
	public String toString() {
		return "ConnectServerData [resultData=" + resultData + "]";
	}
	
}
