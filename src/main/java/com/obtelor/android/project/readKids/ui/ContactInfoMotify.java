/*
 * Edits a single profile field passed under the "PATH" extra, prefilling the text box with its
 * current value and titling the screen with the field's title. Pressing the header button checks
 * network and length, then posts JSON with the login account and the trimmed value, keyed by the
 * field name, as the `updateInfoJson` parameter. A "true" status stores the new value in the field
 * object, sets `RESULT_OK` and finishes. Any other outcome only shows a toast.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.ContactDataField;
import com.obtelor.android.project.readKids.bll.SendMessageResult;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoMotify extends BaitaiBaseActivity {
	
	private ContactDataField dataField;
	private String loginId;
	private String webUrl;//更新
	/**
	 * 0 means no length limit; it stays 0 when the field's max length is missing or not a number.
	 */
	private int maxlengtn = 0;
	private EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info_motify);
		
		dataField = getIntent().getParcelableExtra("PATH");
		// Parse errors are swallowed, leaving the limit at 0.
		try {
			maxlengtn = Integer.parseInt(dataField.getMaxlength());
		} catch (Exception e) {
		}
		
		// Hint and title are fixed prefixes followed by the field's title.
		String hint = getString(R.string.string_contact_info_hint)+dataField.getTitle();
		String title = getString(R.string.string_contact_info_title)+dataField.getTitle();
		
		loginId = AccountManager.getInstance().getLoginName();
		Button submit = (Button) findViewById(R.id.head_right_btn);
		submit.setText(R.string.OkButton);
		TextView mHeadTitle = (TextView) findViewById(R.id.head_center_tv);
		mHeadTitle.setText(title);
		mEditText = (EditText) findViewById(R.id.ed_contact_info);
		mEditText.setHint(hint);
		mEditText.setText(dataField.getFieldValue());
		// Base URL from preferences; the update action path is appended at submit time.
		webUrl = SharePreferenceParamsManager.getInstance().getWeburl();
	}
	
	@Override
	public void rightButtonClick(View v) {
		// Checked in order: no network shows a toast. Trimmed text longer than `maxlengtn` submits
		// nothing and shows nothing. For example, limit 10 and 12 typed characters does nothing.
		if (!NetTool.isConnected(context)) {
			showToast(R.string.network_error);
		}else if(maxlengtn!=0 && mEditText.getText().toString().trim().length()>maxlengtn){
			//超出长度限制，不提交
		}else {
			ZHGUtils.execute(false, new AsyncTask<Void, Void, Boolean>(){
				private Dialog dialog;
				// Default failure text; the toasts below use resource ids or the server message
				// instead.
				private String errorMessage = getString(R.string.string_contact_info_failed);

				@Override
				protected Boolean doInBackground(Void... params) {
					JSONObject object = new JSONObject();
					try {
						object.put("account",loginId);//id号 
						// The JSON key is the field's own name, so one screen serves any editable
						// field. The value is the trimmed text.
						object.put(dataField.getFieldName(), mEditText.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
					param.add(new BasicNameValuePair("updateInfoJson", object.toString()));
					// The JSON goes as a single form parameter posted to the base URL plus the
					// action path.
					String content = NetTool.getHtmlPost(webUrl + "userManageAction!updateInfoFromMobile",param);
					L.i(content + "");
					// A null or blank response is treated as a failed request.
					if(content==null||content.trim().length()==0){
						runOnUiThread(new Runnable(){
							public void run() {
								showToast(R.string.string_contact_info_failed);
							}
						});
						return false;
					}else{
						Gson gson = new Gson();
						try{
							final SendMessageResult sendMsgResult = gson.fromJson(content,SendMessageResult.class);
							// Status is compared as the string "true"; any other value counts as a
							// refusal.
							if("true".equals(sendMsgResult.getStatus())){
								runOnUiThread(new Runnable(){
									public void run() {
										showToast(R.string.string_contact_info_success);
										// Runs on the UI thread. The updated value lives only in
										// this activity's field object, and `setResult` sends no
										// data intent.
										dataField.setFieldValue(mEditText.getText().toString().trim());
										setResult(RESULT_OK);
										finish();
									}
								});
								return true;
							}else{
								runOnUiThread(new Runnable(){
									public void run() {
										// The server's own message is shown when it refuses the
										// update.
										showToast(sendMsgResult.getMessage());
									}
								});
							}
						}catch(JsonSyntaxException e){
							// An unparseable response gets the generic failure toast.
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									showToast(R.string.string_contact_info_failed);
								}
							});
							e.printStackTrace();
						}
					}
					return false;
				}
				
				protected void onPreExecute() {
					super.onPreExecute();
					// The loading dialog is created here and dismissed in `onPostExecute` on every
					// outcome, success or failure.
					dialog = ZHGUtils.createLoadingDialog(context, R.string.string_wait_submit);
				}
				
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dialog.dismiss();
				}
			});
		}
	}
	
}
