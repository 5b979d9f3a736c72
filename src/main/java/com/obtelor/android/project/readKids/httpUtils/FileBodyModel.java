package com.obtelor.android.project.readKids.httpUtils;

import java.io.File;

/**
 * A file part of an upload: the local file, its mime type and the name it is sent under.
 */
public class FileBodyModel {

	private final File file;
	private final String mime;
	private final String remoteFileName;

	public FileBodyModel(File file, String mime, String remoteFileName) {
		this.file = file;
		this.mime = mime;
		this.remoteFileName = remoteFileName;
	}

	public File getFile() {
		return file;
	}

	public String getMime() {
		return mime;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}
}
