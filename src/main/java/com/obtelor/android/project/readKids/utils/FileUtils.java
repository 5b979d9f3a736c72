package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.os.Environment;

import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the chat: names of the files sent, media types by extension, copies.
 */
public final class FileUtils {

	/** Chat file types as AC_ChatIP passes them: 1 image, 2 video, 3 voice. */
	private static final String[] CHAT_EXTENSIONS = {"", ".jpg", ".mp4", ".amr"};
	private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
	private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".avi", ".mov", ".webm"};

	private FileUtils() {
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static boolean isImage(String path) {
		return hasExtension(path, IMAGE_EXTENSIONS);
	}

	public static boolean isVideo(String path) {
		return hasExtension(path, VIDEO_EXTENSIONS);
	}

	/**
	 * A new name for a file sent to jid: "yyyyMMddHHmmssSSS_<user>_<type><extension>", e.g.
	 * "20240105093000123_zhang_2.mp4". The first 8 characters (the date) and the text between the
	 * last '_' and the first '.' (the type) are the two folders of its download URL, so the user
	 * part keeps letters and digits only.
	 */
	public static String createFileNameForChat(String jid, int type) {
		String user = StringUtils.parseName(jid).replaceAll("[^A-Za-z0-9]", "");
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		String extension = type > 0 && type < CHAT_EXTENSIONS.length ? CHAT_EXTENSIONS[type] : "";
		return time + "_" + user + "_" + type + extension;
	}

	/** Renames file within its folder; returns the file under its new name. */
	public static File rename(File file, String newName) {
		File newFile = new File(file.getParentFile(), newName);
		file.renameTo(newFile);
		return newFile;
	}

	public static String getPngScheme() {
		return ".png";
	}

	/**
	 * The path of a new media file for the camera to write (type 1: an image, else a video), in
	 * the app's pictures folder on the SD card, or its files folder without one.
	 */
	public static String getOutputMediaFileUri(Context context, int type) {
		File dir = hasSDCard() ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return new File(dir, (type == 1 ? "IMG_" + time + ".jpg" : "VID_" + time + ".mp4")).getAbsolutePath();
	}

	public static boolean copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean hasExtension(String path, String[] extensions) {
		if (path == null) {
			return false;
		}
		String lower = path.toLowerCase(Locale.US);
		for (String extension : extensions) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
