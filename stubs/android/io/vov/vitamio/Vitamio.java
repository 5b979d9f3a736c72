// Stand-in for the Vitamio video player library (not served by any registry): there is no native
// decoder to set up, since playback is left to android.widget.VideoView.
package io.vov.vitamio;

import android.content.Context;

public final class Vitamio {

	private Vitamio() {
	}

	public static boolean initialize(Context context) {
		return true;
	}
}
