// Stand-in for the afinal library's FinalHttp (not served by any registry): an asynchronous form
// POST over HttpURLConnection whose callback runs on the main thread. Only the members the app
// calls.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private int timeout = 30 * 1000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Posts params as a form; the callback gets the response body as a String, or the failure. */
	public void post(final String url, final AjaxParams params, final AjaxCallBack<?> callBack) {
		// Only onSuccess or onFailure is ever called on the callback; afinal's own FinalHttp also
		// reports onStart and onLoading progress to it, which this stub skips.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setConnectTimeout(timeout);
						conn.setReadTimeout(timeout);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(params.toString().getBytes(StandardCharsets.UTF_8));
						out.close();
						status = conn.getResponseCode();
						InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
						body = in == null ? "" : read(in);
						if (status / 100 != 2) {
							error = new IOException("HTTP " + status);
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					error = e;
				}
				deliver(callBack, status, body, error);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void deliver(final AjaxCallBack<?> callBack, final int status, final String body, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					((AjaxCallBack<Object>) callBack).onSuccess(body);
				} else {
					callBack.onFailure(error, status, body != null ? body : error.getMessage());
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
