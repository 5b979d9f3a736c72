package com.obtelor.android.project.readKids.ui;

import android.content.Intent;
import android.os.Bundle;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.constant.FurtherControl;

/**
 * The launcher: the splash, the forced update check when the config asks for it, then the login
 * screen.
 */
public class LoginAnim extends BaitaiBaseActivity {

	private static final int REQUEST_UPDATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_anim);
		if (FurtherControl.hasFurther(this, FurtherControl.ForcedUpdate_Further_Key)) {
			startActivityForResult(new Intent(this, ForcedUpdateActivity.class), REQUEST_UPDATE);
		} else {
			openLogin();
		}
	}

	/** RESULT_OK: no update is needed; RESULT_CANCELED: an update is under way or was refused. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
			openLogin();
		} else {
			finish();
		}
	}

	private void openLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
