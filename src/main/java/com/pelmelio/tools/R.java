package com.pelmelio.tools;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Resource ids of the running app, looked up by name, so that the library needs no R of its own.
 */
public class R {

	private static int identifier(String name, String type) {
		Context context = ActivityThread.currentApplication();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int layout(String name) {
		return identifier(name, "layout");
	}

	public static int id(String name) {
		return identifier(name, "id");
	}

	public static int style(String name) {
		return identifier(name, "style");
	}

	public static int drawable(String name) {
		return identifier(name, "drawable");
	}
}
