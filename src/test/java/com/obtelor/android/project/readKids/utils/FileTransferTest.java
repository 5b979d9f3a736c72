/*
 * Uploads chat files with UploadAsyncTask and downloads them with LoadFileTask, against a JDK
 * HttpServer on a free local port whose URLs startServer saves as the app's server config. The
 * upload handler splits each multipart body into the parts map (filename, content type and body
 * per field name) and records the declared and received byte counts. The gate latch can hold the
 * handler before it reads the body, which lets the cancel test stop a transfer part way. Tasks
 * report through the latches of Callback and Download, and await runs the main looper while
 * waiting so that their main-thread callbacks get delivered.
 */
package com.obtelor.android.project.readKids.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtelor.android.project.readKids.bll.CheckAccountGetJIDData;
import com.obtelor.android.project.readKids.httpUtils.HttpControl;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Chat files go up through UploadAsyncTask and come down through LoadFileTask, over a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

	/**
	 * The server serves this name under /files/20240105/3/, the URL
	 * ZHGUtils.getDownloadURLFromFile must build from it for the download test to receive
	 * VOICE_BYTES.
	 */
	private static final String VOICE = "20240105093000123_teacher_3.amr";
	private static final byte[] VOICE_BYTES = "voice bytes".getBytes(StandardCharsets.UTF_8);

	private HttpServer server;
	/**
	 * Field name to {filename, Content-Type, body}; plain form fields have null for the first two.
	 */
	private final Map<String, String[]> parts = new HashMap<String, String[]>();
	/**
	 * Null except in the cancel test; volatile because the handler reads it on a server thread.
	 */
	private volatile CountDownLatch gate;
	/**
	 * Written by the server thread and read by the test thread, hence volatile.
	 */
	private volatile long declared;
	private volatile long received;
	private File dir;

	@Before
	public void startServer() throws IOException {
		// Port 0 makes the system pick a free port, read back below to build the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", this::upload);
		server.createContext("/files/20240105/3/" + VOICE, exchange -> answer(exchange, 200, VOICE_BYTES));
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		CheckAccountGetJIDData data = new CheckAccountGetJIDData();
		data.setUploadurl(base + "/upload");
		data.setDownloadurl(base + "/files/");
		data.setOtv("1");
		SharePreferenceParamsManager.getInstance().saveServerConfig(data);
		AccountManager.getInstance().setSelfJID("teacher@school");
		AppFileDirManager.destory();
		dir = RuntimeEnvironment.getApplication().getCacheDir();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void uploadSendsItsFilesAndFieldsAsMultipartParts() throws Exception {
		String name = "20240105093000123_teacher_1.jpg";
		Callback image = new Callback();
		new UploadAsyncTask("MSG_MIME_IMAGE", write("thumb.png", "thumb"), write("photo.jpg", "photo"), name,
				new HttpControl(false), image).execute();
		await(image.done);
		assertNull(image.error);
		assertEquals("{\"result\":\"OK\"}", image.response);
		// 100 means the task reported the whole body as sent.
		assertEquals(100, image.progress);
		assertArrayEquals(new String[] {name + ".png", "image/*", "thumb"}, parts.get("prevFile"));
		assertArrayEquals(new String[] {name, "image/*", "photo"}, parts.get("mediaFile"));

		parts.clear();
		Map<String, Object> location = new HashMap<String, Object>();
		location.put("latitude", "30.5");
		Callback voice = new Callback();
		// With no thumbnail no prevFile part is sent, and each entry of the map goes up as a plain
		// field.
		new UploadAsyncTask("MSG_MIME_VOICE", null, write("voice.amr", "voice"), VOICE,
				new HttpControl(false), voice, location).execute();
		await(voice.done);
		assertNull(voice.error);
		assertArrayEquals(new String[] {VOICE, "audio/*", "voice"}, parts.get("mediaFile"));
		assertArrayEquals(new String[] {null, null, "30.5"}, parts.get("latitude"));
		// Exactly two parts: the voice file and the one location field.
		assertEquals(2, parts.size());
	}

	@Test
	public void cancelThroughUploadManagerStopsTheTransfer() throws Exception {
		gate = new CountDownLatch(1);
		File video = new File(dir, "big.mp4");
		RandomAccessFile file = new RandomAccessFile(video, "rw");
		// 32 << 20 is 33,554,432 bytes, far above the handler's 1 << 20 buffering limit and large
		// enough to still be in flight when cancelled.
		file.setLength(32 << 20);
		file.close();
		String name = "20240105093000123_teacher_2.mp4";
		Callback callback = new Callback();
		UploadAsyncTask task = new UploadAsyncTask("MSG_MIME_VIDEO", write("thumb.png", "thumb"), video.getPath(), name,
				new HttpControl(false), callback);
		task.execute();
		assertTrue(callback.started.await(20, TimeUnit.SECONDS));
		// Waits until the handler has parsed the headers (declared is no longer 0), so the request
		// is under way and parked at the gate when the cancel comes.
		for (long end = System.currentTimeMillis() + 20000; declared == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		UploadManager.getInstance().cancel(name);
		assertTrue(task.isCancelled());
		// Releases the handler, which then reads only what the client sent before it stopped.
		gate.countDown();
		await(callback.done);
		assertNotNull(callback.error);
		assertNull(callback.response);
		assertTrue(callback.progress < 100);
		// Lets the handler finish for up to one second before its received count is checked.
		server.stop(1);
		// Fewer bytes than the declared length proves the body was cut off.
		assertTrue("server got " + received + " of " + declared, received < declared);
	}

	@Test
	public void loadFileTaskDownloadsIntoTheChatFolder() throws Exception {
		Download download = new Download(ZHGUtils.getDownloadURLFromFile(RuntimeEnvironment.getApplication(), VOICE));
		download.execute();
		await(download.done);
		File file = new File(AppFileDirManager.getInstance().getChatFileRootDir(), VOICE);
		assertEquals(file.getAbsolutePath(), download.path);
		assertArrayEquals(VOICE_BYTES, Files.readAllBytes(file.toPath()));
		assertEquals(100, download.progress);

		// The server has no context for the second name, so it answers 404; the task must give a
		// null path and leave no partial file behind.
		file.delete();
		Download missing = new Download(ZHGUtils.getDownloadURLFromFile(RuntimeEnvironment.getApplication(),
				"20240105093000999_teacher_3.amr"));
		missing.execute();
		await(missing.done);
		assertNull(missing.path);
		assertFalse(new File(file.getParentFile(), "20240105093000999_teacher_3.amr").exists());
	}

	private void upload(HttpExchange exchange) throws IOException {
		// Recorded before the gate so the cancel test can see that the request has arrived.
		declared = Long.parseLong(exchange.getRequestHeaders().getFirst("Content-Length"));
		received = 0;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			if (gate != null) {
				gate.await();
			}
			InputStream in = exchange.getRequestBody();
			// Counts every byte, but keeps bodies under 1 MiB (1,048,576 bytes) only, so the 32
			// MiB video is never buffered.
			for (int n; (n = in.read(buffer)) != -1; received += n) {
				if (declared < 1 << 20) {
					body.write(buffer, 0, n);
				}
			}
		} catch (IOException | InterruptedException e) {
			// A read cut short by the client's cancel ends the exchange without an answer.
			exchange.close();
			return;
		}
		String boundary = exchange.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
		// ISO-8859-1 maps each byte to exactly one char, so binary bodies survive the regex.
		String text = body.toString("ISO-8859-1");
		// Group 1 is the field name; groups 2 and 3, filename and Content-Type, occur only in file
		// parts; group 4 is the body up to the CRLF before the next boundary, found lazily and
		// across lines thanks to DOTALL.
		Pattern part = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\"\r\nContent-Type: (\\S*))?\r\n\r\n(.*?)\r\n--"
				+ Pattern.quote(boundary), Pattern.DOTALL);
		for (Matcher m = part.matcher(text); m.find(); ) {
			parts.put(m.group(1), new String[] {m.group(2), m.group(3), m.group(4)});
		}
		answer(exchange, 200, "{\"result\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		// Sends a fixed-length response matching the body.
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String write(String name, String content) throws IOException {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes(StandardCharsets.UTF_8));
		out.close();
		return file.getPath();
	}

	/** Waits on the test (main) thread, running the main looper's callbacks meanwhile. */
	private static void await(CountDownLatch latch) throws InterruptedException {
		// Polls every 10 ms, running main-looper callbacks such as the task's progress and
		// completion, and fails after 20 seconds; the last idle delivers anything posted just
		// before the latch opened.
		long end = System.currentTimeMillis() + 20000;
		while (!latch.await(10, TimeUnit.MILLISECONDS)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static class Callback implements HttpProgressCallBack {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Stays -1 until the first onLoading call.
		 */
		volatile int progress = -1;
		volatile Exception error;
		volatile String response;

		@Override
		public void onLoading(int progress) {
			this.progress = progress;
			started.countDown();
		}

		@Override
		public void onComplete(Exception e, String response) {
			this.error = e;
			this.response = response;
			done.countDown();
		}
	}

	private static class Download extends LoadFileTask {
		final CountDownLatch done = new CountDownLatch(1);
		String path;
		int progress = -1;

		Download(String url) {
			super(url);
		}

		@Override
		public void onProgressUpdate(Object... values) {
			// The first value is taken as the progress percentage, an Integer.
			progress = (Integer) values[0];
		}

		@Override
		public void onPostExecute(String path) {
			this.path = path;
			done.countDown();
		}
	}
}
