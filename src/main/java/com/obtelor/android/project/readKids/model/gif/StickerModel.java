package com.obtelor.android.project.readKids.model.gif;

/**
 * One sticker of an album (assets/stickers/&lt;dir&gt;/&lt;dir&gt;.json): its file, grid thumbnail and size
 * in pixels. parentDir is not in the file: the sticker grid sets it to the album's directory.
 */
public class StickerModel {
	private String fileName;
	private String thumbFileName;
	private int width;
	private int height;
	private transient String parentDir;

	public String getFileName() {
		return fileName;
	}

	public String getThumbFileName() {
		return thumbFileName;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getParentDir() {
		return parentDir;
	}

	public void setParentDir(String parentDir) {
		this.parentDir = parentDir;
	}
}
