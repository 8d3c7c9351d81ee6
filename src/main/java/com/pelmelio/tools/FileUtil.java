/*
 * Downloads a file over HTTP GET into a temp file and uploads a file as a raw POST body, each
 * request on a fresh Apache HttpClient with an optional JSESSIONID cookie. startDownloadFileThread
 * wraps an OnDownloadFileListener in three Handlers and runs downloadFile on a new thread, which
 * posts FileResult messages to them for progress, success and error. uploadFile returns the url
 * attribute of a fileloc element from the server's XML reply.
 */
package com.pelmelio.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileUtil {

	public static final int DOWNLOAD_FAIL = 3;

	public static final int NOT_LOGIN = 4;

	public static final int RESULT_SUCCESS = 1;

	public static final int STATUS_DOWNLOADING = 10001;

	public static final int STATUS_DOWNLOAD_FAIL = 10002;

	public static final int STATUS_DOWNLOAD_SUCCESS = 10003;

	private static final String HEADER_KEY = "flag";

	private static final int HTTP_SO_TIME_OUT = 10000;
	private static final int HTTP_TIME_OUT = 5000;

	/**
	 * Creates dirPath with any missing parents, then lets File.createTempFile pick a unique name
	 * there; a prefix shorter than three characters makes File.createTempFile throw
	 * IllegalArgumentException.
	 */
	public static File createTempFile(String prefix, String suffix,
			String dirPath) throws IOException {
		File tempFileDir = new File(dirPath);
		if (!tempFileDir.exists()) {
			tempFileDir.mkdirs();
		}
		return File.createTempFile(prefix, suffix, tempFileDir);
	}

	/**
	 * Returns the url attribute of a fileloc start tag (name compared ignoring case); if several
	 * appear the last wins, and it returns null when none is found or parsing fails, e.g.
	 * <r><fileloc url="a/b.jpg"/></r> yields "a/b.jpg".
	 */
	private static String decodeXML(String xml) {
		int type;
		try {
			StringReader stringReader = new StringReader(xml);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(stringReader);
			type = xmlPullParser.getEventType();
			String filePath = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("fileloc".equalsIgnoreCase(xmlPullParser.getName())) {
						filePath = xmlPullParser.getAttributeValue("", "url");
					}
					break;
				}

				type = xmlPullParser.next();
			}
			return filePath;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 * Blocks the calling thread and returns the temp file's path on success, null otherwise; any
	 * status other than 200 returns null without sending a message.
	 */
	public static String downloadFile(String urlPath, String sessionId,
			String prefix, String suffix, String path, Handler updateHandler,
			Handler successHandler, Handler errorHandler) {
		FileOutputStream fos = null;
		InputStream is = null;
		HttpEntity entity = null;
		try {
			HttpResponse httpResponse = getDownloadHttpResponse(urlPath,
					sessionId);
			if (httpResponse == null)
				return null;
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				entity = httpResponse.getEntity();
				// The server's flag header is checked before the body is read; a non-success code
				// skips the download and goes to errorHandler unchanged.
				int errorCode = errorCode(httpResponse);
				if (errorCode == RESULT_SUCCESS) {
					is = entity.getContent();
					long count = 0;
					long fileLength = entity.getContentLength();
					byte[] buf = new byte[1024];
					File tempFile = createTempFile(prefix, suffix, path);
					String tempFileAbsolutePath = tempFile.getAbsolutePath();
					// The first progress message has readLength 0, so the listener learns the
					// total before any bytes arrive; the total is negative when the server sends
					// no length.
					updateHandler.sendMessage(updateHandler.obtainMessage(0,
							new FileResult(urlPath, tempFileAbsolutePath,
									fileLength, 0, -1)));
					fos = new FileOutputStream(tempFile);
					int len;
					// One progress message per read of up to 1024 bytes: a 2500-byte body read in
					// full chunks reports 0, 1024, 2048, 2500.
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						tempFileAbsolutePath = tempFile.getAbsolutePath();
						updateHandler.sendMessage(updateHandler.obtainMessage(
								0,
								new FileResult(urlPath, tempFileAbsolutePath,
										fileLength, count, -1)));
					}
					if (tempFile.length() > 0) {
						successHandler
								.sendMessage(successHandler.obtainMessage(
										0,
										new FileResult(urlPath, tempFile
												.getAbsolutePath(), fileLength,
												count, -1)));
						return tempFile.getAbsolutePath();
					} else {// 下载的文件大小为0表示下载失败
						// errorHandler then gets DOWNLOAD_FAIL (3) with a null path.
						tempFile.delete();
						errorHandler
								.sendMessage(errorHandler.obtainMessage(0,
										new FileResult(urlPath, null, 0, 0,
												DOWNLOAD_FAIL)));
					}
				} else {
					errorHandler.sendMessage(errorHandler.obtainMessage(0,
							new FileResult(urlPath, null, 0, 0, errorCode)));
				}
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures, including temp-file creation, reach the listener as code
			// -1.
			errorHandler.sendMessage(errorHandler.obtainMessage(0,
					new FileResult(urlPath, null, 0, 0, -1)));
			e.printStackTrace();
		} catch (IOException e) {
			errorHandler.sendMessage(errorHandler.obtainMessage(0,
					new FileResult(urlPath, null, 0, 0, -1)));
			e.printStackTrace();
		} finally {
			// consumeContent releases the rest of the entity after both streams close; an
			// IOException here is only printed and does not change the return value.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				if (entity != null) {
					entity.consumeContent();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns RESULT_SUCCESS (1) unless a header named flag (any case) has a non-empty value,
	 * parsed as a decimal int; the last such header wins, so "flag: 4" yields 4, the NOT_LOGIN
	 * value.
	 */
	private static int errorCode(HttpResponse httpResponse) {
		int errorCode = RESULT_SUCCESS;
		Header[] header = httpResponse.getAllHeaders();
		if (header != null) {
			for (int i = 0; i < header.length; i++) {
				if (HEADER_KEY.equalsIgnoreCase(header[i].getName())) {
					if (!"".equals(header[i].getValue())) {
						System.out.println("headers errorCode ==> " + errorCode);
						errorCode = Integer.parseInt(header[i].getValue());
					}
				}
			}
		}
		System.out.println("errorCode ==> " + errorCode);
		return errorCode;
	}

	private static HttpResponse getDownloadHttpResponse(String urlPath,
			String sessionId) throws ClientProtocolException, IOException {
		HttpClient httpClient = getHttpClient();
		HttpGet get = new HttpGet(urlPath);
		if (sessionId != null && !"".equals(sessionId)) {
			get.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		return httpClient.execute(get);
	}

	/**
	 * Every call builds a new client: HTTP/1.1, UTF-8, HTTP_TIME_OUT (5000 ms) to connect and
	 * HTTP_SO_TIME_OUT (10000 ms) per socket read.
	 */
	private static HttpClient getHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams
				.setConnectionTimeout(params, HTTP_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params,
				HTTP_SO_TIME_OUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * The file's bytes form the whole body as application/octet-stream, not a multipart form; the
	 * cookie rule matches getDownloadHttpResponse.
	 */
	private static HttpResponse getUploadHttpResponse(String urlPath, File file,
			String sessionId) throws ClientProtocolException, IOException {
		HttpClient httpClient = getHttpClient();
		HttpPost post = new HttpPost(urlPath);
		if (sessionId != null && !"".equals(sessionId)) {
			post.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		FileEntity fileEntity = new FileEntity(file, "application/octet-stream");
		post.setEntity(fileEntity);
		return httpClient.execute(post);
	}

	/**
	 * The Handlers bind to the calling thread, so it needs a Looper, such as the main thread, and
	 * the listener callbacks run there; a null listener drops every message.
	 */
	public static void startDownloadFileThread(final String urlPath,
			final String sessionId, final String prefix, final String suffix,
			final String path, final OnDownloadFileListener onDownloadFileListener) {
		final Handler updateHandler = new Handler() {
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;
				if (onDownloadFileListener != null) {
					onDownloadFileListener.onUpdate(fileResult.fileLength,
							fileResult.readLength);
				}
			}
		};
		final Handler successHandler = new Handler() {
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;
				if (onDownloadFileListener != null) {
					onDownloadFileListener.onSuccess(fileResult.absolutePath);
				}
			}
		};
		final Handler errorHandler = new Handler() {
			public void handleMessage(Message msg) {
				FileResult fileResult = (FileResult) msg.obj;
				if (onDownloadFileListener != null) {
					onDownloadFileListener.onError(fileResult.url,
							fileResult.errorCode);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFile(urlPath, sessionId, prefix, suffix, path,
						updateHandler, successHandler, errorHandler);
			}
		}).start();
	}

	/**
	 * On status 200 the reply is read line by line, re-joined with newlines, trimmed and passed to
	 * decodeXML, so the result is the fileloc url or null.
	 */
	public static String uploadFile(String urlPath, File file, String sessionId) {
		HttpEntity entity = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			HttpResponse httpResponse = getUploadHttpResponse(urlPath,
					file, sessionId);
			if (httpResponse == null)
				return null;
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				entity = httpResponse.getEntity();
				is = entity.getContent();
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				String line = null;
				StringBuffer sb = new StringBuffer();
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				String result = sb.toString().trim();
				if (result == null) {
					return null;
				} else {
					return decodeXML(result);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) br.close();
				if (isr != null) isr.close();
				if (is != null) is.close();
				if (entity != null) entity.consumeContent();
				// The local file is deleted after the streams close, whatever the outcome, unless
				// a close throws first; callers should pass a copy they can lose.
				file.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * absolutePath is null and lengths are 0 in error messages; errorCode is -1 except for server
	 * codes and DOWNLOAD_FAIL.
	 */
	static class FileResult {
		public String url;
		public String absolutePath;
		public long fileLength;
		public long readLength;
		public int errorCode;

		public FileResult(String url, String absolutePath, long fileLength,
				long readLength, int errorCode) {
			this.url = url;
			this.absolutePath = absolutePath;
			this.fileLength = fileLength;
			this.readLength = readLength;
			this.errorCode = errorCode;
		}
	}

	public interface OnDownloadFileListener {
		public void onUpdate(long fileLength, long readLength);

		public void onSuccess(String absolutePath);

		public void onError(String url, int errorCode);
	}
}
