package com.obtelor.android.project.readKids.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.httpUtils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: dp to pixels, thumbnails, and saving a bitmap.
 */
public final class ImageUtil {

	private ImageUtil() {
	}

	public static int dip2px(float dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** The image at path, decoded near width x height and cut to exactly that size; null if unreadable. */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateInSampleSize(options, width, height);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Saves bitmap as a PNG in the app's cache folder, under a name made from key (a path), and
	 * returns the new file's path, or null when it can't be written. The file named by key itself
	 * is never touched.
	 */
	public static String bitmapSaveLocal(Bitmap bitmap, String key) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(StorageUtils.getCacheDirectory(BeemApplication.getContext()),
				Integer.toHexString(key.hashCode()) + "_thumb.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			L.e(e);
			return null;
		}
	}

	/** The rotation in degrees that the image's EXIF orientation asks for (0 if none). */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			L.e(e);
			return 0;
		}
	}

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
