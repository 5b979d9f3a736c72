/*
 * Lazily created singleton that stores audio mode, the last chat partner and draft text, and the
 * privacy setting. These live in a preferences file named after the JID that is current when the
 * instance is created. destory drops the instance, so the next getInstance opens the file for
 * whichever account is current then.
 */
package com.obtelor.android.project.readKids.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.bll.CheckAccountGetJIDData;
import com.obtelor.android.project.readKids.service.login.AccountManager;

public class PreferencesManager {
	private static PreferencesManager preferencesManager;
	private static final String AUDIO_MODEL = "AUDIO_MODEL";
	private static final String ORTHERS_JID = "ORTHERS_JID";
	private static final String CHAT_CONTENT = "CHAT_CONTENT";
	private static final String PRIVACY_SETTING = "PRIVACY_SETTING";
	private SharedPreferences sharedPreferences ;
	public static final String PRIVACY_OPEN = "0";
	public static final String PRIVACY_CLOSE = "1";
	public static PreferencesManager getInstance(){
		if(preferencesManager == null){
			// Checked again inside the lock so that only one thread constructs the instance.
			synchronized (PreferencesManager.class) {
				if(preferencesManager == null){
					preferencesManager = new PreferencesManager();
				}
			}
		}
		return preferencesManager;
	}
	private PreferencesManager(){
		// Opens the file here because the privacy methods read the field directly and not through
		// the getter.
		getSharedPreferences();
	}
	private SharedPreferences getSharedPreferences(){
		if(sharedPreferences == null){
			sharedPreferences = BeemApplication.getContext().getSharedPreferences(AccountManager.getInstance().getSelfJID(), Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}
	public void saveServerConfig(CheckAccountGetJIDData cJID) {
		setPrivacySetting(cJID.getPrivacy());
	}
	public void destory(){
		preferencesManager = null;
	}
	public void setAudioMode(int model){
		getSharedPreferences().edit().putInt(AUDIO_MODEL, model).commit();
	}
	/**获取保存的声音输出模式
	 * @return 未设置时为 0
	 */
	public int getAudioMode(){
		// Returns MODE_NORMAL, which is 0, when nothing has been saved.
		return getSharedPreferences().getInt(AUDIO_MODEL, AudioManager.MODE_NORMAL);
	}
	/**
	 * Keeps a single slot, so saving for another JID overwrites the previous partner; both values
	 * go in one commit.
	 */
	public void setLastChatContent(String othersJID , String content){
		Editor editor = getSharedPreferences().edit();
		editor.putString(ORTHERS_JID, othersJID);
		editor.putString(CHAT_CONTENT, content);
		editor.commit();
	}
	public String getLastChatPeople(){
		return getSharedPreferences().getString(ORTHERS_JID, "") ;
	}
	public String getLastChatContent(){
		return getSharedPreferences().getString(CHAT_CONTENT, "") ;
	}
	public void setPrivacySetting(String open){
		sharedPreferences.edit().putString(PRIVACY_SETTING, open).commit();
	}
	public String getPrivacySetting(){
		// Defaults to PRIVACY_OPEN ("0") when unset.
		return sharedPreferences.getString(PRIVACY_SETTING, PreferencesManager.PRIVACY_OPEN);
	}
}
