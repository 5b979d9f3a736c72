/*
 * Wraps a Trends payload in resultData on top of the inherited BaseData fields.
 */
package com.obtelor.android.project.readKids.bll;

public class ResultTrendsData extends BaseData{
	
	private Trends resultData;

	public Trends getResultData() {
		return resultData;
	}

	public void setResultData(Trends resultData) {
		this.resultData = resultData;
	}

}
