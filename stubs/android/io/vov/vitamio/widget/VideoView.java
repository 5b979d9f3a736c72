// Stand-in for the Vitamio video player library's VideoView (not served by any registry): plays
// through android.widget.VideoView, starting as soon as a path is set, as the app expects.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		start();
	}

	/** A decoder hint of Vitamio's; the platform player has none. */
	public void setVideoQuality(int quality) {
	}

	/** Vitamio's scaling modes; the platform view keeps the video's aspect ratio in its bounds. */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
		super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onError(null, what, extra);
			}
		});
	}
}
