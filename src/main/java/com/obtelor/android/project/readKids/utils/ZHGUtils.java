package com.obtelor.android.project.readKids.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's small helpers: the loading dialog, running AsyncTasks, file download URLs, time
 * texts, versions and foreground checks.
 */
public final class ZHGUtils {

	/** The server's time format, as ChatListAdapter parses message timestamps. */
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	private static final long DOUBLE_CLICK_MILLIS = 500;

	private static long lastClickTime;

	private ZHGUtils() {
	}

	/** Creates and shows a spinner dialog with the message msgRes, or none when it is null. */
	public static Dialog createLoadingDialog(Context context, Integer msgRes) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (msgRes != null) {
			dialog.setMessage(context.getString(msgRes));
		}
		dialog.show();
		return dialog;
	}

	/** Runs task one at a time with the other serial tasks, or in parallel. */
	@SafeVarargs
	public static <Params> void execute(boolean serial, AsyncTask<Params, ?, ?> task, Params... params) {
		if (serial) {
			task.execute(params);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	/**
	 * The download URL of a chat file: the download base, then two folders, the first 8
	 * characters of the name and the text between its last '_' and first '.', then the name.
	 */
	public static String getDownloadURLFromFile(Context context, String name) {
		String dir1 = name.substring(0, 8);
		String dir2 = name.substring(name.lastIndexOf('_') + 1, name.indexOf('.'));
		return SharePreferenceParamsManager.getInstance().getFtpDownloadUrl() + dir1 + File.separator
				+ dir2 + File.separator + name;
	}

	/** The file path behind a file or media content uri; null when there is none. */
	public static String getRealPathFromURI(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA},
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static String localTimeToServerFormatTime(long time) {
		return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).format(new Date(time));
	}

	/** A server time as shown in lists: HH:mm today, else the date; text that isn't one as it is. */
	public static String getShowTime(String serverTime) {
		Date date;
		try {
			date = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).parse(serverTime);
		} catch (ParseException e) {
			return serverTime;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String shown = day.format(date);
		return shown.equals(day.format(new Date())) ? new SimpleDateFormat("HH:mm", Locale.US).format(date) : shown;
	}

	/** How long ago time was: 刚刚, N分钟前, N小时前, N天前, or the date after a month. */
	public static String getShortShowTime(long time) {
		long ago = System.currentTimeMillis() - time;
		if (ago < DateUtils.MINUTE_IN_MILLIS) {
			return "刚刚";
		} else if (ago < DateUtils.HOUR_IN_MILLIS) {
			return ago / DateUtils.MINUTE_IN_MILLIS + "分钟前";
		} else if (ago < DateUtils.DAY_IN_MILLIS) {
			return ago / DateUtils.HOUR_IN_MILLIS + "小时前";
		} else if (ago < 30 * DateUtils.DAY_IN_MILLIS) {
			return ago / DateUtils.DAY_IN_MILLIS + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}

	/** A voice length: 45 gives 45", 75 gives 1'15". */
	public static String secondsToMinute(int seconds) {
		if (seconds < 60) {
			return seconds + "\"";
		}
		return seconds / 60 + "'" + seconds % 60 + "\"";
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean hasJellyBean2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/** True for a second click within half a second of the last one that counted. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < DOUBLE_CLICK_MILLIS) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/** Whether the app's process is the one in front. */
	public static boolean isRunningForeground() {
		Context context = BeemApplication.getContext();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** Stops and blanks every WebView in a list row that leaves the screen. */
	public static void recycleWebview(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof WebView) {
				((WebView) child).stopLoading();
				((WebView) child).loadUrl("about:blank");
			} else if (child instanceof ViewGroup) {
				recycleWebview((ViewGroup) child);
			}
		}
	}
}
