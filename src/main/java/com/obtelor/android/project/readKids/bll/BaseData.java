package com.obtelor.android.project.readKids.bll;

/**
 * The web API's reply status: status "true" is success, message tells why not.
 */
public class BaseData {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
