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
}
