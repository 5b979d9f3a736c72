package com.obtelor.android.project.readKids.model.gif;

import java.util.List;

/**
 * A sticker album as assets/stickers/&lt;dir&gt;/&lt;dir&gt;.json holds it: its directory, its tab icons
 * (normal and pressed) and its stickers.
 */
public class StickerModelManager {
	private String stickerDir;
	private String normalImgName;
	private String pressedImgName;
	private List<StickerModel> stickers;

	public String getStickerDir() {
		return stickerDir;
	}

	public String getNormalImgName() {
		return normalImgName;
	}

	public String getPressedImgName() {
		return pressedImgName;
	}

	public List<StickerModel> getStickers() {
		return stickers;
	}
}
