/*
 * Logs a user in in two stages: login posts the name and password to the web API's checkAccount
 * action, and onAccountChecked, back on the UI thread, stores the answered server settings and the
 * credentials and starts the XMPP connection. connectionListener then saves the account and opens
 * ContactList, or shows the error. A login starts from the button, from a finished registration in
 * onResume, or by itself in onCreate while an account is configured. Saved accounts fill the name
 * field's drop-down. loadingDialog is shared by these stages, and dismissLoading closes it on
 * success or failure.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.CheckAccountData;
import com.obtelor.android.project.readKids.bll.CheckAccountGetJIDData;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.AccountDB;
import com.obtelor.android.project.readKids.httpUtils.HttpResponseCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.service.login.Account;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.BabyOnline.RegisterPhoneActivity;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login screen: the web API checks the account, then the chat service logs in over XMPP. A
 * configured account logs in by itself unless the intent says allowAutoLogin false.
 */
public class LoginActivity extends BaitaiBaseActivity {

	/** RegisterPhoneActivity sets it to REGISTERED once it has saved a new account's name and password. */
	public static int register_result;

	/**
	 * onResume checks for this value and resets register_result to 0, so a later resume doesn't
	 * log in again.
	 */
	public static final int REGISTERED = 4113;
	/**
	 * Expected in the account_confict_key extra; then the conflict message is shown and auto-login
	 * is skipped.
	 */
	public static final int ACCOUNT_CONFLICT = 4097;

	private AutoCompleteTextView nameText;
	private EditText pwdText;
	private Dialog loadingDialog;
	private List<Account> accounts = new ArrayList<Account>();

	/**
	 * Added in onAccountChecked just before connect(). Each callback removes it first, so one
	 * login attempt is answered once.
	 */
	private final ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {
		@Override
		public void onAuthorized() {
			ConnectionManager.getInstance().removeListener(this);
			// The account is saved before leaving, so the next login screen offers it in the
			// drop-down.
			rememberAccount();
			dismissLoading();
			startActivity(new Intent(LoginActivity.this, ContactList.class));
			finish();
		}

		@Override
		public void onError(String errorMsg) {
			ConnectionManager.getInstance().removeListener(this);
			dismissLoading();
			// An empty error message falls back to the generic network error text.
			showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.error_network_a) : errorMsg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Finishes any earlier login screen still listed, so only this instance stays in loginACs.
		for (LoginActivity other : loginACs) {
			other.finish();
		}
		loginACs.clear();
		loginACs.add(this);

		nameText = (AutoCompleteTextView) findViewById(R.id.login_name);
		pwdText = (EditText) findViewById(R.id.login_pwd);
		accounts = new AccountDB().getAccountList();
		List<String> names = new ArrayList<String>();
		for (Account account : accounts) {
			names.add(account.getLoginname());
		}
		nameText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, names));
		nameText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sets the password of the saved account with the picked name; rememberAccount
				// deletes by name before inserting, so there is normally one match.
				String name = (String) parent.getItemAtPosition(position);
				for (Account account : accounts) {
					if (account.getLoginname().equals(name)) {
						pwdText.setText(account.getPassword());
					}
				}
			}
		});
		// Prefills the first saved account, and its password only while an account is configured.
		if (!accounts.isEmpty()) {
			nameText.setText(accounts.get(0).getLoginname());
			if (AccountManager.getInstance().isAccountConfig()) { // a logout clears the saved password
				pwdText.setText(accounts.get(0).getPassword());
			}
		}
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, but the password is passed as typed.
				login(nameText.getText().toString().trim(), pwdText.getText().toString());
			}
		});
		if (FurtherControl.hasFurther(this, FurtherControl.Register_Further_Key)) {
			View register = findViewById(R.id.login_register);
			register.setVisibility(View.VISIBLE);
			register.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(LoginActivity.this, RegisterPhoneActivity.class));
				}
			});
		}

		Intent intent = getIntent();
		AccountManager accountManager = AccountManager.getInstance();
		// ERROR_MSG holds a string resource id, and string_conflict_info is the default when it is
		// missing.
		if (intent.getIntExtra("account_confict_key", 0) == ACCOUNT_CONFLICT) {
			new AlertDialog.Builder(this).setMessage(intent.getIntExtra("ERROR_MSG", R.string.string_conflict_info))
					.setPositiveButton(R.string.OkButton, null).show();
		} else if (accountManager.isAccountConfig() && intent.getBooleanExtra("allowAutoLogin", true)) {
			// Auto-login runs unless allowAutoLogin is false; a missing extra counts as true.
			nameText.setText(accountManager.getLoginName());
			pwdText.setText(accountManager.getLoginPWD());
			login(accountManager.getLoginName(), accountManager.getLoginPWD());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before logging in, so one registration triggers one login.
		if (register_result == REGISTERED) {
			register_result = 0;
			AccountManager accountManager = AccountManager.getInstance();
			nameText.setText(accountManager.getLoginName());
			pwdText.setText(accountManager.getLoginPWD());
			login(accountManager.getLoginName(), accountManager.getLoginPWD());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginACs.remove(this);
		// Removes the listener in case the screen closes while the connection is still pending, so
		// no callback reaches a finished activity.
		ConnectionManager.getInstance().removeListener(connectionListener);
		dismissLoading();
	}

	/** The web API's account check, then, with the server settings it answers, the XMPP login. */
	private void login(final String name, final String pwd) {
		// An empty name or password stops here, before any dialog or request.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			showToast(R.string.login_empty);
			return;
		}
		// Closes a dialog left by an earlier attempt before creating the new one, so repeated taps
		// don't stack dialogs.
		dismissLoading();
		loadingDialog = ZHGUtils.createLoadingDialog(this, R.string.logining);
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginname", name);
		params.put("password", pwd);
		String url = SharePreferenceParamsManager.getInstance().getWeburl() + "userManageAction!checkAccount";
		HttpUtils.getInstance().executePost(url, params, new HttpResponseCallBack() {
			@Override
			public void onComplete(final Exception e, final String response) {
				// The callback may run off the UI thread; runOnUiThread brings it back before
				// views or dialogs are touched.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onAccountChecked(e, response, name, pwd);
					}
				});
			}
		});
	}

	private void onAccountChecked(Exception e, String response, String name, String pwd) {
		// The screen may have closed while the request ran; then the answer is dropped.
		if (isFinishing()) {
			return;
		}
		// A transport error or a null parse result counts as a network error; a status other than
		// "true" shows the server's own message.
		CheckAccountData data = e == null ? new Gson().fromJson(response, CheckAccountData.class) : null;
		if (data == null || !"true".equals(data.getStatus())) {
			dismissLoading();
			showToast(data == null ? getString(R.string.error_network_a) : data.getMessage());
			return;
		}
		CheckAccountGetJIDData login = data.getResultData().getByTalkLoginResult();
		// The answered server settings go into both preference stores and the credentials into
		// AccountManager before the connection starts.
		SharePreferenceParamsManager.getInstance().saveServerConfig(login);
		AccountManager accountManager = AccountManager.getInstance();
		accountManager.setLoginName(name);
		accountManager.setLoginPWD(pwd);
		accountManager.setSelfJID(login.getJid());
		AppFileDirManager.destory();
		accountManager.setLoginAT(login.getLoginid());
		// Counts one more successful account check.
		accountManager.setLoginCounts(accountManager.getLoginCounts() + 1);
		PreferencesManager.getInstance().saveServerConfig(login);
		// The listener is added before connect() is called.
		ConnectionManager.getInstance().addListener(connectionListener);
		ConnectionManager.getInstance().connect();
	}

	private void rememberAccount() {
		Account account = new Account();
		account.setLoginname(AccountManager.getInstance().getLoginName());
		account.setUsername(AccountManager.getInstance().getLoginName());
		account.setPassword(AccountManager.getInstance().getLoginPWD());
		AccountDB accountDB = new AccountDB();
		// Deleting by login name first keeps one row per name, so the drop-down lists each account
		// once, with its latest password.
		accountDB.deleteByLoginname(account.getLoginname());
		accountDB.insertAccount(account);
	}

	private void dismissLoading() {
		// Nulling the field lets login, the listener and onDestroy each call this more than once.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
