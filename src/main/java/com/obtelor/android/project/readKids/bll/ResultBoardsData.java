/*
 * Wraps a Boards payload in resultData on top of the inherited BaseData fields.
 */
package com.obtelor.android.project.readKids.bll;

public class ResultBoardsData extends BaseData{
	
	private Boards resultData;

	public Boards getResultData() {
		return resultData;
	}

	public void setResultData(Boards resultData) {
		this.resultData = resultData;
	}

}
