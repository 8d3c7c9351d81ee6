// Stand-in for the Baidu map SDK: the map manager; it calls no server, so it takes any key, and its locations come from the setting benelife.location.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Context context) {
	}

	/** Any key is accepted: the listener hears permission state 0. */
	public void init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(0);
		}
	}

	public void start() {
		locationManager.start();
	}

	public void stop() {
		locationManager.stop();
	}

	public void destroy() {
		locationManager.stop();
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	/** The seven fields of benelife.location ("country|province|city|district|address|latitude|longitude"), an empty or missing one as null. */
	static String[] setting() {
		String[] fields = new String[7];
		String setting = System.getProperty("benelife.location");
		if (setting != null) {
			String[] parts = setting.split("\\|", -1);
			for (int i = 0; i < parts.length && i < fields.length; i++) {
				fields[i] = parts[i].isEmpty() ? null : parts[i];
			}
		}
		return fields;
	}
}
