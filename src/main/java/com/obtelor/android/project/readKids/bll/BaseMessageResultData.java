/*
 * Holds a MessageResultData payload in resultData alongside the fields inherited from BaseData;
 * the payload starts null.
 */
package com.obtelor.android.project.readKids.bll;

public class BaseMessageResultData extends BaseData{
	private MessageResultData resultData;

	public MessageResultData getResultData() {
		return resultData;
	}

	public void setResultData(MessageResultData resultData) {
		this.resultData = resultData;
	}
	
}
