package com.obtelor.android.project.readKids.httpUtils;

/**
 * A single callback covers both outcomes, so implementations check the arguments to tell them
 * apart.
 */
public interface HttpResponseCallBack {

	/**
	 * 当HttpUtils中的请求完成时回调这个接口
	 * @param e
	 * @param filePath
	 */
	void onComplete(Exception e , String filePath);
	
}
