/*
 * Shows the settings screen inside the ContactList activity and sends each tapped row to the
 * activity that handles it. onCreateView inflates the layout. onActivityCreated then looks up
 * every row, makes this fragment their click listener, shows the skin and privacy rows only when
 * FurtherControl reports those features, and fills in the installed version name. onClick matches
 * the tapped view against the stored rows. The contact and notification rows both open
 * AllSettingFunction with a byte flag that selects the page, while logout asks for confirmation
 * before it ends the session.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.model.skin.AC_SkinChange;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.AllSettingFunction;
import com.obtelor.android.project.readKids.ui.ChangedPwdAc;
import com.obtelor.android.project.readKids.ui.ClearHistroyActivity;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.PrivacySettingActivity;
import com.obtelor.android.project.readKids.utils.UploadManager;

public class SettingFragment extends SuperFragment implements View.OnClickListener {
	private LinearLayout cotactLinearlayout, notificationLinearlayout,
			ll_changed_pwd, ll_individual_information, ll_changeSkin,
			ll_clear_histroy, ll_privacy_setting;
	private TextView tv_loginOut;
	/**
	 * Host activity cast to ContactList; the cast throws ClassCastException if the fragment is
	 * placed in any other activity.
	 */
	private ContactList activity;

	/**
	 * Both flags travel as a byte extra under "INTENT_FLAG_TYPE", so the receiver has to read them
	 * back as a byte, not as an int.
	 */
	private static final byte INTENT_FLAG_CONTACT = 0;
	private static final byte INTENT_FLAG_NOTIFY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because getView() only returns the
		// inflated root after onCreateView has returned.
		activity = (ContactList) getActivity();
		cotactLinearlayout = (LinearLayout) getView().findViewById(
				R.id.cotact_linearlayout);
		cotactLinearlayout.setOnClickListener(this);

		notificationLinearlayout = (LinearLayout) getView().findViewById(
				R.id.notification_linearlayout);
		notificationLinearlayout.setOnClickListener(this);

		ll_changeSkin = (LinearLayout) getView().findViewById(
				R.id.ll_changeSkin);
		ll_changeSkin.setOnClickListener(this);
		// This is the only place the row is made visible; when the feature is absent, the row
		// keeps whatever visibility the layout gives it.
		if (FurtherControl.hasFurther(activity, "skin_change_further"))
			ll_changeSkin.setVisibility(View.VISIBLE);

		ll_changed_pwd = (LinearLayout) getView().findViewById(
				R.id.ll_changed_pwd);
		ll_changed_pwd.setOnClickListener(this);

		ll_individual_information = (LinearLayout) getView().findViewById(
				R.id.ll_individual_information);
		ll_individual_information.setOnClickListener(this);

		tv_loginOut = (TextView) getView().findViewById(R.id.tv_login_out);
		tv_loginOut.setOnClickListener(this);

		ll_clear_histroy = (LinearLayout) getView().findViewById(
				R.id.ll_clear_group_message);
		ll_clear_histroy.setOnClickListener(this);

		ll_privacy_setting = (LinearLayout) getView().findViewById(
				R.id.ll_privacy);
		ll_privacy_setting.setOnClickListener(this);
		// Unlike the skin check above, this feature check uses the application context rather than
		// the host activity.
		if(FurtherControl.hasFurther(BeemApplication.getContext(), "privacy_setting"))
			ll_privacy_setting.setVisibility(View.VISIBLE);
		// Looks up this app's own package, so NameNotFoundException is only printed and the
		// version label then keeps its layout text.
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			String version = info.versionName;
			
			((TextView) getView().findViewById(R.id.txt_app_version)).setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Matches the exact view instances stored in onActivityCreated; a view that matches none
		// of them does nothing.
		if (v.equals(cotactLinearlayout)) {
			toggleActivity(INTENT_FLAG_CONTACT);
		} else if (v.equals(notificationLinearlayout)) {
			toggleActivity(INTENT_FLAG_NOTIFY);
		} else if (v.equals(ll_changed_pwd)) {
			startActivity(ChangedPwdAc.createIntent(activity));
		} else if (v.equals(ll_individual_information)) {// 个人资料
			// Passes the logged-in user's own JID and display name, so ContactInfo opens on the
			// user's own profile.
			String selfJID = AccountManager.getInstance().getSelfJID();
			String selfNickName = AccountManager.getInstance()
					.getSelfDisplayName();
			Intent i = ContactInfo.createIntent(context, selfJID, selfNickName);
			startActivity(i);
		} else if (v.equals(ll_changeSkin)) {
			startActivity(AC_SkinChange.createIntent(activity));
		} else if (v.equals(tv_loginOut)) { // 登出
			new AlertDialog.Builder(activity)
					.setMessage(getString(R.string.string_sure_logout))
					.setPositiveButton(R.string.OkButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 关闭当前的 Activity
									activity.finish();
									// 关闭服务连接 禁用自动登录
									ConnectionManager.getInstance()
											.disconnect();
									// 关闭应用 重新登录
									activity.shutdownApplication();
									// After the activity is finished, the connection is dropped
									// and the application is shut down, LoginActivity is started
									// with auto-login off and the loginOut flag set. The saved
									// password is then set to empty and all queued uploads are
									// cancelled.
									Intent it = new Intent(activity,
											LoginActivity.class);
									it.putExtra("allowAutoLogin", false);
									it.putExtra("loginOut", true);
									startActivity(it);
									//清除保存的密码
									AccountManager.getInstance().setLoginPWD("");
									//清空上传任务
									UploadManager.getInstance().cancelAll();
								}
							})
					.setNegativeButton(R.string.CancelButton,
							new DialogInterface.OnClickListener() {
								// Cancel needs no action because AlertDialog buttons dismiss the
								// dialog by themselves.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else if(v.equals(ll_clear_histroy)){
			startActivity(new Intent(context, ClearHistroyActivity.class));
		}else if(v.equals(ll_privacy_setting)){
			startActivity(new Intent(context, PrivacySettingActivity.class));
		}

	}

	/**
	 * 切换activity
	 * 
	 * @param typeFlag
	 */
	private void toggleActivity(byte typeFlag) {
		// A single activity serves both the contact and the notification settings; the flag chosen
		// in onClick picks which one it shows.
		Intent intent = new Intent(activity, AllSettingFunction.class);
		intent.putExtra("INTENT_FLAG_TYPE", typeFlag);
		startActivity(intent);
	}

}
