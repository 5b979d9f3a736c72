/*
 * Installs one shared handler as the default for uncaught exceptions in every thread. It logs the
 * thread name and the throwable, then passes both on to whichever default handler was set before
 * init ran, so that earlier handler still gets to act.
 */
package com.obtelor.android.project.readKids;

import android.app.Application;

import com.obtelor.android.project.readKids.httpUtils.L;

/**
 * Logs an uncaught exception, then hands it to the handler that was there before.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static AppExceptionHandler instance;
	private Thread.UncaughtExceptionHandler previous;

	private AppExceptionHandler() {
	}

	public static synchronized AppExceptionHandler getInstance() {
		if (instance == null) {
			instance = new AppExceptionHandler();
		}
		return instance;
	}

	public void init(Application application) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping a second install keeps previous from pointing at this handler, which would make
		// uncaughtException call itself without end.
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		L.e("uncaught exception in %s", thread.getName());
		L.e(ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
