package com.obtelor.android.project.readKids.httpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP transfers over HttpURLConnection: form posts, downloads and multipart uploads.
 * The asynchronous forms run on a thread pool of this class, and every callback is made on that
 * background thread, so callers move to the UI thread themselves. Each transfer loop checks
 * HttpControl.isCancel() before every block.
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;
	private static final String UTF8 = "UTF-8";
	private static final byte[] CRLF = {'\r', '\n'};

	private static HttpUtils instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private HttpUtils() {
	}

	public static synchronized HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	public void exeBackgroundTask(Runnable task) {
		executor.execute(task);
	}

	/**
	 * Posts params as a form; the callback gets (null, body) or (exception, null).
	 */
	public void executePost(final String url, final Map<String, String> params, final HttpResponseCallBack callBack) {
		exeBackgroundTask(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = post(url, params);
				} catch (IOException e) {
					callBack.onComplete(e, null);
					return;
				}
				callBack.onComplete(null, body);
			}
		});
	}

	public void exeDownloadFile(final String url, final File file, final HttpControl control, final HttpProgressCallBack callBack) {
		exeBackgroundTask(new Runnable() {
			@Override
			public void run() {
				syncExeDownloadFile(url, file, control, callBack);
			}
		});
	}

	/**
	 * Downloads url into file (making its folder), reporting the percent as it changes, then
	 * onComplete with the file's path. On failure or cancel the partial file is deleted.
	 */
	public boolean syncExeDownloadFile(String url, File file, HttpControl control, HttpProgressCallBack callBack) {
		IOException error = null;
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			checkStatus(conn);
			file.getParentFile().mkdirs();
			Progress progress = new Progress(conn.getContentLengthLong(), control, callBack);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				progress.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			progress.end();
		} catch (IOException e) {
			error = e;
			file.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		L.i("download %s: %s", url, error == null ? "ok" : error);
		callBack.onComplete(error, error == null ? file.getAbsolutePath() : null);
		return error == null;
	}

	/**
	 * Posts params as multipart/form-data: a FileBodyModel value is a file part named by its key,
	 * with the model's remote file name and mime; any other value is a text field. Progress is the
	 * percent of the files' bytes sent; onComplete gets the response body.
	 */
	public void syncUploadFile(String url, Map<String, Object> params, HttpControl control, HttpProgressCallBack callBack) {
		String boundary = "----readKids" + System.nanoTime();
		List<byte[]> heads = new ArrayList<byte[]>();
		List<File> files = new ArrayList<File>();
		byte[] closing = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		long length = closing.length;
		long fileBytes = 0;
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
			File file = null;
			if (entry.getValue() instanceof FileBodyModel) {
				FileBodyModel model = (FileBodyModel) entry.getValue();
				file = model.getFile();
				head.append("; filename=\"").append(model.getRemoteFileName()).append("\"\r\n")
						.append("Content-Type: ").append(model.getMime()).append("\r\n\r\n");
				fileBytes += file.length();
			} else {
				head.append("\r\n\r\n").append(entry.getValue());
			}
			byte[] bytes = head.toString().getBytes(StandardCharsets.UTF_8);
			heads.add(bytes);
			files.add(file);
			length += bytes.length + (file == null ? 0 : file.length()) + CRLF.length;
		}

		IOException error = null;
		String body = null;
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(length);
			Progress progress = new Progress(fileBytes, control, callBack);
			OutputStream out = conn.getOutputStream();
			for (int i = 0; i < heads.size(); i++) {
				out.write(heads.get(i));
				if (files.get(i) != null) {
					InputStream in = new FileInputStream(files.get(i));
					try {
						progress.copy(in, out);
					} finally {
						in.close();
					}
				}
				out.write(CRLF);
			}
			out.write(closing);
			out.close();
			progress.end();
			body = readBody(conn);
		} catch (IOException e) {
			error = e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		L.i("upload %s: %s", url, error == null ? body : error);
		callBack.onComplete(error, body);
	}

	/** A blocking form post of params; returns the response body. */
	public static String post(String url, Map<String, String> params) throws IOException {
		String form = formEncode(params);
		HttpURLConnection conn = open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** A blocking GET; returns the response body. */
	public static String get(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static String formEncode(Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), UTF8)).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), UTF8));
		}
		return form.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status / 100 != 2) {
			throw new IOException("HTTP " + status + " " + conn.getURL());
		}
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		checkStatus(conn);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString(UTF8);
		} finally {
			in.close();
		}
	}

	/** Copies blocks, checking the cancel flag before each one and reporting the percent done. */
	private static class Progress {
		private final long total;
		private final HttpControl control;
		private final HttpProgressCallBack callBack;
		private long done;
		private int percent = -1;

		Progress(long total, HttpControl control, HttpProgressCallBack callBack) {
			this.total = total;
			this.control = control;
			this.callBack = callBack;
		}

		void copy(InputStream in, OutputStream out) throws IOException {
			byte[] buffer = new byte[8192];
			while (true) {
				if (control != null && control.isCancel()) {
					throw new IOException("cancelled");
				}
				int n = in.read(buffer);
				if (n == -1) {
					return;
				}
				out.write(buffer, 0, n);
				done += n;
				report(total > 0 ? (int) (done * 100 / total) : 0);
			}
		}

		void end() {
			report(100);
		}

		private void report(int value) {
			if (value != percent) {
				percent = value;
				callBack.onLoading(value);
			}
		}
	}
}
