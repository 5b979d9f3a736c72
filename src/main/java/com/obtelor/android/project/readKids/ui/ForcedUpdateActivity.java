/*
 * Gates the app on an update check: with no network it offers the settings screen and finishes
 * with RESULT_CANCELED; otherwise it shows a loading dialog, asks the update agent for a forced
 * check, and on a reported update fetches online parameters and shows a custom update dialog only
 * if "update_flag" is non-empty. The caller reads the result: RESULT_OK means nothing must be
 * installed now, RESULT_CANCELED means the app is behind or the user left a forced update. The
 * isForce field, set while building the dialog, decides both the dialog's exit result and how Back
 * behaves. finish is overridden so the shared flag in Constant is cleared on each exit.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.utils.DialogManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 强制更新Activity 当启动该Activity，没有可用网络时，弹窗提示用户去设置，网络能连接上，检查是否有新版本，有新版本则更新，没有则跳转到相关页面
 */
public class ForcedUpdateActivity extends Activity {
	/**
	 * Spinner shown during the check and the download; created and dismissed only through
	 * dialogShow and dismissDialog, which run on the UI thread so agent callbacks can call them.
	 */
	private Dialog loadingDialog;
	/**
	 * Timeout retries issued so far. Trace: first timeout with count 0 retries and sets 1, second
	 * with 1 retries and sets 2, third with 2 gives up, so three timeouts end the check.
	 */
	private int count = 0;
	/**
	 * Stays true unless createDialog finds the update optional; while true, Back and closing the
	 * update dialog both report RESULT_CANCELED.
	 */
	private boolean isForce = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检测网络
		if (NetTool.isConnected(this)) {
			dialogShow(R.string.checking_update);
			initUmengUpdate();
		} else {
			showNoNetDialog();
		}
	}

	/**
	 * Both buttons finish with RESULT_CANCELED; the positive one opens system settings after
	 * finish, so the caller sees a cancel even if the user then connects.
	 */
	private void showNoNetDialog() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: // 去设置
					setResult(Activity.RESULT_CANCELED);
					ForcedUpdateActivity.this.finish();
					Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
					startActivity(wifiSettingsIntent);
					break;
				default:
					setResult(Activity.RESULT_CANCELED);
					ForcedUpdateActivity.this.finish();
					break;
				}
			}
		};
		DialogManager.createAlertDialogBuilder(this,
				R.string.network_not_connected, new int[] {
						R.string.login_settings_button,
						R.string.CancelButton }, onClickListener, false)
				.create().show();

	}

	/**
	 * 友盟初始化在线参数
	 * 
	 * @param updateInfo
	 */
	private void initOnlineData(final UpdateResponse updateInfo) {
		// The listener is set after the fetch request; it copies "update_flag" into the shared
		// Constant field, which createDialog later reads through checkIfForceUpdate.
		MobclickAgent.updateOnlineConfig(this); // 获取友盟在线参数的下载更新
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				Constant.UMENG_ONLINE_DATA_VALUE = MobclickAgent.getConfigParams(ForcedUpdateActivity.this,
						"update_flag");
				L.i("Constant.UMENG_ONLINE_DATA_VALUE:" + Constant.UMENG_ONLINE_DATA_VALUE);
				if (!TextUtils.isEmpty(Constant.UMENG_ONLINE_DATA_VALUE)) {
					dismissDialog();
					// showUpdateDialog builds and shows a Dialog, so it is posted to the UI
					// thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showUpdateDialog(updateInfo);
						}
					});
				} else { // 没有参数表示不更新了
					// An empty flag ends the flow with RESULT_CANCELED even though the agent
					// reported an update.
					dismissDialog();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every call to finish, including those inside the listeners, so a later launch
		// never sees a stale flag.
		Constant.UMENG_ONLINE_DATA_VALUE = ""; // 当强制更新成功之后,把更新标记 清为""
	}

	/**
	 * 初始化友盟更新
	 */
	private void initUmengUpdate() {
		// true WiFi网络情况下才检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// false 主动调用而不是自动弹出
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Any status other than 0, 1 or 3 leaves the loading dialog up and the screen
				// open.
				switch (updateStatus) {
				case 0: // has update
					L.i("有更新");
					// 显示更新对话窗
					initOnlineData(updateInfo);
					break;
				case 1: // has no update
					L.i("没更新");
					dismissDialog();
					setResult(Activity.RESULT_OK); //没有更新的时候，返回 RESULT_OK
					finish();
					break;
				case 3: // time out
					L.i("检测更新超时了");
					// After more than one retry the result is set to RESULT_OK and the screen
					// finishes. Otherwise a retry is issued only while a network is still
					// connected, and count grows with each one.
					if (count > 1) {
						L.i("超时取消检测更新了");
						setResult(Activity.RESULT_OK); //多次超时，返回 RESULT_OK
						finish();
					} else if (NetTool.isConnected(ForcedUpdateActivity.this)) {
						// forceUpdate repeats the check, and the next status arrives at this same
						// listener.
						UmengUpdateAgent.forceUpdate(ForcedUpdateActivity.this);
						count++;
					}else{
						showNoNetDialog();
					}
					break;
				}
			}
		});
		/**
		 * 下载监听： OnDownloadStart 开始下载 ; <br>
		 * OnDownloadUpdate(int) 正在下载 ; <br>
		 * OnDownloadEnd(int, String) 下载结束
		 */
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadUpdate(int progress) {
			}

			@Override
			public void OnDownloadStart() {
				dialogShow(R.string.downloading_apk);
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				// The download result and file are not inspected; any end of download finishes the
				// screen.
				dismissDialog();
				//当有更新的时候，标记 RESULT_CANCELED，表示与服务器数据不一致
				setResult(Activity.RESULT_CANCELED); 
				finish();
			}
		});
		// Starts the check; everything after arrives through the listeners registered above, which
		// is why they are set first.
		UmengUpdateAgent.forceUpdate(this);
	}

	private void showUpdateDialog(final UpdateResponse updateInfo) {
		// A non-null file means the package is already on disk, which switches the dialog text to
		// the install prompt and makes OK install instead of download.
		final File file = UmengUpdateAgent.downloadedFile(this, updateInfo);
		createDialog(updateInfo, file != null, file).show();
	}

	/**
	 * 创建自定义对话框
	 * 
	 * @param updateInfo
	 * @param isDownloaded
	 * @param file
	 * @return
	 */
	private Dialog createDialog(final UpdateResponse updateInfo, boolean isDownloaded, final File file) {
		// One-element arrays let the anonymous listeners share state with the dismiss listener;
		// result starts at 6, the cancel outcome, so a dismissal with no OK or ignore choice
		// counts as cancel.
		final boolean[] isIgnore = { false };
		final int[] result = { 6 };
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		View contentView = LayoutInflater.from(this).inflate(R.layout.umeng_update_dialog, null);
		// An optional update shows the cancel button and clears isForce; nothing here sets it back
		// to true.
		if (!checkIfForceUpdate(Constant.UMENG_ONLINE_DATA_VALUE)) {
			Button btn = (Button) contentView.findViewById(R.id.umeng_update_id_cancel);
			btn.setVisibility(View.VISIBLE);
			isForce = false;
		}
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 如果监听到点击了不再提醒则设置为true
				isIgnore[0] = isChecked;
			}
		};

		// Each button only records an outcome and dismisses; the work happens in the dismiss
		// listener. The cancel button falls into the else branch like close, so with the checkbox
		// ticked it also yields 7.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (R.id.umeng_update_id_ok == v.getId()) {
					result[0] = 5;// 点击确认按钮
				} else if (R.id.umeng_update_id_ignore == v.getId()) {
					result[0] = 7;// 点击不再提醒按钮
				} else {
					// 点击关闭按钮
					if (isIgnore[0]) {
						result[0] = 7;// 点击不再提醒按钮
					}
				}
				dialog.dismiss();
			}
		};

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Outcomes 6 and 7 act alike: RESULT_CANCELED when forced, RESULT_OK when
				// optional.
				switch (result[0]) {
				case 6: // 点击“取消”之后，走的方法
					if (isForce) { // 强制更新弹窗退出，返回canceled
						setResult(Activity.RESULT_CANCELED);
					} else { // 非强制更新弹窗退出,应走onActivityResult 返回参数 RESULT_OK,表示与服务器数据同步
						setResult(Activity.RESULT_OK);
					}
					finish();
					break;

				case 5: // 点击确认按钮之后
					// With no downloaded file, the download listener takes over and finishes the
					// screen when the download ends.
					dismissDialog();
					if (file == null) {
						UmengUpdateAgent.startDownload(ForcedUpdateActivity.this, updateInfo);
					} else {
						UmengUpdateAgent.startInstall(ForcedUpdateActivity.this, file);
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
					break;
				case 7: //点击忽略
					if (isForce) { // 强制更新弹窗退出，返回canceled
						setResult(Activity.RESULT_CANCELED);
					} else { // 非强制更新弹窗退出,走onActivityResult 返回参数 RESULT_OK,表示与服务器数据已经一致
						setResult(Activity.RESULT_OK);
					}
					finish();
					break;

				default:
					break;
				}
			}
		});

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State state = activeNetInfo == null ? null : activeNetInfo.getState();
		int visiable = View.GONE;
		// The Wi-Fi hint is shown only when Wi-Fi is not connected (or there is no Wi-Fi) and the
		// package still has to be downloaded.
		if (NetworkInfo.State.CONNECTED != state && !isDownloaded) {
			visiable = View.VISIBLE;
		}
		contentView.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(visiable);

		contentView.findViewById(R.id.umeng_update_id_ok).setOnClickListener(clickListener);
		contentView.findViewById(R.id.umeng_update_id_cancel).setOnClickListener(clickListener);
		contentView.findViewById(R.id.umeng_update_id_ignore).setOnClickListener(clickListener);
		contentView.findViewById(R.id.umeng_update_id_close).setOnClickListener(clickListener);
		CheckBox ck = (CheckBox) contentView.findViewById(R.id.umeng_update_id_check);
		ck.setOnCheckedChangeListener(checkedListener);

		// isDownloaded selects the install wording instead of the size lines.
		String contentString = updateContentString(updateInfo, isDownloaded);
		TextView contentTextView = (TextView) contentView.findViewById(R.id.umeng_update_content);
		contentTextView.requestFocus();
		contentTextView.setText(contentString);
		dialog.setContentView(contentView);
		return dialog;
	}

	/**
	 * isInstall gives version, install prompt and log; otherwise version, target size, an extra
	 * delta-size line only when updateInfo.delta is set, and the log.
	 */
	private String updateContentString(UpdateResponse updateInfo, boolean isInstall) {
		String contentString = "";
		String tip_has_new_version = getString(R.string.UMNewVersion);
		String tip_target_size = getString(R.string.UMTargetSize);
		String tip_delta_size = getString(R.string.UMUpdateSize);
		String tip_update_log = getString(R.string.UMUpdateContent);
		String tip_install = getString(R.string.UMDialog_InstallAPK);
		if (isInstall) {
			contentString = String.format("%s %s\n" + // 版本号
					"%s\n" + // 请安装
					"\n" + // 换行
					"%s\n" + // 更新内容
					"%s\n", // 更新日志内容
					tip_has_new_version, updateInfo.version, tip_install, tip_update_log, updateInfo.updateLog);
		} else {
			String apkSize = "";
			if (updateInfo.delta) {
				apkSize += "\n" + String.format("%s %s", tip_delta_size, getFileSizeDescription(updateInfo.size));
			}
			contentString = String.format("%s %s\n" + // 版本号
					"%s %s%s\n" + // 软件大小, 增量升级大小
					"\n" + // 换行
					"%s\n" + // 更新内容
					"%s\n", // 更新日志内容
					tip_has_new_version, updateInfo.version, tip_target_size,
					getFileSizeDescription(updateInfo.target_size), apkSize, tip_update_log, updateInfo.updateLog);
		}
		return contentString;
	}

	/**
	 * Uses 1024-based units with two decimals: 500 gives 500B, 1536 gives 1.50K, 3145728 gives
	 * 3.00M. A string that is not a whole number is returned unchanged.
	 */
	private String getFileSizeDescription(String size) {
		try {
			long sizeLong = Long.valueOf(size);
			if (sizeLong < 1024) {
				return (int) sizeLong + "B";
			} else if (sizeLong < 1024 * 1024) {
				DecimalFormat df = new DecimalFormat("#0.00");
				return df.format(sizeLong / 1024.0) + "K";
			} else if (sizeLong < 1024 * 1024 * 1024) {
				DecimalFormat df = new DecimalFormat("#0.00");
				return df.format(sizeLong / (1024.0 * 1024)) + "M";
			} else {
				DecimalFormat df = new DecimalFormat("#0.00");
				return df.format(sizeLong / (1024.0 * 1024 * 1024)) + "G";
			}
		} catch (NumberFormatException e) {
			return size;
		}
	}

	/**
	 * 检查是否是强制更新
	 * 
	 * @param value
	 * @return true为强制更新
	 */
	private boolean checkIfForceUpdate(String value) {
		// value is a comma-separated list of version codes; the update is forced when any code is
		// above the installed version code and divisible by 3. Example: "11,12" with installed 10
		// skips 11 and returns true at 12. A null value fails in split and returns false.
		boolean result = false;
		String[] valueArray = null;
		try {
			valueArray = value.split(",");
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		int version = ZHGUtils.getVersionCode(getApplicationContext());
		for (int i = 0; i < valueArray.length; i++) {
			int code = Integer.valueOf(valueArray[i]);
			if (code > version && code % 3 == 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy runs on the UI thread, so runOnUiThread dismisses at once, before the field is
		// cleared.
		dismissDialog();
		loadingDialog = null;
	}

	private void dialogShow(final int resouceId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each call creates a new dialog and overwrites the field, so dismissDialog
				// reaches only the latest one.
				loadingDialog = ZHGUtils.createLoadingDialog(
						ForcedUpdateActivity.this, resouceId);
				loadingDialog.setCancelable(false); // 不能取消
				loadingDialog
						.setCanceledOnTouchOutside(false); // 屏幕点击无效
				loadingDialog.show();
			}
		});
	}

	private void dismissDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an optional update, Back falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isForce) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
