/*
 * Lets the user change the login password. onClick checks the three fields against the password
 * stored by AccountManager and against a character pattern, then calls changePassword in the
 * background through the IZHGAccountManager that ServerConnection obtains from the bound service.
 * The service is bound in onResume and unbound in onPause, which also clears accountManager, so a
 * change can go through only while the screen is resumed and connected. On success the new
 * password is stored locally and the screen closes.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.aidl.IZHGAccountManager;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

public class ChangedPwdAc extends BaitaiBaseActivity implements View.OnClickListener {
	
	private Button btn_submit;
	private EditText edit_old,edit_new,edit_confirm;
	/**
	 * Read once in onCreate; the old-password field must match it exactly.
	 */
	private String oldPwd = "";
	private ServerConnection sconnect = new ServerConnection();
	private IZHGAccountManager accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_ac);
		Button rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setVisibility(View.GONE);
		TextView mHeadTitle = (TextView) findViewById(R.id.head_center_tv);
		mHeadTitle.setText(R.string.login_settings_button);
		
		oldPwd = AccountManager.getInstance().getLoginPWD();
		
		edit_old = (EditText) findViewById(R.id.edit_old_pwd);
		edit_new = (EditText) findViewById(R.id.edit_new_pwd);
		edit_confirm = (EditText) findViewById(R.id.edit_confirm_pwd);
		btn_submit = (Button) findViewById(R.id.btn_changed_pwd);
		
		btn_submit.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bindService(SERVICE_INTENT, sconnect, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unbindService(sconnect);
		accountManager = null;
	}

	@Override
	public void onClick(View v) {
		final String oldTxt = edit_old.getText().toString();
		final String newTxt = edit_new.getText().toString();
		String confirmTxt = edit_confirm.getText().toString();
		// Allows 6 to 15 characters drawn from letters, digits and the listed punctuation, with no
		// spaces: "abc12" fails at five characters, while "abc123" passes.
		String limit = "^[\\+={}\\[\\]\\|:;\"'<>,.?/\\$A-Za-z0-9`~!@#$%^&*()_-]{6,15}?$";
		// The checks run in this order and only the first failure shows a toast; a wrong old
		// password is reported even if the new fields also differ.
		if(!oldPwd.equals(oldTxt)){
			showToast(R.string.settings_change_pwd_olderror);
		}else if("".equals(newTxt)){
			showToast(R.string.settings_change_pwd_newerror);
		}else if(!newTxt.equals(confirmTxt)){
			showToast(R.string.settings_change_pwd_confirmerror);
		}else if(!newTxt.matches(limit)){
			showToast(R.string.settings_change_pwd_match);
		}else{ //修改密码
			ZHGUtils.execute(false, new AsyncTask<Void, Void, Boolean>() {
				Dialog dialog = null;
				
				@Override
				protected void onPreExecute() {
					dialog = ZHGUtils.createLoadingDialog(context, null);
					super.onPreExecute();
				}
				@Override
				protected Boolean doInBackground(Void... params) {
					// A RemoteException, or no service connected (before onServiceConnected or
					// after onPause), leaves false, which shows the failure toast.
					Boolean b = false;
					// Read once into a local, so that onPause clearing the field cannot change the
					// value between the null check and the call.
					IZHGAccountManager manager = accountManager;
					try {
						b = manager != null && manager.changePassword(newTxt);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return b;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					// Runs on the UI thread after the background call; the locally stored password
					// is updated only after the remote change reports success.
					dialog.dismiss();
					if (result) {
						AccountManager.getInstance().setLoginPWD(newTxt);
						showToast(R.string.settings_change_pwd_success);
						finish();
					} else {
						showToast(R.string.settings_change_pwd_failed);
					}
				}
			}, new Void[0]);
		} 
	}
	private class ServerConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IXmppFacade xmppFacade = IXmppFacade.Stub.asInterface(service);
            try {
            	// A RemoteException leaves accountManager null, so every submit fails until a
            	// later connection sets it.
            	accountManager = xmppFacade.getAccountManager();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
		
	}
	public static Intent createIntent(Context context) {
        return new Intent(context,ChangedPwdAc.class);
    }

}
