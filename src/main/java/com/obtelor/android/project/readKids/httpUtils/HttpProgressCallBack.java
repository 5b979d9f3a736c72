/*
 * Adds a progress hook, onLoading, to the completion callback interface.
 */
package com.obtelor.android.project.readKids.httpUtils;

public interface HttpProgressCallBack extends HttpResponseCallBack{

	/**
	 * 当数据下载中使用，进度显示
	 * @param progress
	 */
	void onLoading(int progress);
	
}
