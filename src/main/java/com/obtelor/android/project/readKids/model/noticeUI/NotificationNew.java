/*
 * Composes a notice and sends it in two stages. onCreate shows the sender's stored organisation
 * tree as a multi-choice list, indented by level. The image, video and voice buttons feed
 * setAttachment, which keeps at most one attachment in mime, localPath and voiceLength.
 * rightButtonClick expands each checked node to the persons under it. It then either posts at once
 * or first makes a thumbnail and uploads the file, calling post only after an OK upload. post
 * hands the notice to the web API and stores it with one status row per receiver, and done closes
 * the loading dialog on the UI thread.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.UploadFileResult;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.httpUtils.HttpControl;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpResponseCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ImageCompressionActivity;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.UploadAsyncTask;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.RecodeVoiceButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.dao.Property;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a notice (teachers only: NoticeFragment shows its button when getSendNoticeRoot() is
 * "1"): the receivers are checked in the own organisation tree (a class or office stands for every
 * person under it), then the text, one optional image, video or voice, uploaded as the chat uploads
 * it, and whether a reply is asked. The web API delivers it; it is stored as sent, with a status
 * row per receiver. Extra "myContact": the own JID.
 */
public class NotificationNew extends BaitaiBaseActivity implements View.OnClickListener {
	/**
	 * Request codes for onActivityResult: a picked image makes a round trip through compression
	 * (REQUEST_COMPRESS) before it becomes the attachment, while a picked video becomes the
	 * attachment directly.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_COMPRESS = 2;
	private static final int REQUEST_VIDEO = 3;

	/**
	 * The sender's JID, from the "myContact" extra; it selects the tree rows, is left out of the
	 * receivers and is used to name the uploaded file.
	 */
	private String myJID;
	/**
	 * Tree rows in list order: position i of lv_receivers is nodes.get(i), which rightButtonClick
	 * relies on when it reads the checked positions.
	 */
	private List<TreeModel> nodes;
	private ListView lv_receivers;
	private EditText et_body;
	private CheckBox cb_needReply;
	private TextView tv_attach;
	/**
	 * Loading dialog, created in rightButtonClick and dismissed by done or by the thumbnail
	 * failure branch.
	 */
	private Dialog dialog;

	/** The attachment: MSG_MIME_TEXT without one, else its mime, its file and a voice's seconds. */
	private String mime = "MSG_MIME_TEXT";
	/**
	 * Changed only through setAttachment, so mime, path and length always change together.
	 */
	private String localPath;
	private int voiceLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_new);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.notice_create);
		((Button) findViewById(R.id.head_right_btn)).setText(R.string.string_submit);
		myJID = getIntent().getStringExtra("myContact");

		// Only rows whose OwnerJID is the sender, that is the tree stored for this account, kept
		// in the order the query returns them.
		nodes = TreeModelDaoImpl.query(new Property[]{TreeModelDao.Properties.OwnerJID}, new String[]{myJID});
		List<String> names = new ArrayList<String>();
		for (TreeModel node : nodes) {
			StringBuilder name = new StringBuilder();
			// One full-width space per level, so a node of level 2 shows two spaces before its
			// name.
			for (int i = 0; i < node.getLevel(); i++) {
				name.append("　");
			}
			names.add(name.append(node.getNodename()).toString());
		}
		lv_receivers = (ListView) findViewById(R.id.lv_notice_receivers);
		// Multiple choice lets getCheckedItemPositions report every ticked row at send time.
		lv_receivers.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_receivers.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));

		et_body = (EditText) findViewById(R.id.et_notice_body);
		cb_needReply = (CheckBox) findViewById(R.id.cb_notice_need_reply);
		tv_attach = (TextView) findViewById(R.id.tv_notice_attach);
		tv_attach.setOnClickListener(this);
		findViewById(R.id.btn_notice_image).setOnClickListener(this);
		findViewById(R.id.btn_notice_video).setOnClickListener(this);
		((RecodeVoiceButton) findViewById(R.id.btn_notice_voice)).setListener(new RecodeVoiceButton.RecodeVoiceListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onSend(String filePath, int recTime) {
				// The recording length is capped at 60 seconds: a 75-second recording is stored as
				// 60, a 12-second one as 12.
				setAttachment("MSG_MIME_VOICE", filePath, Math.min(recTime, 60));
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_notice_attach) {
			// a tap takes the attachment off again
			setAttachment("MSG_MIME_TEXT", null, 0);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType(v.getId() == R.id.btn_notice_image ? "image/*" : "video/*");
			startActivityForResult(intent, v.getId() == R.id.btn_notice_image ? REQUEST_IMAGE : REQUEST_VIDEO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing result changes nothing, so an earlier attachment stays.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// The compressor returns a file path in its "PATH" extra; a picker returns a content URI
		// that is resolved to a path, or null without one, which the existence check below then
		// rejects.
		String path = requestCode == REQUEST_COMPRESS ? data.getStringExtra("PATH")
				: data.getData() == null ? null : ZHGUtils.getRealPathFromURI(data.getData(), getApplicationContext());
		if (!FileUtils.isFileExists(path)) {
			showToast(R.string.string_file_not_exist);
		} else if (requestCode == REQUEST_IMAGE) {
			// the image is compressed first, as the chat does it
			Intent intent = new Intent(this, ImageCompressionActivity.class);
			intent.putExtra("PATH", path);
			startActivityForResult(intent, REQUEST_COMPRESS);
		} else {
			// Reached only for REQUEST_COMPRESS (the compressed image) or REQUEST_VIDEO, so the
			// voice length is 0 for both.
			setAttachment(requestCode == REQUEST_COMPRESS ? "MSG_MIME_IMAGE" : "MSG_MIME_VIDEO", path, 0);
		}
	}

	/** One attachment at a time: a new one replaces the last. */
	private void setAttachment(String mime, String path, int length) {
		this.mime = mime;
		localPath = path;
		voiceLength = length;
		// The label is visible only while a file is attached, so tapping it to clear the
		// attachment also hides it.
		tv_attach.setVisibility(path == null ? View.GONE : View.VISIBLE);
		if (path != null) {
			tv_attach.setText(getString(R.string.notice_attached, getString(AC_RCVDetails.mimeLabel(mime))));
		}
	}

	/** Sends: uploads the attachment first, if there is one. */
	@Override
	public void rightButtonClick(View view) {
		// Keyed by JID: a person found under two checked nodes becomes one receiver, named by the
		// node met last, and receivers keep the order in which they were found.
		final Map<String, String> receivers = new LinkedHashMap<String, String>();
		final StringBuilder toName = new StringBuilder();
		SparseBooleanArray checked = lv_receivers.getCheckedItemPositions();
		for (int i = 0; i < nodes.size(); i++) {
			if (checked.get(i)) {
				// A checked node stands for itself and for every row whose path starts with its
				// path plus "/": checking "a/b" takes "a/b/c" but not "a/bc".
				String path = nodes.get(i).getNodepath();
				for (TreeModel node : nodes) {
					if ((node == nodes.get(i) || node.getNodepath().startsWith(path + "/"))
							&& !TextUtils.isEmpty(node.getBytalkjid()) && !node.getBytalkjid().equals(myJID)) {
						// Rows without a talk JID, such as class or office nodes, are skipped, and
						// so is the sender.
						receivers.put(node.getBytalkjid(), node.getNodename());
					}
				}
				// toName joins only the checked nodes' own names with "、", so two checked classes
				// give "Class1、Class2" rather than the persons under them.
				toName.append(toName.length() == 0 ? "" : "、").append(nodes.get(i).getNodename());
			}
		}
		final String body = et_body.getText().toString().trim();
		// A check that covers only nodes without persons also ends here; receivers are tested
		// before the body, so that message comes first.
		if (receivers.isEmpty()) {
			showToast(R.string.notice_no_receiver);
			return;
		}
		if (body.isEmpty()) {
			showToast(R.string.notice_no_body);
			return;
		}
		dialog = ZHGUtils.createLoadingDialog(this, null);
		// A plain text notice skips the upload and is posted with an empty resource path.
		if ("MSG_MIME_TEXT".equals(mime)) {
			post(receivers, toName.toString(), body, "");
			return;
		}
		// Thumbnail work runs off the UI thread; onPostExecute then starts the upload from the UI
		// thread.
		ZHGUtils.execute(false, new AsyncTask<Void, Void, String>() {
			private String thumbnailPath;

			/** The name the file is uploaded under; the image or video gets a thumbnail beside it. */
			@Override
			protected String doInBackground(Void... params) {
				// Image and video map to their chat file types; any other mime is treated as
				// voice.
				int type = "MSG_MIME_IMAGE".equals(mime) ? Constant.TYPE_IMAGE : "MSG_MIME_VIDEO".equals(mime) ? Constant.TYPE_VIDIO : Constant.TYPE_VOICE;
				String remoteName = FileUtils.createFileNameForChat(myJID, type);
				if (type != Constant.TYPE_VOICE) {
					// Image and video thumbnails are both fitted to 60 by 85, the size that post
					// later reports as resWidth and resHeight.
					Bitmap thumbnail = type == Constant.TYPE_IMAGE ? ImageUtil.getImageThumbnail(localPath, 60, 85)
							: ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(localPath,
									MediaStore.Images.Thumbnails.MICRO_KIND), 60, 85, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					String saved = ImageUtil.bitmapSaveLocal(thumbnail, localPath);
					// Without a saved thumbnail the result is null, so onPostExecute shows the
					// failure instead of uploading.
					if (saved == null) {
						return null;
					}
					thumbnail.recycle();
					// The thumbnail is renamed to the upload name plus the PNG suffix so that it
					// pairs with the uploaded file; voice leaves thumbnailPath null.
					thumbnailPath = FileUtils.rename(new File(saved), remoteName + FileUtils.getPngScheme()).getAbsolutePath();
				}
				return remoteName;
			}

			@Override
			protected void onPostExecute(final String remoteName) {
				if (remoteName == null) {
					dialog.dismiss();
					showToast(R.string.get_thumbnail_fail);
					return;
				}
				// The upload gets the thumbnail path (null for voice), the local file and the
				// remote name chosen in doInBackground.
				new UploadAsyncTask(mime, thumbnailPath, localPath, remoteName, new HttpControl(false), new HttpProgressCallBack() {
					@Override
					public void onLoading(int progress) {
					}

					@Override
					public void onComplete(Exception e, String strResponse) {
						// The upload counts only with no exception, a non-empty response and a
						// result of "OK" in any letter case; only then is the notice posted with
						// the remote name.
						if (e == null && !TextUtils.isEmpty(strResponse)
								&& "OK".equalsIgnoreCase(new Gson().fromJson(strResponse, UploadFileResult.class).getResult())) {
							post(receivers, toName.toString(), body, remoteName);
						} else {
							done(getString(R.string.notice_send_fail));
						}
					}
				}).execute();
			}
		});
	}

	/** Asks the web API to deliver the notice; stores it as sent when it did. */
	private void post(final Map<String, String> receivers, final String toName, final String body, final String remoteName) {
		final NoticeModel notice = new NoticeModel();
		// 1 marks the notice as one this device sent.
		notice.setSendORrcv(1);
		notice.setMimeType(mime);
		notice.setBody(body);
		notice.setFromJID(myJID);
		// Receivers travel as one comma-separated JID list in the map's order; rcvCount is the
		// number of distinct JIDs, e.g. three persons found under two classes give 3.
		notice.setToJID(TextUtils.join(",", receivers.keySet()));
		notice.setFromNickName(AccountManager.getInstance().getSelfDisplayName());
		notice.setResPath(remoteName);
		// Text notices leave size and duration unset, so those three params are sent as null.
		if (!"MSG_MIME_TEXT".equals(mime)) {
			notice.setResWidth("60");
			notice.setResHeight("85");
			notice.setResDuration(String.valueOf(voiceLength));
		}
		notice.setToName(toName);
		notice.setRcvCount(receivers.size());
		notice.setNeedReply(cb_needReply.isChecked() ? "1" : "0");

		Map<String, String> params = new HashMap<String, String>();
		params.put("sender", myJID);
		params.put("nickname", notice.getFromNickName());
		params.put("receivers", notice.getToJID());
		params.put("toname", toName);
		params.put("body", body);
		params.put("mime", mime);
		params.put("resPath", remoteName);
		params.put("resWidth", notice.getResWidth());
		params.put("resHeight", notice.getResHeight());
		params.put("resDuration", notice.getResDuration());
		params.put("needreply", notice.getNeedReply());
		// The request goes to the configured web URL plus the sendNotice action; every path of the
		// callback ends in done, so the dialog always closes.
		HttpUtils.getInstance().executePost(SharePreferenceParamsManager.getInstance().getWeburl() + "noticeAction!sendNotice",
				params, new HttpResponseCallBack() {
					@Override
					public void onComplete(Exception e, String strResponse) {
						if (e != null) {
							L.e(e);
							done(getString(R.string.notice_send_fail));
							return;
						}
						JsonObject reply = JsonParser.parseString(strResponse).getAsJsonObject();
						// The API reports success with a "status" of "true"; otherwise its
						// "message" is shown as the failure.
						if (!"true".equals(reply.get("status").getAsString())) {
							done(reply.get("message").getAsString());
							return;
						}
						// The server's id and time are stored with the notice, and each status row
						// carries the same id so that it joins to the notice.
						JsonObject result = reply.getAsJsonObject("resultData");
						notice.setId(result.get("id").getAsString());
						notice.setCreateTime(result.get("time").getAsString());
						new NoticeMsgDB(context, null).save(notice);
						NoticeMsgStatusDB statusDB = new NoticeMsgStatusDB(context, null);
						for (Map.Entry<String, String> receiver : receivers.entrySet()) {
							NoticeStatusModel status = new NoticeStatusModel();
							status.setId(notice.getId());
							status.setToJID(receiver.getKey());
							status.setToName(receiver.getValue());
							// Each receiver starts unread and unanswered, with empty times and
							// reply fields.
							status.setIsRead("0");
							status.setReadTime("");
							status.setIsReply("0");
							status.setReplyTime("");
							status.setReplyContent("");
							status.setReplyMode("");
							statusDB.save(status);
						}
						done(null);
					}
				});
	}

	/** Back on the UI thread: sent (failure null) closes the screen, else the failure is shown. */
	private void done(final String failure) {
		// The HTTP and upload callbacks may run off the UI thread, so the dialog and the toast are
		// handled through runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (failure == null) {
					showToast(R.string.notice_send_success);
					finish();
				} else {
					showToast(failure);
				}
			}
		});
	}
}
