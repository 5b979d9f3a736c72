package com.obtelor.android.project.readKids.httpUtils;

/**
 * A cancel flag shared between a caller and a transfer of HttpUtils, which checks it on every
 * block it moves.
 */
public class HttpControl {

	private volatile boolean cancel;

	public HttpControl(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
