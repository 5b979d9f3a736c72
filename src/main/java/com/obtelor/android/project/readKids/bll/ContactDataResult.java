/*
 * Wraps a ContactData payload in resultData on top of the inherited BaseData fields.
 */
package com.obtelor.android.project.readKids.bll;

public class ContactDataResult extends BaseData{
	
	private ContactData resultData;

	public ContactData getResultData() {
		return resultData;
	}

	public void setResultData(ContactData resultData) {
		this.resultData = resultData;
	}

}
