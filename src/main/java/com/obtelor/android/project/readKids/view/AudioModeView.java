/*
 * A tappable bar that switches voice playback between loudspeaker and earpiece by setting the
 * system AudioManager mode and speakerphone flag, then shows a toast and updates its own label and
 * icon. Whether it is hands-free is read each time from the current system mode (MODE_NORMAL means
 * hands-free), so show, showToast and showView reflect the real mode rather than a stored field.
 * After each toggle the new mode is saved through PreferencesManager. Taps less than 1000 ms after
 * the last accepted tap are ignored.
 */
package com.obtelor.android.project.readKids.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.PreferencesManager;

public class AudioModeView extends LinearLayout {
	private Context mContext;
	private TextView tv_audiomode;
	private ImageView iv_audiomode;
	private AudioManager audioManager;
	private Toast toast;

	public AudioModeView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Inflated with a null parent, so the layout's root layout_* attributes are not applied
		// when it is added as the only child below.
		View view = LayoutInflater.from(mContext).inflate(R.layout.aio_speaker_switch, null);
		tv_audiomode = (TextView) view.findViewById(R.id.tv_audiomode);
		iv_audiomode = (ImageView) view.findViewById(R.id.iv_audiomode);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The debounce check runs before the visibility check, so a tap on the hidden view
				// still counts as the last accepted tap.
				if(isFastDoubleClick()){
					return;
				}
				// Taps reaching the view while it is GONE do not change the mode.
				if(getVisibility() != View.GONE){
					toggleMode();
				}
			}
		});
		
		addView(view);
		// audioManager is only set here, and every mode check dereferences it, so show and toggle
		// depend on this running in the constructor.
		init();
	}

	private void init() {
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void show(){
		showToast();
		showView();
	}
	
	public void hidden(){
		setVisibility(View.GONE);
	}

	/**
	 * 在免提和听筒模式之间切换，并保存当前模式
	 */
	private void toggleMode() {
		L.i("toggleModel");
		if (isHandsfreeMode()) {
			closeSpeaker();
		} else {
			openSpeaker();
		}
		// Shown after the mode change so that the toast and icon describe the new mode.
		show();
		// Saves the raw mode value: 0 after switching to the loudspeaker, 2 or 3 after switching
		// to the earpiece.
		PreferencesManager.getInstance().setAudioMode(audioManager.getMode());
	}

	@SuppressWarnings("deprecation")
	private void openSpeaker() {
		// MODE_NORMAL is exactly what isHandsfreeMode tests for, so after this call the view reads
		// as hands-free.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		L.i("audioManager.setMode()==0");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	private void closeSpeaker() {
		// API 11 and later use MODE_IN_COMMUNICATION and older ones use MODE_IN_CALL; neither is
		// MODE_NORMAL, so both read as earpiece.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			L.i("audioManager.setMode()==3");
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			L.i("audioManager.setMode()==2");
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		audioManager.setSpeakerphoneOn(false);
	}
	
	public void showToast(){
		String text;
		if (isHandsfreeMode()) {
			text = mContext.getString(R.string.playmode_loudspeaker); // 免提
		} else {
			text = mContext.getString(R.string.playmode_littlespeaker); // 听筒
		}
		if (!TextUtils.isEmpty(text)) {
			// Built from the application context with a 1000 duration; each call makes a new toast
			// and overwrites the field.
			toast = TopTipToast.makeToast(BeemApplication.getContext(), text,
					1000);
			toast.show();
		}
	}
	
	public void showView(){
		if (isHandsfreeMode()) {
			tv_audiomode.setText(R.string.handsfree);
			iv_audiomode.setImageResource(R.drawable.aio_speaker_phone_over);
		} else {
			tv_audiomode.setText(R.string.earphone);
			iv_audiomode.setImageResource(R.drawable.aio_speaker_phone_nor);
		}
		setVisibility(View.VISIBLE);
		// Raised above its siblings so the bar is not hidden behind other views in the same
		// parent.
		bringToFront();
	}
	
	private boolean isHandsfreeMode() {
		L.i("audioManager.getMode()==" + audioManager.getMode());
		return audioManager.getMode() == AudioManager.MODE_NORMAL;
	}
	
	private long lastClickTime;
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: a tap at 5000 is accepted; one at 5600 (difference 600) is ignored and does not
		// move lastClickTime, so a tap at 6100 (1100 after 5000) is accepted. The first tap always
		// passes because lastClickTime starts at 0, and a clock that moved backwards gives a
		// negative difference that also passes.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
