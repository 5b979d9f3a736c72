// Stand-in for the Umeng analytics SDK (its served version lacks these members): told when the
// online parameters have arrived.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject data);
}
