// Stand-in for the JPush SDK: registration makes a device id once and keeps it in the app's SharedPreferences "jpush".
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	private static final String PREFS = "jpush";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private static boolean initialized;

	public static void setDebugMode(boolean debugMode) {
	}

	/** Registers this device: the first time, a new registration id of 19 hex digits is kept. */
	public static synchronized void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(KEY_REGISTRATION_ID)) {
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		initialized = true;
	}

	/** "" until init has run in this process. */
	public static synchronized String getRegistrationID(Context context) {
		if (!initialized) {
			return "";
		}
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}
}
