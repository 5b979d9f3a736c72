/*
 * Plays recorded voice files through one MediaPlayer and keeps a speaker animation on a TextView
 * or ImageView in step with playback. play tracks the id and Listener of the clip now playing.
 * Tapping the same id while it plays stops it, and a different id stops the old clip and starts
 * the new one. reset clears that state, tells the old listener to stop, restores the audio mode
 * saved at construction and turns the speakerphone off. It runs on completion, on player error and
 * on screen off; destory also releases the player and unregisters the receiver.
 */
package com.obtelor.android.project.readKids.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.PreferencesManager;

import java.io.File;
import java.io.IOException;

/**
 * 录制语音的播放以及动画，不用的时候调用destory 来释放
 */
public class ChatMediaPlayer {
	private MediaPlayer mPlayer = null;
	private AudioManager audioManager;
	private TextView textView;
	private ImageView imageView;
	/**
	 * -4 marks that no clip is current; reset writes it back, and checkIsPlaying compares against
	 * it, so a real id of -4 would read as playing.
	 */
	private long oldId = -4;
	private Listener oldListener;
	/**
	 * Audio mode in effect when this object was created; reset puts it back after play has
	 * switched to the mode from preferences.
	 */
	private int system_mode;

	public ChatMediaPlayer() {
		mPlayer = new MediaPlayer();
		audioManager = (AudioManager) (BeemApplication.getContext()
				.getSystemService(Context.AUDIO_SERVICE));
		system_mode = audioManager.getMode();
		try {
			BeemApplication
					.getContext()
					.registerReceiver(broadcastReceiver,
							new IntentFilter(Intent.ACTION_SCREEN_OFF));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface Listener {
		void onPlaying();

		void onStop();
	}

	public void play(String filePath, long newId, final Listener listener) {
		L.i("newId:" + newId); // id是唯一的
		L.i("oldId:" + oldId);
		File file = new File(filePath);
		// A missing file does nothing: no listener call, no player change and no state change.
		if (file.exists()) {
			try {
				if (mPlayer.isPlaying() && oldId == newId) {
					L.i("正在播放，是同一条，暂停");
					reset();
					if (listener != null) {
						listener.onStop();
					}
				} else if (mPlayer.isPlaying() && oldId != newId) {
					// The old listener is told to stop before the new clip starts, then id and
					// listener are replaced so later resets notify the new caller.
					L.i("正在播放，停止上一条，播放下一条");
					if (this.oldListener != null) {
						this.oldListener.onStop();
					}
					mPlayer.pause();
					play(filePath);
					if (listener != null) {
						listener.onPlaying();
					}
					this.oldId = newId;
					this.oldListener = listener;
				} else {
					L.i("没有正在播放，直接播放");
					play(filePath);
					if (listener != null) {
						listener.onPlaying();
					}
					this.oldId = newId;
					this.oldListener = listener;
				}
			} catch (Exception e) {
				// Any failure from setDataSource, prepare or start lands here, and reset returns
				// the player to idle and clears the tracked id.
				e.printStackTrace();
				reset();
			}

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					reset();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					reset();
					return false;
				}
			});

			// MediaPlayer keeps a single completion listener, so this one replaces the one set
			// above; on completion it resets and also notifies the caller's listener.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					reset();
					if (listener != null) {
						listener.onStop();
					}
				}
			});
		}
	}

	private void play(String filePath) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		// Switches to the audio mode from preferences before playback, and reset later restores
		// system_mode; mPlayer.reset is needed so setDataSource is legal on a player that has
		// already played.
		audioManager
				.setMode(PreferencesManager.getInstance().getAudioMode());
		mPlayer.reset();
		mPlayer.setDataSource(filePath);
		mPlayer.prepare();
		mPlayer.start();
	}

	public void startAnimation(final TextView textView) {
		Drawable[] drawables = textView.getCompoundDrawables();
		// If a compound drawable is already an AnimationDrawable, the method returns early, so
		// that view is left as it is and the textView field is not updated.
		for (Drawable drawable : drawables) {
			if (drawable != null && drawable instanceof AnimationDrawable) {
				// 已经有动画，不再重新启动
				AnimationDrawable anim = (AnimationDrawable) drawable;
				anim.isRunning();
				return;
			}
		}
		final AnimationDrawable sperkerAnimation = (AnimationDrawable) BeemApplication
				.getContext().getResources()
				.getDrawable(R.drawable.voice_play_animation);
		// The 10 ms delay is posted to a Handler bound to the calling thread, which must have a
		// Looper, such as the main thread.
		if (sperkerAnimation != null) {
			// 延迟启动动画
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					textView.setCompoundDrawablesWithIntrinsicBounds(
							sperkerAnimation, null, null, null);
					sperkerAnimation.start();
				}
			}, 10);
		}
		this.textView = textView;
	}

	public void stopAnimation(TextView textView) {
		if (textView != null) {
			textView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.speaker_03, 0, 0, 0);
			this.textView = null;
		}
	}

	public void stopAnimation(ImageView imageView) {
		if (imageView != null) {
			imageView.setBackgroundResource(R.drawable.speaker_03);
			this.imageView = null;
		}
	}

	public void startAnimation(final ImageView imageView) {
		// Clears the background of the previously animated ImageView so that only one view shows
		// the animation.
		if (this.imageView != null) {
			this.imageView.setBackgroundDrawable(null);
		}
		final AnimationDrawable sperkerAnimation = (AnimationDrawable) BeemApplication
				.getContext().getResources()
				.getDrawable(R.drawable.voice_play_animation);
		if (sperkerAnimation != null) {
			// 延迟启动动画
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					imageView.setBackgroundDrawable(sperkerAnimation);
					sperkerAnimation.start();
				}
			}, 10);
		}
		this.imageView = imageView;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				reset();
			}
		}
	};

	public void destory() {
		L.i("ChatMediaplayer destory");
		reset();
		if (mPlayer != null) {
			mPlayer.release();
		}

		try {
			BeemApplication.getContext().unregisterReceiver(broadcastReceiver);
			oldListener = null;
			textView = null;
			imageView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reset() {
		L.i("ChatMediaplayer reset");
		if (mPlayer != null) {
			mPlayer.reset();
		}
		if (oldListener != null) {
			oldListener.onStop();
		}
		// Only the TextView animation is stopped here; an ImageView animation stays until
		// stopAnimation(ImageView) is called.
		oldId = -4;
		stopAnimation(textView);
		audioManager.setMode(system_mode);
		audioManager.setSpeakerphoneOn(false);
	}

	public boolean checkIsPlaying(long checkId) {
		if(checkId==oldId){
			return true;
		}else{
			return false;
		}
	}
}
