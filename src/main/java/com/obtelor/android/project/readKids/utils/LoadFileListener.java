package com.obtelor.android.project.readKids.utils;

/**
 * Reports one file load: its start, the percent done (optional to follow), then the local path
 * or a failure.
 */
public abstract class LoadFileListener {

	public abstract void onBegin();

	public void onProgress(int progress) {
	}

	public abstract void onSuccess(String filePath);

	public abstract void onFailure();
}
