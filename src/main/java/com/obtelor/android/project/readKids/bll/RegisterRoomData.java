/*
 * Carries a list of RegisterRoomInfo rooms as the payload, along with the fields from BaseData.
 */
package com.obtelor.android.project.readKids.bll;

import java.util.ArrayList;
import java.util.List;

public class RegisterRoomData extends BaseData {
	
	private List<RegisterRoomInfo> resultData;

	/**
	 * Starts with an empty ArrayList so the list can be iterated at once; setResultData replaces
	 * it by reference, and accepts null as well.
	 */
	public RegisterRoomData() {
		resultData = new ArrayList<RegisterRoomInfo>();
	}

	public List<RegisterRoomInfo> getResultData() {
		return resultData;
	}

	public void setResultData(List<RegisterRoomInfo> resultData) {
		this.resultData = resultData;
	}

	/**
	 * Lists each room through that room's own toString.
	 */
	@Override
	public String toString() {
		return "RegisterRoomData [resultData=" + resultData + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() + "]";
	}



}
