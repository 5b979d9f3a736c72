package com.obtelor.android.project.readKids.bll;

/**
 * The file server's reply to an upload: result "OK" on success.
 */
public class UploadFileResult {
	private String result;

	public String getResult() {
		return result;
	}

}
