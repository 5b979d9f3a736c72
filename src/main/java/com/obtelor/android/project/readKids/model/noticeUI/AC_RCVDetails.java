/*
 * Loads one received notice by id from NoticeMsgDB, shows it, and sends two HTTP reports to the
 * server, the read and the reply. Both go through report, which updates the local row only after
 * the server answers with status "true". onCreate reports the read while selfRRStatus is still
 * empty; reply sets status 4 and redraws the reply area through showReply. An attachment resolves
 * to a file under the notice directory: an image goes straight to the viewer, other types play
 * from the local file, which is downloaded first when missing. mimeLabel and replyText are shared
 * with AC_SendDetails.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.BaseData;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpResponseCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ImageCompressionActivity;
import com.obtelor.android.project.readKids.ui.VitamioVideoView;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.obtelor.android.project.readKids.utils.ChatMediaPlayer;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A received notice. Opening it marks it read (selfRRStatus "2" when it asks for a reply, else "5")
 * once the read is reported to the sender; a notice that asks for a reply is answered yes ("0"),
 * no ("1") or with a text ("2"), and the answer is reported (selfRRStatus "4"). Its attachment
 * opens in the image viewer, the video player, or plays as a voice.
 */
public class AC_RCVDetails extends BaitaiBaseActivity implements View.OnClickListener {
	/**
	 * Extra key written by createIntent and read in onCreate.
	 */
	private static final String NOTICE_ID = "noticeID";

	private NoticeModel notice;
	private View ll_reply;
	private EditText et_reply;
	private TextView tv_replied;
	private ChatMediaPlayer mediaPlayer;

	/**
	 * Builds the intent that NoticeManager wraps in its notification.
	 */
	public static Intent createIntent(Context context, String id) {
		Intent intent = new Intent(context, AC_RCVDetails.class);
		intent.putExtra(NOTICE_ID, id);
		return intent;
	}

	/** How a notice's attachment is named in a text: [图片], [视频] or [语音]. */
	static int mimeLabel(String mime) {
		// Any mime other than image or voice, an empty one included, is labelled as video.
		return "MSG_MIME_IMAGE".equals(mime) ? R.string.coming_new_image_message
				: "MSG_MIME_VOICE".equals(mime) ? R.string.coming_new_voice_message : R.string.coming_new_video_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_rcv_detail);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.notice_detail);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		// When no row matches the id, the screen closes before any view is filled.
		notice = new NoticeMsgDB(this, null).queryByID(getIntent().getStringExtra(NOTICE_ID), "0");
		if (notice == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_notice_from)).setText(getString(R.string.notice_from, notice.getFromNickName()));
		((TextView) findViewById(R.id.tv_notice_time)).setText(ZHGUtils.getShowTime(notice.getCreateTime()));
		((TextView) findViewById(R.id.tv_notice_body)).setText(notice.getBody());
		TextView tv_attach = (TextView) findViewById(R.id.tv_notice_attach);
		// The attachment line keeps its layout visibility unless a resPath is set.
		if (!"".equals(notice.getResPath())) {
			tv_attach.setVisibility(View.VISIBLE);
			tv_attach.setText(getString(R.string.notice_attach_open, getString(mimeLabel(notice.getMimeType()))));
			tv_attach.setOnClickListener(this);
		}
		ll_reply = findViewById(R.id.ll_notice_reply);
		et_reply = (EditText) findViewById(R.id.et_notice_reply);
		tv_replied = (TextView) findViewById(R.id.tv_notice_replied);
		findViewById(R.id.btn_notice_reply_yes).setOnClickListener(this);
		findViewById(R.id.btn_notice_reply_no).setOnClickListener(this);
		findViewById(R.id.btn_notice_reply_send).setOnClickListener(this);
		// showReply runs once the three reply views are found, before the read report, whose
		// callback may come later.
		showReply();

		// Only an unreported notice is reported, so reopening it sends nothing; a failed report
		// leaves the status empty, so the next opening tries again.
		if ("".equals(notice.getSelfRRStatus())) {
			report("noticeAction!readNotice", new HashMap<String, String>(), new Runnable() {
				@Override
				public void run() {
					// a reply given meanwhile stays
					if ("".equals(notice.getSelfRRStatus())) {
						// Example: needReply "1" gives status 2; any other needReply gives 5.
						notice.setSelfRRStatus("1".equals(notice.getNeedReply()) ? "2" : "5");
						new NoticeMsgDB(context, null).updateReaded(notice);
					}
				}
			});
		}
	}

	/** The answer panel while a reply is asked and not given, the answer once it is. */
	private void showReply() {
		// Example: needReply "1" with status 2 shows the panel; status 4 hides it and shows the
		// answer whatever needReply is.
		boolean replied = "4".equals(notice.getSelfRRStatus());
		ll_reply.setVisibility("1".equals(notice.getNeedReply()) && !replied ? View.VISIBLE : View.GONE);
		tv_replied.setVisibility(replied ? View.VISIBLE : View.GONE);
		if (replied) {
			tv_replied.setText(replyText(this, notice.getSelfReplyYNE(), notice.getSelfReplyContent()));
		}
	}

	/** A given answer as shown: 已回复：是, 已回复：否, or 已回复：the text. */
	static String replyText(Context context, String yne, String content) {
		// Any yne other than 0 or 1 shows the content text.
		return "0".equals(yne) ? context.getString(R.string.notice_reply_yes) : "1".equals(yne) ? context.getString(R.string.notice_reply_no)
				: context.getString(R.string.notice_replied_text, content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_notice_attach:
			openAttachment();
			break;
		case R.id.btn_notice_reply_yes:
			reply("0", "");
			break;
		case R.id.btn_notice_reply_no:
			reply("1", "");
			break;
		default:
			// The default case is the send button, the one other registered target; text of only
			// spaces counts as empty after trim.
			String text = et_reply.getText().toString().trim();
			if (text.isEmpty()) {
				showToast(R.string.notice_reply_empty);
			} else {
				reply("2", text);
			}
		}
	}

	private void reply(final String yne, final String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("yne", yne);
		params.put("content", content);
		report("noticeAction!replyNotice", params, new Runnable() {
			@Override
			public void run() {
				// The local row changes only after the server accepted the reply; showReply is
				// posted to the UI thread because it changes views.
				notice.setSelfRRStatus("4");
				notice.setSelfReplyYNE(yne);
				notice.setSelfReplyContent(content);
				new NoticeMsgDB(context, null).updateRepay(notice);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showReply();
					}
				});
			}
		});
	}

	/** Posts a read or reply report on this notice; stored runs when the server took it. */
	private void report(String action, Map<String, String> params, final Runnable stored) {
		// id and jid are added to every report, so callers pass only their own parameters; the
		// caller's map is modified in place.
		params.put("id", notice.getId());
		params.put("jid", AccountManager.getInstance().getSelfJID());
		HttpUtils.getInstance().executePost(SharePreferenceParamsManager.getInstance().getWeburl() + action, params,
				new HttpResponseCallBack() {
					@Override
					public void onComplete(Exception e, String strResponse) {
						// A transport error or any status other than "true" shows the network
						// error and leaves the local state as it was, so the user can try again.
						if (e == null && "true".equals(new Gson().fromJson(strResponse, BaseData.class).getStatus())) {
							stored.run();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.network_error);
								}
							});
						}
					}
				});
	}

	/** An image opens in the viewer (which downloads it); a video or voice is downloaded, then played. */
	private void openAttachment() {
		// The path is built the same way for every type; for an image only the path is handed over
		// and the viewer loads it.
		final File file = new File(AppFileDirManager.getInstance().getNoticeFileRootDir(), notice.getResPath());
		if ("MSG_MIME_IMAGE".equals(notice.getMimeType())) {
			Intent intent = new Intent(this, ImageCompressionActivity.class);
			intent.putExtra("PATH", file.getAbsolutePath());
			intent.putExtra("SHOW_OR_HIDE_SAVE_BUTTON", "HIDE_SAVE_BUTTON");
			startActivity(intent);
		} else if (file.exists()) {
			play(file);
		} else {
			// The download writes to the same file that is checked above, so a later tap finds it
			// and plays at once; the result is posted to the UI thread before playing or showing
			// the error.
			HttpUtils.getInstance().exeDownloadFile(ZHGUtils.getDownloadURLFromFile(this, notice.getResPath()), file, null,
					new HttpProgressCallBack() {
						@Override
						public void onLoading(int progress) {
						}

						@Override
						public void onComplete(final Exception e, String path) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (e == null) {
										play(file);
									} else {
										showToast(R.string.notice_attach_fail);
									}
								}
							});
						}
					});
		}
	}

	private void play(File file) {
		// Any type other than video is played as voice.
		if ("MSG_MIME_VIDEO".equals(notice.getMimeType())) {
			Intent intent = new Intent(this, VitamioVideoView.class);
			intent.putExtra("path", file.getAbsolutePath());
			startActivity(intent);
		} else {
			// One player is created on first use and kept for later taps.
			if (mediaPlayer == null) {
				mediaPlayer = new ChatMediaPlayer();
			}
			// a second tap while it plays stops it
			mediaPlayer.play(file.getAbsolutePath(), notice.getId().hashCode(), null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player exists only if a voice was played; it is torn down together with the screen.
		if (mediaPlayer != null) {
			mediaPlayer.destory();
		}
	}
}
