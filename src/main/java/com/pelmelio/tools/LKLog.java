/*
 * Sends log lines to android.util.Log under the single tag "Pelmelio", gated by one process-wide
 * switch, and can dump the logcat buffer into a file at the root of external storage.
 */
package com.pelmelio.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LKLog {
	private static final String FILE_NAME = "Pelmelio.log";
	private static final String TAG = "Pelmelio";
	// 保存日志到SD卡根目录的Lucker.log
	public static void Save() {
		try {

			File file = new File(Environment.getExternalStorageDirectory(),
					FILE_NAME);
			// createNewFile leaves an existing file in place; failures here, as with the exec
			// below, are only printed.
			file.createNewFile();
			// "-d" dumps the current logcat buffer and exits. Save waits for it, then releases the
			// process and its streams.
			String cmd = "logcat -d -f " + file.getAbsolutePath();
			Process process = Runtime.getRuntime().exec(cmd);
			process.waitFor();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	// 是否输出log
	private static boolean showLog = true;

	/**
	 * The flag is static and starts true, so switching it off silences every logging method here
	 * for the whole process.
	 */
	public static void ShowLog(boolean show) {
		showLog = show;
	}

	/**
	 * Unprefixed form: msg is logged exactly as given under the fixed tag.
	 */
	public static void d(String msg) {
		if (showLog)
			Log.d(TAG, msg);
	}
	/**
	 * Two-argument variants keep the fixed "Pelmelio" tag and prefix the message, e.g. d("Net",
	 * "ok") logs "Net->ok".
	 */
	public static void d(String TAG2, String msg) {
		if (showLog)
			Log.d(TAG, TAG2+"->"+msg);
	}

	public static void e(String msg) {
		if (showLog)
			Log.e(TAG, msg);
	}

	public static void e(String TAG2, String msg) {
		if (showLog)
			Log.e(TAG, TAG2+"->"+msg);
	}

	/**
	 * Log appends the throwable's stack trace to the entry; the prefix rule of the two-argument
	 * forms still applies.
	 */
	public static void e(String TAG2, String msg, Throwable throwable) {
		if (showLog)
			Log.e(TAG, TAG2+"->"+msg, throwable);
		
	}

	public static void e(String msg, Throwable tr) {
		if (showLog)
			Log.e(TAG, msg, tr);
	}

	public static void i(String msg) {
		if (showLog)
			Log.i(TAG, msg);
	}

	public static void i(String TAG2, String msg) {
		if (showLog)
			Log.i(TAG, TAG2+"->"+msg);
	}

	public static void v(String msg) {
		if (showLog)
			Log.v(TAG, msg);
	}

	public static void v(String TAG2, String msg) {
		if(showLog)
			Log.v(TAG, TAG2+"->"+msg);
	}

	public static void w(String msg) {
		if (showLog)
			Log.w(TAG, msg);
	}

	public static void w(String TAG2, String msg) {
		if (showLog)
			Log.w(TAG, TAG2+"->"+msg);
	}

	/**
	 * Same as the three-argument e, but at warning level.
	 */
	public static void w(String TAG2, String msg, Throwable throwable) {
		if (showLog)
			Log.w(TAG, TAG2+"->"+msg, throwable);

	}

	public static void w(String msg, Throwable tr) {
		if (showLog)
			Log.w(TAG, msg, tr);

	}

}
