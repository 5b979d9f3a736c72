/*
 * Application subclass that publishes itself through a static accessor, configures the shared
 * Universal Image Loader at startup, keeps flags for the connection and kill state of a service,
 * and tracks open activities in a stack that callers add to and remove from.
 */
package com.obtelor.android.project.readKids;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Stack;

public class BeemApplication extends Application {
	private boolean mIsConnected; // beem main service connected
	private boolean isBeemServiceKill;
	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Set in onCreate, so getContext returns null until the application has been created.
	 */
	private static BeemApplication context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		AppExceptionHandler.getInstance().init(this);

		enableStrictMode();

		// Loads run below normal thread priority, newest request first; the memory cache takes 20%
		// of available memory, and disk files are named by MD5 hash, capped at 1000 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.diskCacheFileCount(1000).memoryCacheSizePercentage(20)
				.build();
		ImageLoader.getInstance().init(config);
	}

	@SuppressLint("NewApi")
	private void enableStrictMode() {
	}

	public static BeemApplication getContext() {
		return context;
	}
	

	public boolean isConnected() {
		return mIsConnected;
	}

	public void setConnected(boolean isConnected) {
		this.mIsConnected = isConnected;
	}
	
	public boolean isBeemServiceKill() {
		return isBeemServiceKill;
	}

	public void setBeemServiceKill(boolean isBeemServiceKill) {
		this.isBeemServiceKill = isBeemServiceKill;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Returns the live stack itself rather than a copy, so changes made by the caller affect the
	 * tracked activities.
	 */
	public Stack<Activity> getActivities() {
		return activityStack;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only the in-memory image cache is freed; disk-cached files remain.
		ImageLoader.getInstance().clearMemoryCache();
	}
	

}
