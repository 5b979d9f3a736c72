/*
 * Shows one checkbox for the user's privacy setting and changes the setting on the server before
 * changing it locally; a stored value of "0" means checked. A click either restores the box at
 * once (fast double click, no network) or opens a loading dialog and posts the opposite value. The
 * response callback flips isChecked and the stored setting only when the server reports success.
 * It then always redraws the box from isChecked and closes the dialog, so a failed request leaves
 * the box as it was.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.BaseData;
import com.obtelor.android.project.readKids.httpUtils.HttpResponseCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 隐私设置
 *
 */
public class PrivacySettingActivity extends BaitaiBaseActivity implements View.OnClickListener
{
	private CheckBox cb_privacy;
	private Dialog dialog;
    /**
     * Guards the flip of isChecked and the write of the stored setting inside the network
     * callback.
     */
    private Object Lock = new Object();
    /**
     * Mirrors the server-confirmed setting: true when the stored value is "0". The checkbox is
     * reset to this after each click.
     */
    private boolean isChecked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting_activity);
		isChecked = PreferencesManager.getInstance().getPrivacySetting().equals("0");
		initView();
	}
	
	private void initView()
	{
		((Button)findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.head_center_tv)).setText(R.string.privacy_setting);
		cb_privacy = (CheckBox)findViewById(R.id.cb_privacy);
		cb_privacy.setChecked(isChecked);
		cb_privacy.setOnClickListener(this);
	
		//判断当前是否允许加入，去显示处理
		  if(PreferencesManager.getInstance().getPrivacySetting().equals("0"))
		  {
			  cb_privacy.setChecked(true);
		  }
		  else
		  {
			  cb_privacy.setChecked(false);
		  }
	}
	
	private void httpPost(final String result) 
	{
		String url = SharePreferenceParamsManager.getInstance().getWeburl();
		String action = "userManageAction!updateUserPrivacy";
		JsonObject json = new JsonObject();
		json.addProperty("jid", StringUtils.parseName(AccountManager.getInstance().getSelfJID()));
		json.addProperty("privacy", result);
		Map<String, String> params = new HashMap<String, String>();
		params.put("privacyJson", json.toString());
		
		// 执行post请求
		HttpUtils.getInstance().executePost(url + action, params, new HttpResponseCallBack() 
		{

			@Override
			public void onComplete(Exception e, String strResponse) 
			{

				if (e == null) {
					if (!TextUtils.isEmpty(strResponse))
						L.i("strResponse:" + strResponse);

					Gson gson = new Gson();
					// An empty body parses to null, which counts as a failure without a message.
					BaseData baseResultData = gson.fromJson(strResponse, BaseData.class);
					// The status is compared case-insensitively, and only then do the flag and
					// stored value change. Example: isChecked true sends "1", success flips it to
					// false, and false stores "1", so the stored value equals the sent value.
					if (baseResultData != null && "true".equalsIgnoreCase(baseResultData.getStatus())) {
						synchronized (Lock) {
							isChecked = !isChecked;
							PreferencesManager.getInstance().setPrivacySetting(isChecked?("0"):("1"));
						}
					} else {
						final String message = baseResultData == null ? null : baseResultData.getMessage();
						if (!TextUtils.isEmpty(message)) {
							runOnUiThread(new Runnable() {
								public void run() {
									showToast(message);
								}
							});
						}
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							showToast(R.string.string_clear_faild);
						}
					});
				}

				// Runs on every outcome, so the box that the click already toggled is set back to
				// isChecked and the dialog opened in onClick is closed.
				runOnUiThread(new Runnable() 
				{
					public void run() {
						cb_privacy.setChecked(isChecked);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// The click has already toggled the box, so a rejected click restores it from isChecked.
		if (ZHGUtils.isFastDoubleClick()) {
			cb_privacy.setChecked(isChecked);
			} else if (!NetTool.isConnected(getApplicationContext())) {
			showToast(R.string.network_error);
			cb_privacy.setChecked(isChecked);
			} else {
				dialog = ZHGUtils.createLoadingDialog(context, null);
		// Sends the value opposite to the current state: checked sends "1", unchecked sends "0".
		httpPost(isChecked ? "1" : "0");
		}
	}
}
