package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.httpUtils.L;

import org.apache.http.NameValuePair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Network state and the blocking web API calls that answer JSON.
 */
public final class NetTool {

	private NetTool() {
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** GETs url and reads its JSON as type; null on any failure. */
	public static Object getHtmlResponse(String url, Class<?> type) {
		try {
			return new Gson().fromJson(HttpUtils.get(url), type);
		} catch (Exception e) {
			L.e(e);
			return null;
		}
	}

	/** Posts params as a form to url; the response body, or null on any failure. */
	public static String getHtmlPost(String url, List<? extends NameValuePair> params) {
		try {
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (NameValuePair pair : params) {
				form.put(pair.getName(), pair.getValue());
			}
			return HttpUtils.post(url, form);
		} catch (Exception e) {
			L.e(e);
			return null;
		}
	}
}
