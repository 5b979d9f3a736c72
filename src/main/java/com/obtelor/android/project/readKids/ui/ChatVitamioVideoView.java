/*
 * Plays a chat video with the Vitamio player. If `loadUrl` names an existing local video, it plays
 * at once. Otherwise the file is downloaded first while the screen shows a percentage, then
 * played. The save path comes from the `DOWNLOAD_PATH` extra, or by default the chat root folder
 * joined with `loadUrl`, checked to stay inside that folder. `DownTask` writes to a ".tmp" sibling
 * file and renames it into place only on success. Leaving the screen (`onStop`) sets a cancel flag
 * that the download callbacks check on every progress tick. `createIntent` builds the intent
 * carrying both extras.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.UserTask;
import com.obtelor.android.project.readKids.httpUtils.HttpControl;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.IOException;

public class ChatVitamioVideoView extends BaitaiBaseActivity {

	/**
	 * Extra holding either a local file path or a remote file name; the same string serves as
	 * both.
	 */
	private static final String RESOUCE_URL = "RESOUCE_URL";// 视频地址
	private static final String DOWNLOAD_PATH = "DOWNLOAD_PATH";// 保存视频文件路径
	
	/**
	 * Checked first as a local file path; if that fails, it becomes the name used to build the
	 * download URL and the default save name.
	 */
	private String loadUrl = "";
	private String downloadFilePath = "";

	private VideoView mVideoView;
	private TextView tv_progress;
	private FrameLayout fl_progress_bar;

	private DownTask downTask;

	@Override
	public void onCreate(Bundle icicle) {
		//先初始化视频库
		Vitamio.initialize(this);
		super.onCreate(icicle);
		// On a failed check, returns before any view lookup, so the view fields stay null;
		// `onConfigurationChanged` guards for that.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.videoview);
		
		Button rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setText(R.string.string_save_file);
		rightBtn.setVisibility(View.GONE);
		TextView title = ((TextView) findViewById(R.id.head_center_tv));
		title.setText(R.string.notice_vedioplay_title);	
		
		// Expects the intent to carry extras; an empty value ends the screen with a failure toast.
		loadUrl = getIntent().getExtras().getString(RESOUCE_URL);
		if(TextUtils.isEmpty(loadUrl)){
			showToast(R.string.notice_redownload_vediofail);
			finish();
			return;
		}
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		tv_progress = (TextView) findViewById(R.id.tv_uploadFile_progress);
		fl_progress_bar = (FrameLayout) findViewById(R.id.fl_progress_bar);
		//1、如果视频存在，直接播放
		if (FileUtils.isFileExists(loadUrl) && FileUtils.isVideo(loadUrl)) {
			videoPlay(loadUrl);
		} else {//2、去服务器下载
			downloadFilePath = getIntent().getExtras().getString(DOWNLOAD_PATH);
			if(TextUtils.isEmpty(downloadFilePath)){
				// Default save location is `loadUrl` taken relative to the chat root folder. A
				// value such as "../x" that escapes the folder aborts with the failure toast.
				File chatRootDir = AppFileDirManager.getInstance().getChatFileRootDir();
				File saveFile = new File(chatRootDir.getAbsolutePath(),loadUrl);
				if(!isInsideDir(chatRootDir, saveFile)){
					showToast(R.string.notice_redownload_vediofail);
					finish();
					return;
				}
				downloadFilePath = saveFile.getAbsolutePath();
			}
			downTask = new DownTask(downloadFilePath);
			downTask.execute();
		}
	}
	
	/**
	 * True only when the file's canonical path lies strictly below the folder's canonical path,
	 * with a separator appended so sibling folders sharing a prefix do not match. Any
	 * `IOException` gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Builds the launch intent; `downPath` may be null or empty to fall back to the default save
	 * path under the chat root.
	 */
	public static Intent createIntent(Context context, String resouceUrl, String downPath){
		Intent intent = new Intent(context, ChatVitamioVideoView.class);
		intent.putExtra(RESOUCE_URL, resouceUrl);
		intent.putExtra(DOWNLOAD_PATH, downPath);
		return intent;
	}
	
	/**
	 * Downloads into a temp file and reports the outcome through the HTTP callbacks rather than
	 * through its return value.
	 */
	private class DownTask extends UserTask<String, Integer, Boolean> {
		private String filePath;
		private File file;
		private File tempFile;
		/**
		 * Separate from the task's own cancelled state, so the HTTP callbacks can check it while
		 * the transfer runs.
		 */
		private boolean isCancelled = false;

		protected DownTask(String filePath) {
			this.filePath = filePath;
			this.file = new File(filePath);
			// Writing to a ".tmp" sibling keeps a partial download from ever being taken for the
			// finished file.
			this.tempFile = new File(filePath + ".tmp");
		}

		@Override
		public void onPreExecute() {
			fl_progress_bar.setVisibility(View.VISIBLE);
			tv_progress.setText("0%");
		}

		@Override
		public Boolean doInBackground(String... params) {
			// Creates the target folder and removes any stale temp file from an earlier attempt.
			file.getParentFile().mkdirs();
			if (tempFile.exists())
				tempFile.delete();
			//2、得到下载链接
			String downloadUrl = ZHGUtils.getDownloadURLFromFile(getBaseContext(), loadUrl);
			final HttpControl control = new HttpControl(false);
			//3、下载
			HttpUtils.getInstance().exeDownloadFile(downloadUrl, tempFile,
					control, new HttpProgressCallBack() {
						@Override
						public void onComplete(Exception e, String strResponse) {
							//下载结束，是否取消还是继续
							if (!isCancelled) {
								// On success, an existing target is deleted first so the rename
								// can take its name. Playback is posted to the UI thread because
								// `videoPlay` touches views.
								if (e == null) {
									if (file.exists())
										file.delete();
									tempFile.renameTo(file);
									
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											videoPlay(filePath);
										}
									});
								} else {
									// On failure, the partial temp file is removed and the screen
									// closes with a toast.
									e.printStackTrace();
									deleteFile(tempFile);
									// 下载失败，提示并退出
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mVideoView.setVisibility(View.VISIBLE);
											fl_progress_bar.setVisibility(View.GONE);
											showToast(R.string.notice_redownload_vediofail);
											finish();
										}
									});
								}
							}
						}

						@Override
						public void onLoading(int progress) {
							// Cancellation is noticed on the next progress tick: it flags the
							// shared control as cancelled and deletes the temp file instead of
							// publishing progress.
							if (isCancelled) {
								if (control != null)
									control.setCancel(true);
								deleteFile(tempFile);
							} else{
								// Flows to `onProgressUpdate`, which shows the value with a
								// percent sign.
								publishProgress(progress);
							}
						}
					});
			return null;
		}

		public boolean cancelTask(boolean mayInterruptIfRunning) {
			// The flag is set before `super.cancel` so the callbacks see it as soon as possible.
			isCancelled = true;
			return super.cancel(mayInterruptIfRunning);
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			// Also removes the temp file when the task itself reports cancellation.
			deleteFile(tempFile);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			tv_progress.setText(values[0] + "%");
		}

		private void deleteFile(File file) {
			if (file.exists())
				file.delete();
		}
	}

	// 配置变化时重新设置视频显示布局
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Null when `onCreate` returned early, so the layout call is skipped.
		if (mVideoView != null)
			mVideoView.setVideoLayout(1, 0);
		super.onConfigurationChanged(newConfig);
	}

	private void videoPlay(final String path) {
		mVideoView.setVisibility(View.VISIBLE);
		fl_progress_bar.setVisibility(View.GONE);
		mVideoView.setVideoPath(path);
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		// A playback error deletes the file, so the next open fails the existence check and
		// downloads it again.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				return false;
			}
		});

	}

	@Override
	public void rightButtonClick(View view) {
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops a running download without interrupting the worker thread.
		if (downTask != null && !downTask.isCancelled()) {
			downTask.cancelTask(false);
		}
	}
}
