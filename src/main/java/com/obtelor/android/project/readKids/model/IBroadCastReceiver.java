package com.obtelor.android.project.readKids.model;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;

public abstract class IBroadCastReceiver extends BroadcastReceiver {
	
	/**
	 * Resolved once when the class loads, which requires the application context to exist by then.
	 */
	public static final String AC_SUFFER = BeemApplication.getContext().getResources().getResourcePackageName(R.string.app_name);

	/**
	 * The actions this receiver is registered for; receivers that are registered with their own
	 * filter override it.
	 */
	public IntentFilter createIntentFilter() {
		return new IntentFilter();
	}
	
}
