// Stand-in for the ShareSDK social sharing SDK (not served by any registry): sharing goes through
// the app's own OnekeyShare, so there is nothing to start or stop.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
