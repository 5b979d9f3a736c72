/*
 * Shares one afinal FinalHttp client with a 60-second timeout and sends post only when the project
 * callback's loading flag is still false.
 */
package com.obtelor.android.project.readKids.utils;

import com.obtelor.android.project.readKids.httpUtils.L;

import net.tsz.afinal.http.AjaxParams;

public final class FinalHttp extends net.tsz.afinal.FinalHttp{

	private static FinalHttp fh = null;

	public FinalHttp() {
		super();
		super.configTimeout(60000);
	}

	public static void setInstanceNull() {
		fh = null;
	}

	/**
	 * Creates the client on first use; after setInstanceNull the next call builds a new one.
	 */
	public static FinalHttp getInstance() {
		if (fh == null) {
			fh = new FinalHttp();
		}
		return fh;
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		if(!callBack.isLoading()){
			L.i(url + "?" + params.toString());
			callBack.setLoading(true);
			super.post(url, params, callBack);
		}
	}

	
}
