/*
 * A process-wide registry of running upload tasks keyed by string (UploadAsyncTask uses its remote
 * file name), and of progress listeners stored under keys of the same kind. Tasks add themselves
 * before running and remove themselves when done; the cancel methods call cancel(false) on the
 * task and drop it from the map at once. notifyProgress forwards a value to whatever listener is
 * stored for the key. The two maps are independent, so a listener stays until removeProgress or
 * cancelAll, even after its task ends.
 */
package com.obtelor.android.project.readKids.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传任务管理器(根据key区分每个任务)
 */
public class UploadManager {

	/**
	 * Created lazily by getInstance.
	 */
	private static UploadManager uploadManager;
	
	//保存正在进行的上传任务
	private Map<String, UploadAsyncTask> taskMap = new ConcurrentHashMap<String, UploadAsyncTask>();
	
	//为每个任务根据key设定一个进度监听器
	private Map<String, ProgressListener> listenerMap = new ConcurrentHashMap<String, UploadManager.ProgressListener>(5);
	
	/**
	 * Double-checked: the class lock is taken only while the instance is still null.
	 */
	public static UploadManager getInstance() {
		if(uploadManager == null) {
			synchronized (UploadManager.class) {
				if(uploadManager == null) {
					uploadManager = new UploadManager();
				}
			}
		}
		
		return uploadManager;
	}
	
	public void add(String key,UploadAsyncTask asyncTask) {
		taskMap.put(key, asyncTask);
	}
	
	public void remove(UploadAsyncTask asyncTask) {
		// Removes one entry whose value equals the task; a task stored under two keys would keep
		// the other entry.
		taskMap.values().remove(asyncTask);
	}
	
	public void notifyProgress(String key,int progress) {
		// Progress for a key with no listener is dropped without error.
		ProgressListener listener = listenerMap.get(key);
		if(listener != null) {
			listener.onProgress(progress);
		}
	}
	
	public void setProgressListener(String key,ProgressListener progressListener) {
		listenerMap.put(key, progressListener);
	}
	
	//释放每个任务下的进度监听器
	public void removeProgress(String key) {
		listenerMap.remove(key);
	}
	
	/**
	 * 取消某个任务
	 * @param asyncTask 要取消的任务
	 */
	public void cancel(UploadAsyncTask asyncTask) {
		// containsValue scans every stored task, and a task that is no longer registered is not
		// cancelled.
		if(asyncTask == null || !taskMap.containsValue(asyncTask)) {
			return;
		}
		
		asyncTask.cancel(false);
		// The entry is dropped here rather than waiting for the task's onPostExecute.
		taskMap.values().remove(asyncTask);
	}
	
	public void cancel(String key) {
		if(key == null || !taskMap.containsKey(key)) {
			return;
		}
		
		UploadAsyncTask task = taskMap.get(key);
		task.cancel(false);		//取消正在进行的上传任务
		if(task != null) {
			taskMap.remove(key);	//将任务从taskMap中删除
		}
	}
	
	/**
	 * 取消所有任务
	 */
	public void cancelAll() {
		// ConcurrentHashMap iteration does not throw if a task removes itself while the loop runs.
		for(Map.Entry<String, UploadAsyncTask> entry : taskMap.entrySet()) {
			entry.getValue().cancel(false);
		}
		taskMap.clear();
		// Unlike the single-task cancel methods, this also drops every progress listener.
		listenerMap.clear();
	}
	
	/*
	 * 上传文件进度监听接口
	 */
	public interface ProgressListener {
		void onProgress(int progress);
	}
}
