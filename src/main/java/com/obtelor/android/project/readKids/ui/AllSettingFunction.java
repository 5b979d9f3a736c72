package com.obtelor.android.project.readKids.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.httpUtils.L;

/**
 * The settings behind SettingFragment's contacts row (INTENT_FLAG_TYPE 0) and notifications row (1).
 * Only what the app reads is shown: the notification sound and vibrate switches, kept in the default
 * preferences. No contact setting is read anywhere, so the contacts screen has none.
 */
public class AllSettingFunction extends BaitaiBaseActivity implements CompoundButton.OnCheckedChangeListener {

	private static final byte INTENT_FLAG_NOTIFY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_setting_function);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.head_center_tv);
		// SettingFragment sends the row as a byte extra, so it is read as a byte.
		if (getIntent().getByteExtra("INTENT_FLAG_TYPE", (byte) 0) == INTENT_FLAG_NOTIFY) {
			title.setText(R.string.setting_notification);
			findViewById(R.id.ll_notification_settings).setVisibility(View.VISIBLE);
			bind(R.id.cb_notification_sound, Constant.NOTIFICATION_SOUND_KEY);
			bind(R.id.cb_notification_vibrate, Constant.NOTIFICATION_VIBRATE_KEY);
		} else {
			title.setText(R.string.setting_contact);
		}
	}

	/** Both switches are on until the user turns them off, as BeemService reads them. */
	private void bind(int id, String key) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setTag(key);
		box.setChecked(Boolean.parseBoolean(sharePreferences.getString(key, "true")));
		box.setOnCheckedChangeListener(this);
	}

	/**
	 * Saved as the text "true" or "false": MSharePreferencesListener and
	 * BeemService.NotificationSoundControl read these keys with getString.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String key = (String) buttonView.getTag();
		L.i("setting %s=%s", key, isChecked);
		sharePreferences.edit().putString(key, String.valueOf(isChecked)).commit();
	}
}
