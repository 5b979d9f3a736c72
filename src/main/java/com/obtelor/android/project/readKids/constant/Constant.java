/*
 * Holds app-wide constants: preference and lookup keys, HTTP status strings, a paging size and
 * integer message type codes; two fields are not final and can be changed at runtime.
 */
package com.obtelor.android.project.readKids.constant;

public class Constant {
	public static final String NOTICE_IMAGE_PATH = "path";
	public static final int socketTimeOut = 5000;
	/**
	 * Not final and starts empty, so its value is set at runtime; it goes with
	 * UMENG_ONLINE_DATA_KEY below.
	 */
	public static  String UMENG_ONLINE_DATA_VALUE="";
	public static final String UMENG_ONLINE_DATA_KEY="update_flag";	
	public static final String NOTIFICATION_VIBRATE_KEY = "notification_vibrate";
	public static final String NOTIFICATION_SOUND_KEY = "notification_sound";
	public static final String NOTIFICATION_SOUND_ONLY_ONE = "NOTIFICATION_SOUND_ONLY_ONE";
	public static final String USE_AUTO_AWAY_KEY = "use_auto_away";
	public static final String AUTO_AWAY_MSG_KEY = "auto_away_msg";
	public static final String PROXY_USE_KEY = "proxy_use";
	public static final String PROXY_SERVER_KEY = "proxy_server";
	public static final String PROXY_PORT_KEY = "proxy_port";
	public static final String PROXY_USERNAME_KEY = "proxy_username";
	public static final String PROXY_PASSWORD_KEY = "proxy_password";
	public static final String PROXY_TYPE_KEY = "proxy_type";
	public static final String CONNECTION_PRIORITY_KEY = "connection_priority";
	/**
	 * A suffix rather than a full name, so it is meant to be appended to another string.
	 */
	public static final String PREFERENCES = "_preferences";
	public static final String ACCOUNTDATA_NICKNAME = "nickName";
	public static final String ACCOUNTDATA_SIGNATURE = "signature";
	public static final String CONTACT = "CONTACT";
	public static final String LAST_ACCOUNT = "LAST_ACCOUNT";
	/**
	 * Mutable, unlike most fields here; it defaults to true until something reassigns it.
	 */
	public static boolean IS_WITH_BOARD = true;
	public final static int COUNTS_PER_PAGE = 10;
	/**
	 * There are two different success markers, "OK" and "true", and a response must be compared
	 * against the one that matches its source.
	 */
	public final static String HTTP_PHP_BACK_STATUS = "OK";
	public final static String HTTP_BACK_STATUS = "true";
	public final static int chooseRoomResult = 17;
	public final static String roomJID_key = "roomJID_key";
	public final static String roomJID_info_key = "roomJID_info_key";
	public final static String PATH = "PATH";
	
	public static final String EMOJI = "EMOJI_";
	public static final String BACKSPACE = "BACKSPACE";
	public final static String VERSION_CODE = "version_code";
	
	/**
	 * The media type codes run from 0 to 3 in order, while the reply and read markers sit apart at
	 * 99 and 98, outside that run.
	 */
	public final static int TYPE_NO = 0;
	public final static int TYPE_IMAGE = 1;	
	public final static int TYPE_VIDIO = 2; 
	public final static int TYPE_VOICE = 3; 
	public final static int TYPE_REPLY = 99;
	public final static int TYPE_READED = 98;
	
	public final static String SHOW_OR_HIDE_SAVE_BUTTON = "SHOW_OR_HIDE_SAVE_BUTTON";
	public final static String HIDE_SAVE_BUTTON = "HIDE_SAVE_BUTTON";
	public final static String WIFI_IS_AVAILABLE = "WIFI_IS_AVAILABLE";
	public final static String SCREEN_OFF_TIME = "SCREEN_OFF_TIME";

}
