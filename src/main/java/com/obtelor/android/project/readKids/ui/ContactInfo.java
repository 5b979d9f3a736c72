/*
 * Shows a contact's profile from the jid and name extras that createIntent sets. When the
 * info-page switch is on, the fields stored in ContactDataDB are drawn at once. A background task
 * then posts the jid to the web API's getUserInfo action; a successful answer is stored and handed
 * to myHandler, which redraws the fields on the UI thread. On the user's own profile, with the
 * update switch on, each field row opens ContactInfoMotify, and an OK result from it runs the same
 * load again. Profiles of other people get a chat button instead.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.ContactData;
import com.obtelor.android.project.readKids.bll.ContactDataField;
import com.obtelor.android.project.readKids.bll.ContactDataResult;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.ContactDataDB;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * A contact's profile: avatar, name and, when info_http_load is on, the fields from the web API
 * (kept in ContactDataDB, shown from there first). Others' profiles offer a chat; on the own
 * profile with can_update_selfinfo each field opens ContactInfoMotify.
 */
public class ContactInfo extends BaitaiBaseActivity {

	/**
	 * Both constants are 1 but never meet: one tags the background task and its handler message,
	 * the other is the request code for ContactInfoMotify.
	 */
	private static final int handler_load_info = 1;
	private static final int request_motify = 1;

	private String jid;
	private boolean canUpdate;
	private ContactDataDB contactDataDB;
	private LinearLayout ll_fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info);
		jid = getIntent().getStringExtra("jid");
		final String name = getIntent().getStringExtra("name");
		// The jid extra must be present, since it is compared here without a null check.
		boolean isSelf = jid.equals(AccountManager.getInstance().getSelfJID());
		// Fields can be edited only on the user's own profile, and only when the config allows it.
		canUpdate = isSelf && FurtherControl.hasFurther(this, FurtherControl.Can_Update_Selfinfo);

		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.string_info);
		AvatarShowAdapter.getinstance().showAvatarThumb((ImageView) findViewById(R.id.avatar), jid);
		((TextView) findViewById(R.id.tv_name)).setText(name);
		ll_fields = (LinearLayout) findViewById(R.id.ll_fields);

		View btn_chat = findViewById(R.id.btn_chat);
		if (isSelf) {
			btn_chat.setVisibility(View.GONE);
		} else {
			btn_chat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(AC_Chat.createIntent(context, new Contact(jid, name), "1"));
					// The chat replaces this screen, so going back from the chat skips the
					// profile.
					finish();
				}
			});
		}

		// contactDataDB is created only here. Field rows, and so results from ContactInfoMotify,
		// exist only after this branch has run, so the database is set whenever the load task
		// runs.
		if (FurtherControl.hasFurther(this, FurtherControl.InfoPageHttpLoad_Further_Key)) {
			contactDataDB = new ContactDataDB(this);
			showFields(contactDataDB.getContactInfo(jid));
			addThread(handler_load_info);
		}
	}

	public static Intent createIntent(Context context, String jid, String name) {
		Intent it = new Intent(context, ContactInfo.class);
		it.putExtra("jid", jid);
		it.putExtra("name", name);
		return it;
	}

	@Override
	protected void threadTaskHandler(Object... params) {
		// addThread's first argument arrives as params[0].
		if ((Integer) params[0] == handler_load_info) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("jid", jid));
			String content = NetTool.getHtmlPost(SharePreferenceParamsManager.getInstance().getWeburl()
					+ "userManageAction!getUserInfo", param);
			L.i(content + "");
			// On no answer or a failed one the stored fields stay on the screen.
			if (content != null) {
				ContactDataResult result = new Gson().fromJson(content, ContactDataResult.class);
				// status is compared as the text "true". A missing resultData counts as a failure.
				if ("true".equals(result.getStatus()) && result.getResultData() != null) {
					// Stored before the redraw, so the next open of this profile shows the new
					// values from the database first.
					contactDataDB.insertContactInfo(jid, result.getResultData());
					// The views can only be changed on the UI thread, so the data travels there
					// through myHandler.
					myHandler.obtainMessage(handler_load_info, result.getResultData()).sendToTarget();
				}
			}
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		if (msg.what == handler_load_info) {
			showFields((ContactData) msg.obj);
		}
	}

	/**
	 * ContactInfoMotify answers RESULT_OK without data once the server took the new value, so the
	 * fields are read again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == request_motify && resultCode == RESULT_OK) {
			addThread(handler_load_info);
		}
	}

	private void showFields(ContactData contactData) {
		// With no data or no field list, the rows already on screen stay as they are.
		if (contactData == null || contactData.getUserFieldList() == null) {
			return;
		}
		// Cleared first, so a reload replaces the rows instead of adding a second set.
		ll_fields.removeAllViews();
		for (final ContactDataField field : contactData.getUserFieldList()) {
			View row = getLayoutInflater().inflate(R.layout.base_listview_item_arrows, ll_fields, false);
			row.findViewById(R.id.avatar).setVisibility(View.GONE);
			((TextView) row.findViewById(R.id.base_listview_item_line_one)).setText(field.getTitle() + "：" + field.getFieldValue());
			if (canUpdate) {
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, ContactInfoMotify.class);
						// The field itself is passed on, so the edit screen knows which value to
						// change.
						it.putExtra("PATH", field);
						startActivityForResult(it, request_motify);
					}
				});
			} else {
				// Rows that cannot be edited have no arrow and no click handler.
				row.findViewById(R.id.arrow).setVisibility(View.GONE);
			}
			ll_fields.addView(row);
		}
	}
}
