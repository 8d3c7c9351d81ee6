/*
 * Logs a debug message through LKLog when the application process creates its Application object.
 */
package com.pelmelio;

import android.app.Application;

import com.pelmelio.tools.LKLog;

public class PelmelioMainApplication extends Application {

	private static final String TAG = "PelmelioMainApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		LKLog.d("PelmelioMainApplication ==>onCreate");
	}

}
