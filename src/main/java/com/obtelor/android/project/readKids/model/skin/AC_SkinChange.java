package com.obtelor.android.project.readKids.model.skin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

/**
 * The "change skin" screen of SettingFragment. Its row shows only with the skin_change_further
 * flag, and nothing in the app reads a skin, so the screen has no skin to offer.
 */
public class AC_SkinChange extends BaitaiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_skin_change);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.setting_skin);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, AC_SkinChange.class);
	}
}
