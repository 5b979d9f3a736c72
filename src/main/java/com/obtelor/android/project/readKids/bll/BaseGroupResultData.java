/*
 * Wraps a GroupResultData as the resultData payload, on top of the fields inherited from BaseData.
 */
package com.obtelor.android.project.readKids.bll;

public class BaseGroupResultData extends BaseData{
	private GroupResultData resultData;

	public GroupResultData getResultData() {
		return resultData;
	}

	public void setResultData(GroupResultData resultData) {
		this.resultData = resultData;
	}
	
}
