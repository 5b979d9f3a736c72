package com.obtelor.android.project.readKids.model.gif;

/**
 * assets/stickers/stickers.json: the directories of the sticker albums.
 */
public class StickersAllManager {
	private String[] stickers;

	public String[] getStickers() {
		return stickers;
	}
}
