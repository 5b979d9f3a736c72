// Stand-in for the Umeng update SDK (not served by any registry): there is no update service, so
// a check answers "no update" (status 1) unless a test's own call to offerUpdate has given it a
// newer version (status 0), or to timeOut has made checks time out (status 3). No package is ever
// downloaded.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public final class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;
	private static UpdateResponse offered;
	private static int timeouts;

	private UmengUpdateAgent() {
	}

	/** For tests only: the version the service offers from now on (null: none). */
	public static void offerUpdate(UpdateResponse response) {
		offered = response;
	}

	/** For tests only: the next checks, as many as given, time out. */
	public static void timeOut(int checks) {
		timeouts = checks;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/** Answers the update listener later on the main thread. */
	public static void forceUpdate(Context context) {
		final UpdateResponse response = offered;
		final boolean timedOut = timeouts > 0;
		if (timedOut) {
			timeouts--;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(timedOut ? 3 : response == null ? 1 : 0, timedOut ? null : response);
				}
			}
		});
	}

	/** No package is ever downloaded ahead. */
	public static File downloadedFile(Context context, UpdateResponse response) {
		return null;
	}

	/** The download starts and ends at once without a file (result 0). */
	public static void startDownload(Context context, UpdateResponse response) {
		post(new Runnable() {
			@Override
			public void run() {
				if (downloadListener != null) {
					downloadListener.OnDownloadStart();
					downloadListener.OnDownloadEnd(0, null);
				}
			}
		});
	}

	/** Never reached: downloadedFile gives no file to install. */
	public static void startInstall(Context context, File file) {
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
