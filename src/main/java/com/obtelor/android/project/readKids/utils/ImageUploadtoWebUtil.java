package com.obtelor.android.project.readKids.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks an image for a web page's file input: the camera answers request code 2 (the photo is at
 * cameraUri), the gallery request code 3.
 */
public final class ImageUploadtoWebUtil {

	public static Uri cameraUri;

	private ImageUploadtoWebUtil() {
	}

	/** Asks camera or gallery; not cancelable, so the page's request always gets a result. */
	public static void selectImage(final Activity activity) {
		new AlertDialog.Builder(activity).setCancelable(false)
				.setItems(new String[] {"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							cameraUri = Uri.fromFile(new File(FileUtils.getOutputMediaFileUri(activity, 1)));
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
							activity.startActivityForResult(camera, 2);
						} else {
							Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							activity.startActivityForResult(gallery, 3);
						}
					}
				}).show();
	}
}
