/*
 * Exercises FileUtil's download and upload, LoaderImageHelper's network, disk and memory loading,
 * and BitmapUtil's conversions against a small HTTP server on loopback that each test gets fresh.
 * The server's handler runs on its own threads and shares state with the test thread: it records
 * every request path and the last Cookie header, serves the bytes a test put into files under the
 * request path, and answers 404 for any other path. Each test fills files before it triggers a
 * request, then waits for the listener callbacks before asserting.
 */
package com.pelmelio.tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static com.galneto.newbenelife.StandInRunner.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesAndImagesTest {

	private HttpServer server;
	private String base;
	/**
	 * Filled by the test thread before the request that reads it; a path with no entry gets a 404.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * Synchronized because the handler appends from the server's threads while the test reads the
	 * size.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile String cookie;
	private volatile String uploaded;

	/** A file server on loopback: GET serves the files, "flag" in its header refuses /denied, POST /upload stores the body and answers its url. */
	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, so base is built afterwards from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			// Overwritten by every request, so it holds only the header of the most recent one.
			cookie = exchange.getRequestHeaders().getFirst("Cookie");
			byte[] body = files.get(path);
			// Both special paths replace whatever files held for them.
			if (path.equals("/upload")) {
				uploaded = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				// The answered url is fixed and carries no port; the upload test expects
				// uploadFile to return exactly this attribute.
				body = "<result><fileloc url=\"http://127.0.0.1/files/a.png\" /></result>".getBytes("UTF-8");
			} else if (path.equals("/denied")) {
				// The refusal travels only in this header: the status stays 200 and the body is
				// one byte.
				exchange.getResponseHeaders().add("flag", String.valueOf(FileUtil.NOT_LOGIN));
				body = new byte[1];
			}
			// A length of -1 sends no body, which the 404 case needs since body is null.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Stopped without delay; the next test's server binds a new free port.
		server.stop(0);
	}

	@Test
	public void fileUtilDownloadsAndUploadsAFile() throws Exception {
		// 3000 bytes cycling through 0 to 255 (the cast wraps 256 to 0), so a dropped or reordered
		// chunk changes the content.
		byte[] firmware = new byte[3000];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) i;
		}
		files.put("/firmware.bin", firmware);
		String dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads").getPath();
		// Slot 0 takes the success path and slot 1 the error text; arrays let the anonymous
		// listener write results the test can read.
		final String[] done = new String[2];
		final long[] progress = new long[2];
		FileUtil.OnDownloadFileListener listener = new FileUtil.OnDownloadFileListener() {
			@Override
			public void onUpdate(long fileLength, long readLength) {
				progress[0] = fileLength;
				progress[1] = readLength;
			}

			@Override
			public void onSuccess(String absolutePath) {
				done[0] = absolutePath;
			}

			@Override
			public void onError(String url, int errorCode) {
				done[1] = url + " " + errorCode;
			}
		};
		FileUtil.startDownloadFileThread(base + "/firmware.bin", "s1", "fw_", ".bin", dir, listener);
		await(() -> done[0]);
		assertArrayEquals(firmware, Files.readAllBytes(new File(done[0]).toPath()));
		// Expects the final progress call to report the full 3000 bytes as both the file length
		// and the amount read.
		assertEquals(3000, progress[0]);
		assertEquals(3000, progress[1]);
		assertEquals("JSESSIONID=s1", cookie);

		// The same listener is reused, and done[0] still holds the first path, so this wait is on
		// done[1].
		FileUtil.startDownloadFileThread(base + "/denied", "s1", "fw_", ".bin", dir, listener);
		await(() -> done[1]);
		// The error text is the url, a space and the code, so the flag header must reach onError
		// as NOT_LOGIN.
		assertEquals(base + "/denied " + FileUtil.NOT_LOGIN, done[1]);

		File photo = FileUtil.createTempFile("photo", ".png", dir);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write("pixels".getBytes("UTF-8"));
		}
		assertEquals("http://127.0.0.1/files/a.png", FileUtil.uploadFile(base + "/upload", photo, "s1"));
		// The raw file content arrives as the whole request body.
		assertEquals("pixels", uploaded);
		assertEquals("JSESSIONID=s1", cookie);
		// Expects the uploaded file to be removed once the upload is done.
		assertFalse(photo.exists());
	}

	@Test
	public void loaderImageHelperLoadsFromTheNetworkThenTheDiskThenMemory() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		files.put("/img/red.png", BitmapUtil.Bitmap2Bytes(red));
		final List<Object[]> loaded = Collections.synchronizedList(new ArrayList<Object[]>());
		LoaderImageHelper.OnImageLoadListener listener = new LoaderImageHelper.OnImageLoadListener() {
			@Override
			public void onImageLoad(Drawable drawable, String path, int position) {
				loaded.add(new Object[] { drawable, path });
			}

			@Override
			public void onError(String path, int position) {
				loaded.add(new Object[] { null, path });
			}
		};
		LoaderImageHelper loader = new LoaderImageHelper("test");
		String url = base + "/img/red.png";

		loader.startService(url, 100, 0, listener);
		await(() -> loaded.size() == 1);
		// Each entry is the drawable and the path; onError stores a null drawable.
		String path = (String) loaded.get(0)[1];
		// saved under the status and the url's file name
		assertEquals(ViewUtil.getImageDirectory() + "100red.png", path);
		assertTrue(new File(path).exists());
		assertEquals(Color.RED, BitmapUtil.drawableToBitmap((Drawable) loaded.get(0)[0]).getPixel(5, 5));

		loader.startService(url, 100, 0, listener);
		await(() -> loaded.size() == 2);
		assertEquals(path, loaded.get(1)[1]);
		// Still one request after the second load, so the second image came from disk or memory,
		// not the server.
		assertEquals(1, requests.size());

		loader.startService(path, 100, 0, listener);
		await(() -> loaded.size() == 3);
		// The same Drawable instance for the saved path shows that this load came from memory.
		assertSame(loaded.get(1)[0], loaded.get(2)[0]);

		// A 404 must end in onError carrying the requested url.
		loader.startService(base + "/img/none.png", 100, 0, listener);
		await(() -> loaded.size() == 4);
		assertNull(loaded.get(3)[0]);
		assertEquals(base + "/img/none.png", loaded.get(3)[1]);
		loader.shutdownPool();
	}

	@Test
	public void loaderImageHelperLoadsAnImageThatFailedBefore() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final List<String> told = Collections.synchronizedList(new ArrayList<String>());
		LoaderImageHelper.OnImageLoadListener listener = new LoaderImageHelper.OnImageLoadListener() {
			@Override
			public void onImageLoad(Drawable drawable, String path, int position) {
				told.add("image");
			}

			@Override
			public void onError(String path, int position) {
				told.add("error");
			}
		};
		LoaderImageHelper.OnHierarchyImageLoadListener hierarchy = new LoaderImageHelper.OnHierarchyImageLoadListener() {
			@Override
			public void onImageLoad(Drawable drawable, String path, int position, int listPosition) {
				listener.onImageLoad(drawable, path, position);
			}

			@Override
			public void onError(String path, int position, int listPosition) {
				listener.onError(path, position);
			}
		};
		LoaderImageHelper loader = new LoaderImageHelper("test");
		String url = base + "/img/late.png";
		// a failed load leaves the url free for the next request of either kind
		loader.startSynchronizedService(url, 100, 0, listener);
		await(() -> told.size() == 1);
		loader.startService(url, 100, 0, 0, hierarchy);
		await(() -> told.size() == 2);
		// The image only appears on the server after both failures, so the later successes prove
		// that nothing of the failures was cached.
		files.put("/img/late.png", BitmapUtil.Bitmap2Bytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		loader.startSynchronizedService(url, 100, 0, listener);
		await(() -> told.size() == 3);
		loader.startService(url, 100, 0, 0, hierarchy);
		await(() -> told.size() == 4);
		assertEquals(Arrays.asList("error", "error", "image", "image"), told);
		loader.shutdownPool();
	}

	@Test
	public void bitmapUtilConvertsAndSamplesDown() {
		Bitmap photo = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		byte[] png = BitmapUtil.Bitmap2Bytes(photo);
		Bitmap back = BitmapUtil.Bytes2Bimap(png);
		assertEquals(1000, back.getWidth());
		assertEquals(Color.BLUE, back.getPixel(10, 10));
		assertNull(BitmapUtil.Bytes2Bimap(new byte[0]));

		// halved while both halves stay at least 300
		Bitmap sampled = BitmapUtil.drawableToBitmap(BitmapUtil.decodeImage(png, 300));
		assertEquals(500, sampled.getWidth());
		assertEquals(400, sampled.getHeight());
		assertNull(BitmapUtil.decodeImage(null, 300));
	}
}
