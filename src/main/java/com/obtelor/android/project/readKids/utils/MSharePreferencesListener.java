/*
 * Listens for SharedPreferences changes and makes the NotificationSoundControl singleton re-read
 * its settings when the notification sound or vibrate key changes.
 */
package com.obtelor.android.project.readKids.utils;

import android.content.SharedPreferences;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.httpUtils.L;

public class MSharePreferencesListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The notification_sound and notification_vibrate keys reinitialise the notification sound
		// control; all other keys are ignored.
		if(Constant.NOTIFICATION_SOUND_KEY.equals(key)){
			// getString throws ClassCastException if the value stored under this key is not a
			// String.
			L.i(" 铃声  %s=%s", key, sharedPreferences.getString(key, ""));
			// Passes the application context, so the control holds no reference to an Activity.
			BeemService.NotificationSoundControl.getInstance(BeemApplication.getContext()).readSettings();
		}else if(Constant.NOTIFICATION_VIBRATE_KEY.equals(key)){
			L.i(" 铃声  %s=%s", key, sharedPreferences.getString(key, ""));
			BeemService.NotificationSoundControl.getInstance(BeemApplication.getContext()).readSettings();
		}
	}

}
