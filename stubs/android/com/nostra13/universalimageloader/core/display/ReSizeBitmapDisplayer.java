// Stand-in for a Universal Image Loader displayer that no served version has: shows the bitmap
// scaled to fit the view's size, keeping its aspect ratio.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class ReSizeBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int width = imageAware.getWidth();
		int height = imageAware.getHeight();
		if (width > 0 && height > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
		}
		imageAware.setImageBitmap(bitmap);
	}
}
