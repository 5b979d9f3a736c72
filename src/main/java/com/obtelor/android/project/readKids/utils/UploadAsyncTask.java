/*
 * Uploads one chat media file (voice, image or video), with a thumbnail for images and videos, to
 * the upload URL stored in shared preferences. The task registers itself with UploadManager under
 * its remote file name in onPreExecute and unregisters in onPostExecute, which is how
 * UploadManager can find and cancel it. doInBackground picks an upload method from the mime
 * string; each method fills the two-slot uploadFiles array, and upload() turns those slots into
 * form fields and passes them, with httpControl and the progress callback, to
 * HttpUtils.syncUploadFile. onCancelled sets the cancel flag on that same httpControl object.
 */
package com.obtelor.android.project.readKids.utils;

import com.obtelor.android.project.readKids.UserTask;
import com.obtelor.android.project.readKids.httpUtils.FileBodyModel;
import com.obtelor.android.project.readKids.httpUtils.HttpControl;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件异步任务
 */
public class UploadAsyncTask extends UserTask<Object,Integer,Boolean> {
	/**
	 * Key under which the task is registered in UploadManager, and the remote name of the main
	 * file; the thumbnail gets ".png" appended, so "abc" sends the thumbnail as "abc.png".
	 */
	private String remotefileName;
	private final String mime;
	private String thumbnailPath;
	private String localFilePath;
	private HttpControl httpControl;
	/**
	 * Slot 0 holds the thumbnail for images and videos, or the voice file itself; slot 1 holds the
	 * main image or video, or null for voice, and upload() uses that null to choose the field
	 * names.
	 */
	private FileBodyModel[] uploadFiles = new FileBodyModel[2];
	private HttpProgressCallBack httpProgressCallBack;
	private Map<String, Object> params;	//上传文件的同时携带的参数;如语音和地理位置，其它情况params = null
	
	public UploadAsyncTask(String mime,String thumbnailPath,String localFilePath,String remotefileName,HttpControl httpControl,HttpProgressCallBack httpProgressCallBack) {
		this.thumbnailPath = thumbnailPath;
		this.localFilePath = localFilePath;
		this.remotefileName = remotefileName;
		this.mime = mime;
		this.httpControl = httpControl;
		this.httpProgressCallBack = httpProgressCallBack; 
	}
	
	/**
	 * Same as the six-argument constructor, plus extra form parameters that upload() merges in
	 * after the file fields.
	 */
	public UploadAsyncTask(String mime,String thumbnailPath,String localFilePath,String remotefileName,HttpControl httpControl,HttpProgressCallBack httpProgressCallBack, Map<String, Object> params) {
		this(mime,thumbnailPath,localFilePath,remotefileName,httpControl,httpProgressCallBack);
		this.params = params;
	}
	
	@Override
	public void onPreExecute() {
		L.i("开始上传:" + hashCode());
		// A second task started with the same remote name replaces the first in the map, so only
		// the newer one can then be cancelled by key.
		UploadManager.getInstance().add(remotefileName, this);
	}
	
	@Override
	public void onPostExecute(Boolean result) {
		L.i("结束上传:" + hashCode());
		// Removal is by value, so it works without knowing which key the task was stored under.
		UploadManager.getInstance().remove(this);
	}
	
	@Override
	public Boolean doInBackground(Object... params) {
		// A mime other than these three strings uploads nothing, yet still returns true.
		if(mime.equals("MSG_MIME_VOICE")) {
			uploadVoice();
		} else if(mime.equals("MSG_MIME_IMAGE")) {
			uploadImage();
		} else if(mime.equals("MSG_MIME_VIDEO")) {
			uploadVideo();
		}
		// The result is true whatever the upload outcome, and onPostExecute only logs it and
		// unregisters.
		return true;
	}

	private void uploadImage() {
		uploadFiles[0] = new FileBodyModel(new File(this.thumbnailPath),"image/*",this.remotefileName + ".png");
		uploadFiles[1] = new FileBodyModel(new File(this.localFilePath),"image/*",this.remotefileName);
		
		L.i("thumbnailFile remoteFileName " + uploadFiles[0].getRemoteFileName());
		L.i("thumbnailPath filepath " + uploadFiles[0].getFile().getPath());
		L.i("uploadFile remoteFileName " + uploadFiles[1].getRemoteFileName());
		L.i("uploadFile filepath " + uploadFiles[1].getFile().getPath());
		
		upload();
	}

	private void uploadVoice() {
		uploadFiles[0] = new FileBodyModel(new File(localFilePath), "audio/*", remotefileName);	//上传文件只需要主体（语音）文件
		// Slot 1 is cleared explicitly so that upload() sends the voice file alone as mediaFile.
		uploadFiles[1] = null;
		
		L.i("uploadFile remoteFileName " + uploadFiles[0].getRemoteFileName());
		L.i("uploadFile filepath " + uploadFiles[0].getFile().getPath());
		
		upload();
	}
	
	private void uploadVideo() {
		uploadFiles[0] = new FileBodyModel(new File(this.thumbnailPath),"image/*",this.remotefileName + ".png");
		uploadFiles[1] = new FileBodyModel(new File(this.localFilePath),"video/*",this.remotefileName);
		
		L.i("thumbnailFile remoteFileName " + uploadFiles[0].getRemoteFileName());
		L.i("thumbnailPath filepath " + uploadFiles[0].getFile().getPath());
		L.i("uploadFile remoteFileName " + uploadFiles[1].getRemoteFileName());
		L.i("uploadFile filepath " + uploadFiles[1].getFile().getPath());
		
		upload();
	}
	
	private void upload() {
		// The URL is read at upload time, so a change to the stored preference applies to the next
		// upload.
		String uploadUrl = SharePreferenceParamsManager.getInstance().getFtpUploadUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		// With two files, slot 0 goes out as prevFile and slot 1 as mediaFile; with only one file,
		// slot 0 becomes mediaFile.
		if(this.uploadFiles[1] != null) {
			params.put("prevFile", this.uploadFiles[0]);
			params.put("mediaFile", this.uploadFiles[1]);
		} else {
			params.put("mediaFile", this.uploadFiles[0]);
		}
		
		if(this.params != null) {
			L.i("上传了地理位置参数！");
			// Merged after the file entries, so a caller parameter named prevFile or mediaFile
			// would replace the file.
			params.putAll(this.params);
		}

		// The httpControl passed here is the same object that onCancelled flags.
		HttpUtils.getInstance().syncUploadFile(uploadUrl, params, this.httpControl, this.httpProgressCallBack);
	}
	
	@Override
	public void onCancelled() {
		// With no httpControl, cancelling leaves the upload running, with nothing logged.
		if(httpControl != null) {
			L.i("取消上传:" + this.hashCode());
			httpControl.setCancel(true);
		}
	}

}
