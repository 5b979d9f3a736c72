package com.obtelor.android.project.readKids.httpUtils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The app's log: a format string and its arguments, under one tag.
 */
public final class L {

	private static final String TAG = "readKids";

	private L() {
	}

	public static void i(String fmt, Object... args) {
		Log.i(TAG, text(fmt, args));
	}

	public static void d(String fmt, Object... args) {
		Log.d(TAG, text(fmt, args));
	}

	public static void e(String fmt, Object... args) {
		Log.e(TAG, text(fmt, args));
	}

	public static void v(String fmt, Object... args) {
		Log.v(TAG, text(fmt, args));
	}

	public static void w(String fmt, Object... args) {
		Log.w(TAG, text(fmt, args));
	}

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}

	/** URL-encoded text holds '%', so a message without arguments is logged as it is. */
	private static String text(String fmt, Object... args) {
		if (args == null || args.length == 0) {
			return String.valueOf(fmt);
		}
		try {
			return String.format(fmt, args);
		} catch (IllegalFormatException e) {
			return fmt + " " + Arrays.toString(args);
		}
	}
}
