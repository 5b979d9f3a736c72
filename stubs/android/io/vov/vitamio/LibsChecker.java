// Stand-in for the Vitamio video player library (not served by any registry): its native
// libraries are never missing, since playback is left to android.widget.VideoView.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {

	private LibsChecker() {
	}

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
