/*
 * Phone-number registration screen: the user enters a mobile number and confirms it in a dialog to
 * request an SMS captcha. The number, captcha, nickname and invite code are then sent to the
 * server as one JSON field. A successful captcha request locks the number field and starts a
 * sixty-second countdown on the send label, run by the shared handler and runnable. A successful
 * registration stores the returned account and password in registerAccount and registerPwd and
 * shows the server's message; confirming that message hands the credentials to AccountManager and
 * closes the screen. The invite code comes from the launching intent or from a class chosen in
 * RegisterChooseRoomActivity.
 */
package com.obtelor.android.project.readKids.ui.BabyOnline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.BaseData;
import com.obtelor.android.project.readKids.bll.BaseLoginUserModelResultData;
import com.obtelor.android.project.readKids.bll.LoginUserModel;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.RegisterChooseRoomActivity;
import com.obtelor.android.project.readKids.ui.SimpleBrowserActivity;
import com.obtelor.android.project.readKids.utils.AjaxCallBack;
import com.obtelor.android.project.readKids.utils.FinalHttp;
import com.obtelor.android.project.readKids.utils.MyAjaxParams;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;

public class RegisterPhoneActivity extends BaitaiBaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key holding an invite URL; onCreate keeps only the text after its last '='.
	 */
	public static final String REGISTER_INVITECODE = "REGISTER_INVITECODE";
	private ImageButton ibtn_register_help;
	private EditText phoneNumber;
	private EditText register_code;
	private EditText et_register_nick;
	private EditText et_register_invitecode;
	private AlertDialog.Builder alertBuilder;
	private AlertDialog.Builder centerPwdBuilder;
	/**
	 * Filled only after a successful registration reply with a non-empty account and password; the
	 * result dialog's OK button reads these two fields.
	 */
	private String registerAccount = "";
	private String registerPwd = "";
	private Dialog successDialog;
	private TextView getcode_tv;
	private String getcode_tv_str;
	private String register_send_replay;
	/**
	 * Set while a registration request is in flight, so repeated taps on the register button send
	 * only one request.
	 */
	private boolean isloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone);
		// The header's right button acts as the register button; its click is handled under
		// head_right_btn in onClick.
		Button rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setText(R.string.settings_change_pwd_btn);

		TextView head_center_tv = (TextView) findViewById(R.id.head_center_tv);
		head_center_tv.setText(R.string.register_str);
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		register_code = (EditText) findViewById(R.id.register_code);
		et_register_nick = (EditText) findViewById(R.id.et_register_nick);
		et_register_invitecode = (EditText) findViewById(R.id.et_register_invitecode);
		ibtn_register_help =  (ImageButton) findViewById(R.id.ibtn_register_help);
		getcode_tv = (TextView) findViewById(R.id.getcode);
		getcode_tv.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// The default label is kept so the countdown can restore it when it reaches zero.
		getcode_tv_str = getResources().getString(R.string.register_send);
		register_send_replay = getResources().getString(
				R.string.register_send_replay);

	
		ibtn_register_help = (ImageButton) findViewById(R.id.ibtn_register_help);
		
		ibtn_register_help.setOnClickListener(this);
		findViewById(R.id.tv_register_chooseroom).setOnClickListener(this);
		Intent intent = this.getIntent();
		if(intent!=null){
			String inviteUrl = intent.getStringExtra(REGISTER_INVITECODE);
			if(!TextUtils.isEmpty(inviteUrl)){
				// Takes the text after the last '='; for "a=1&code=AB12" this gives "AB12". With
				// no '=', lastIndexOf returns -1, so the whole extra is used.
				String invitecode = inviteUrl.substring(inviteUrl.lastIndexOf("=")+1, inviteUrl.length());
				et_register_invitecode.setText(invitecode);
			}
		}
	
	
	}

	/**
	 * Posts the number as MobileNum to the captcha endpoint. On a status of "true", focus moves to
	 * the captcha field, the number field and send label are disabled, the nickname defaults to
	 * the number and the countdown starts one second later. Any other status shows the server
	 * message as a toast. Parse errors are only printed.
	 */
	private void GetCaptchaByMobileNum(String phno) {
		final FinalHttp fh = FinalHttp.getInstance();
		final String url = SharePreferenceParamsManager.getInstance()
				.getWeburl() + "userManageAction!getCaptchaByMobileNum";
		MyAjaxParams mAjaxParams = new MyAjaxParams();
		mAjaxParams.put("MobileNum", phno);
		fh.post(url, mAjaxParams, new AjaxCallBack<String>(context) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (context != null && t != null) {
					showToast(t.toString());
				}
			}

			@Override
			public void onSuccess(String resultData) {
				if (resultData != null) {
					try {
						BaseData mBaseData = new BaseData();
						Gson versionGson = new Gson();
						mBaseData = versionGson.fromJson(resultData,
								BaseData.class);
						if ("true".equals(mBaseData.getStatus())) {
							register_code.requestFocus();
							handler.postDelayed(runnable, 1000);
							// Locking the number keeps it matching the requested captcha until the
							// countdown re-enables it.
							phoneNumber.setEnabled(false);
							phoneNumber.setFocusable(false);
							phoneNumber.setFocusableInTouchMode(false);
							getcode_tv.setEnabled(false);
							et_register_nick.setText(phoneNumber.getText()
									.toString());
						} else {
							showToast(mBaseData.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

	}

	/**
	 * Shared OK handler for the validation alerts; it only closes the dialog.
	 */
	DialogInterface.OnClickListener docl = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		String phoneNumberStr = phoneNumber.getText().toString();
		String registerCode = register_code.getText().toString();
		switch (v.getId()) {
		case R.id.head_right_btn:
			String invitecode = et_register_invitecode.getText().toString();
			// 注册
			if (alertBuilder == null) {
				// The builder is created once and reused; only its message changes for each
				// failure.
				alertBuilder = new AlertDialog.Builder(context);
				alertBuilder.setMessage(R.string.register_error);
				alertBuilder.setTitle(R.string.voice_label_dialog_title);
				alertBuilder.setPositiveButton(R.string.OkButton, docl);
			}
			// checkPhoneNumber returns true when the number fails. Checks run in the order number,
			// captcha, invite code, and only the first failure is shown.
			if (checkPhoneNumber(phoneNumberStr)) {

				phoneNumber.requestFocus();
				alertBuilder.setMessage(R.string.register_check_phone);
				alertBuilder.show();
			} else if (registerCode == null || "".equals(registerCode)) {
				alertBuilder.setMessage(R.string.register_code_message);
				alertBuilder.show();
				register_code.requestFocus();
			} else if(TextUtils.isEmpty(invitecode)){
				alertBuilder.setMessage(R.string.register_invitecode_message);
				alertBuilder.show();
				et_register_invitecode.requestFocus();
			}else {
				registerByMobile(phoneNumberStr, registerCode);
			}

			break;
		case R.id.getcode:
			// A valid number is first shown back to the user in a confirmation dialog; the captcha
			// is requested only if they press OK.
			if (!checkPhoneNumber(phoneNumberStr)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(getResources().getString(
						R.string.register_center_info, phoneNumberStr));
				builder.setTitle(R.string.register_center_title);
				DialogOnClickListener mDialogOnClickListener = new DialogOnClickListener();
				// A flag of true marks this listener as the captcha confirmation, so its OK button
				// calls GetCaptchaByMobileNum with the stored number.
				mDialogOnClickListener.setFlag(true);
				mDialogOnClickListener.setPhno(phoneNumberStr);
				builder.setPositiveButton(R.string.OkButton,
						mDialogOnClickListener);
				builder.setNegativeButton(R.string.CancelButton,
						mDialogOnClickListener);
				builder.setCancelable(false);
				builder.show();
			} else {
				if (alertBuilder == null) {
					alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setMessage(R.string.register_error);
					alertBuilder.setTitle(R.string.voice_label_dialog_title);
					alertBuilder.setPositiveButton(R.string.OkButton, docl);
				}
				phoneNumber.requestFocus();
				alertBuilder.setMessage(R.string.register_check_phone);
				alertBuilder.show();
			}
			break;
		case R.id.ibtn_register_help:
			// Opens the help page at the server base URL plus the helpurl string resource.
			Intent intent = new Intent(this, SimpleBrowserActivity.class);
			intent.putExtra(
					"WEB_URL",
					SharePreferenceParamsManager.getInstance().getWeburl()
							+ getString(R.string.helpurl));
			startActivity(intent);
			break;
		case R.id.tv_register_chooseroom:
			// The chosen class comes back through onActivityResult.
			startActivityForResult(new Intent(this, RegisterChooseRoomActivity.class), Constant.chooseRoomResult);
			break;
		default:
			break;
		}
	}

	/**
	 * 手机号验证
	 * 
	 * @param number
	 * @return 验证不通过返回true
	 */
	private boolean checkPhoneNumber(String number) {
		// Inverted result: true means the number is empty or does not match, and false means it is
		// accepted.
		if (number == null || "".equals(number)) {
			return true;
		} else {
			// An optional leading 0, then 1, any digit and nine more digits. "13812345678" (11
			// digits) passes; "1381234567" (10 digits) fails.
			String phNoLimit = "^0?1(1|2|3|4|5|6|7|8|9|0)\\d{9}$";
			if (number.matches(phNoLimit)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/** A chosen class's id is its invite code; its label replaces the choose-a-class text. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is compared with chooseRoomResult.
		if (resultCode == Constant.chooseRoomResult) {
			et_register_invitecode.setText(data.getStringExtra(Constant.roomJID_key));
			((TextView) findViewById(R.id.tv_register_chooseroom)).setText(data.getStringExtra(Constant.roomJID_info_key));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Serves two dialogs, told apart by flag: true for the captcha confirmation, false for the
	 * registration result.
	 */
	class DialogOnClickListener implements DialogInterface.OnClickListener {
		private boolean flag;
		private String phno;

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		public void setPhno(String phno) {
			this.phno = phno;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (flag) {
				// The negative button only dismisses.
				if (DialogInterface.BUTTON_POSITIVE == which) {
					if (phno != null && !"".equals(phno)) {
						GetCaptchaByMobileNum(phno);
					}
				}
			} else {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					if (registerAccount != null && !"".equals(registerAccount)
							&& registerPwd != null && !"".equals(registerPwd)) {
						// Marks the login screen's shared result as registered and hands it the
						// new credentials before this screen closes.
						LoginActivity.register_result = LoginActivity.REGISTERED;
						AccountManager.getInstance().setLoginName(
								registerAccount);
						AccountManager.getInstance().setLoginPWD(registerPwd);
						RegisterPhoneActivity.this.finish();
					}
				}
			}
			// Every branch and button ends by dismissing the dialog.
			dialog.dismiss();
		}
	};

	/**
	 * Sends the account, captcha, invite code and nickname as one JSON string in registerInfoJson.
	 * Does nothing while isloading is set. On failure the flag and the loading dialog are reset
	 * and the error is shown as a toast.
	 */
	private void registerByMobile(String phno, String code) {
		if(!isloading){
			final FinalHttp fh = FinalHttp.getInstance();
			final String url = SharePreferenceParamsManager.getInstance()
					.getWeburl() + "userManageAction!registerByMobile";
			MyAjaxParams mAjaxParams = new MyAjaxParams();
			RegisterInfo registerInfo = new RegisterInfo();
			registerInfo.setAccount(phno);
			registerInfo.setCaptcha(code);
			registerInfo.setInvitecode(et_register_invitecode.getText().toString());
			registerInfo.setNickname(et_register_nick.getText().toString());
			Gson versionGson = new Gson();
			String jsonstr = versionGson.toJson(registerInfo);
			mAjaxParams.put("registerInfoJson", jsonstr);
			isloading = true;
			// The loading dialog is built once and reused for later attempts.
			if (successDialog == null) {
				successDialog = ZHGUtils.createLoadingDialog(context, null);
			}
			fh.post(url, mAjaxParams, new AjaxCallBack<String>(context) {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					isloading = false;
					if (successDialog != null)
						successDialog.dismiss();
					if (context != null && t != null) {
						showToast(t.toString());
					}
				}

				@Override
				public void onSuccess(String resultData) {
					if (resultData != null) {
						try {
							BaseLoginUserModelResultData mBaseData = new BaseLoginUserModelResultData();
							Gson versionGson = new Gson();
							mBaseData = versionGson.fromJson(resultData,
									BaseLoginUserModelResultData.class);
							// The result dialog appears only for a "true" status whose login model
							// has a non-empty account and password; other "true" replies end
							// without a message.
							if ("true".equals(mBaseData.getStatus())) {
								LoginUserModel mLoginUserModel = mBaseData
										.getResultData().getLoginUserModel();
								if (mLoginUserModel != null) {
									String account = mLoginUserModel
											.getAccount();
									String pwd = mLoginUserModel.getPwd();
									if (account != null && !"".equals(account)
											&& pwd != null && !"".equals(pwd)) {

										registerAccount = account;
										registerPwd = pwd;
										// Built once with a flag-false listener; later replies
										// only replace the message.
										if (centerPwdBuilder == null) {
											centerPwdBuilder = new AlertDialog.Builder(
													context);
											DialogOnClickListener mDialogOnClickListener = new DialogOnClickListener();
											mDialogOnClickListener
													.setFlag(false);
											centerPwdBuilder
													.setTitle(R.string.voice_label_dialog_title);
											centerPwdBuilder
													.setPositiveButton(
															R.string.OkButton,
															mDialogOnClickListener);
											centerPwdBuilder
													.setNegativeButton(
															R.string.CancelButton,
															mDialogOnClickListener);
											centerPwdBuilder
													.setCancelable(false);
										}

										centerPwdBuilder.setMessage(mBaseData
												.getMessage());
										centerPwdBuilder.show();
									}
								}
							} else {
								showToast(mBaseData.getMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs after parsing, whether it succeeded or threw, so the next tap
							// can send again.
							if (successDialog != null)
								successDialog.dismiss();
							isloading = false;
						}
					}
				}

			});
		}
	}

	/**
	 * A plain Handler with no message handling, bound to the Looper of the thread that builds the
	 * activity; it only schedules the countdown.
	 */
	private Handler handler = new Handler() {
	};

	private Runnable runnable = new Runnable() {
		// Seconds left. The value carries over between runs because the same runnable instance is
		// reposted.
		private int num = 60;

		@Override
		public void run() {
			// The first run, one second after the captcha succeeds, shows 59; values below ten get
			// a leading zero, so 9 shows as 09.
			num--;
			// At zero the label and the number field are re-enabled, and the count resets to 60
			// for the next request.
			if (num == 0) {
				getcode_tv.setTextSize(16);
				getcode_tv.setText(getcode_tv_str);
				getcode_tv.setEnabled(true);
				phoneNumber.setFocusableInTouchMode(true);
				phoneNumber.setEnabled(true);
				phoneNumber.setFocusable(true);
				handler.removeCallbacks(runnable);
				num = 60;
			} else {
				getcode_tv.setTextSize(13);
				if (num < 10) {
					getcode_tv.setText("(0" + num + "秒后)"
							+ register_send_replay);
				} else {
					getcode_tv.setText("(" + num + "秒后)" + register_send_replay);
				}
				// Reposting itself every second keeps the countdown going until num reaches zero.
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Serialized by Gson into registerInfoJson, with these field names as the JSON keys.
	 */
	class RegisterInfo {
		private String account;
		private String captcha;
		private String nickname;
		private String invitecode;

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getCaptcha() {
			return captcha;
		}

		public void setCaptcha(String captcha) {
			this.captcha = captcha;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getInvitecode() {
			return invitecode;
		}

		public void setInvitecode(String invitecode) {
			this.invitecode = invitecode;
		}

	}
}
