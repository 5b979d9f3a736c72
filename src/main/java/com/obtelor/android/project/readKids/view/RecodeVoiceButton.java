package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.obtelor.android.project.readKids.utils.FileUtils;

import java.io.File;

/**
 * Press and hold to record a voice message (AMR, into the chat folder); on release the recording
 * goes to onSend with its length in whole seconds. A recording shorter than a second, or one the
 * recorder fails on, is dropped with onError. Each recording ends with onFinish.
 */
public class RecodeVoiceButton extends Button {

	public interface RecodeVoiceListener {
		void onStart();

		void onError();

		void onSend(String path, int seconds);

		void onFinish();
	}

	private RecodeVoiceListener listener;
	private MediaRecorder recorder;
	private String path;
	private long startTime;

	public RecodeVoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(RecodeVoiceListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start();
			break;
		case MotionEvent.ACTION_UP:
			stop(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stop(false);
			break;
		}
		return true;
	}

	/** Drops a recording in progress. */
	public void reset() {
		stop(false);
	}

	private void start() {
		if (recorder != null) {
			return;
		}
		listener.onStart();
		path = new File(AppFileDirManager.getInstance().getChatFileRootDir(),
				FileUtils.createFileNameForChat(AccountManager.getInstance().getSelfJID(), Constant.TYPE_VOICE)).getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			startTime = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			L.e(e);
			recorder.release();
			recorder = null;
			new File(path).delete();
			listener.onError();
			listener.onFinish();
		}
	}

	private void stop(boolean send) {
		if (recorder == null) {
			return;
		}
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime + 500) / 1000);
		boolean recorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// the recorder had nothing to write
			recorded = false;
		}
		recorder.release();
		recorder = null;
		L.i("recorded %s, %d s", path, seconds);
		if (send && recorded && seconds > 0) {
			listener.onSend(path, seconds);
		} else {
			new File(path).delete();
			if (send) {
				listener.onError();
			}
		}
		listener.onFinish();
	}
}
