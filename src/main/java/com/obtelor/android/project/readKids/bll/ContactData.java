/*
 * Holds the list of ContactDataField entries for a contact; the list is null until
 * setUserFieldList is called.
 */
package com.obtelor.android.project.readKids.bll;

import java.util.List;

public class ContactData {
	private List<ContactDataField> UserFieldList;

	public List<ContactDataField> getUserFieldList() {
		return UserFieldList;
	}

	public void setUserFieldList(List<ContactDataField> userFieldList) {
		UserFieldList = userFieldList;
	}

}
