/*
 * Extends the afinal HTTP callback with a loading flag; FinalHttp.post in this package sends a
 * request only while the flag is false, and sets it to true first.
 */
package com.obtelor.android.project.readKids.utils;

import android.content.Context;

import com.obtelor.android.project.readKids.httpUtils.L;

public class AjaxCallBack<T> extends net.tsz.afinal.http.AjaxCallBack<T> {

	private Context context;
	private boolean isLoading = false;
	
	public AjaxCallBack(Context context) {
		this.context = context;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		if(context != null && t != null)
			L.i("onFailure",t.toString());
	}

	@Override
	public void onSuccess(T t) {
		// A null result makes t.toString() throw a NullPointerException.
		L.i("onSuccess-->",t.toString());
	}

}
