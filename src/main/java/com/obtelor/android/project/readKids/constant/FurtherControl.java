/*
 * Reads feature switches and settings from an assets file named config.properties and caches them
 * in a static Properties object on first use. hasFurther turns a key's value into a boolean, and
 * getValue returns it as a string. Both methods log the key and the result. When the key is
 * missing or reading fails, they fall back to false or an empty string.
 */
package com.obtelor.android.project.readKids.constant;

import android.content.Context;
import android.content.res.AssetManager;

import com.obtelor.android.project.readKids.httpUtils.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FurtherControl {
	
	/**
	 * Shared by every call and every Context, and null until the first lookup.
	 */
	private static Properties properties = null;
	
	public static final String GuidePage_Further_Key = "guidepage_further";
	public static final String GuidePage_NUM_Further_Key = "guidepage_num_further";
	public static final String ForcedUpdate_Further_Key = "forcedupdate_further";
	public static final String SkinChange_Further_Key = "skin_change_further";
	public static final String Register_Further_Key = "register_further";
	public static final String Location_Further_Key = "location_further";
	public static final String InfoPageHttpLoad_Further_Key = "info_http_load";
	public static final String Which_TAB = "which_tab";
	public static final String CanShare = "canshare";
	public static final String Privacy_Setting = "privacy_setting";
	public static final String Can_Update_Selfinfo = "can_update_selfinfo";
	public static final String HAS_TAB_DYNAMIC = "has_tab_dynamic";
	
	private static Properties getProperties(Context context) {
		// The new object is cached before loading. If opening or loading throws, the empty or
		// partly loaded set stays cached, and later calls do not try again.
		if (properties == null) {
			properties = new Properties();
			InputStream is;
			try {
				is = context.getAssets().open("config.properties", AssetManager.ACCESS_STREAMING);   
				properties.load(is);   
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}   
		}
		return properties;
	}
	
	public static boolean hasFurther(Context context, String furtherKey) {
		boolean result = false;
		try {   
			Properties p = getProperties(context);
			if(p.get(furtherKey) != null){
				// parseBoolean is true only for "true" in any letter case, so a value like "yes"
				// or "1" gives false.
				result = Boolean.parseBoolean((String)p.get(furtherKey));
			}
		} catch (Exception e) {   
			e.printStackTrace();   
		}
		L.i("furthur control %s=%s", furtherKey, "" + result);
		return result;
	}
	
	public static String getValue(Context context, String furtherKey) {
		String result = "";
		try {
			Properties p = getProperties(context);
			if(p.get(furtherKey) != null){
				result = (String)p.get(furtherKey);
			}
		} catch (Exception e) {   
			e.printStackTrace();   
		}
		L.i("furthur control %s=%s", furtherKey, "" + result);
		return result;
	}
 
}
