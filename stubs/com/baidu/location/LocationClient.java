// Stand-in for the Baidu location SDK: delivers the location of the setting benelife.location ("country|province|city|district|address|latitude|longitude") on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/** Hands one location to each listener; without the setting its country and city are null. */
	public void start() {
		started = true;
		final BDLocation location = new BDLocation(setting());
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					// a listener may stop the client
					if (!started) {
						return;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** The seven fields of benelife.location, an empty or missing one as null; the map stand-in reads them too. */
	public static String[] setting() {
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
