// Stand-in for the Vitamio video player library (not served by any registry): the quality
// constant and error listener of its player, which the widget.VideoView stand-in reports through.
package io.vov.vitamio;

public class MediaPlayer {

	public static final int VIDEOQUALITY_HIGH = 16;

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
