package com.obtelor.android.project.readKids.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builders of the app's alert dialogs.
 */
public final class DialogManager {

	private DialogManager() {
	}

	/** A message with buttons[0] as the positive button and buttons[1], if given, as the negative. */
	public static AlertDialog.Builder createAlertDialogBuilder(Context context, int message, int[] buttons,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
		builder.setPositiveButton(buttons[0], listener);
		if (buttons.length > 1) {
			builder.setNegativeButton(buttons[1], listener);
		}
		return builder;
	}
}
