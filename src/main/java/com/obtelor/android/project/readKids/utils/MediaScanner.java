/*
 * Adds one file to the media store: scanFile keeps the path and type and connects,
 * onMediaScannerConnected asks for the scan, and onScanCompleted disconnects.
 */
package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Has the media scanner add one file to the gallery, then disconnects.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private final MediaScannerConnection connection;
	private String path;
	private String mime;

	public MediaScanner(Context context) {
		connection = new MediaScannerConnection(context, this);
	}

	public void scanFile(String path, String mime) {
		// A second call made before the connection opens overwrites the path and type of the
		// first.
		this.path = path;
		this.mime = mime;
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(path, mime);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
