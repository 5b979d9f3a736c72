// Stand-in for the Umeng analytics SDK (its served version lacks these members): page visits are
// not reported anywhere, and the online configuration holds no parameters, so an update check
// answers its listener with empty data.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public final class MobclickAgent {

	private static UmengOnlineConfigureListener listener;

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The answer arrives later on the main thread, to the listener set by then. */
	public static void updateOnlineConfig(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDataReceived(new JSONObject());
				}
			}
		});
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener onlineListener) {
		listener = onlineListener;
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
