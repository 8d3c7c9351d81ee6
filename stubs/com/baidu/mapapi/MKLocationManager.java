// Stand-in for the Baidu map SDK: location updates of a started BMapManager, from the setting benelife.location, on the main thread.
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.baidu.location.LocationClient;

public class MKLocationManager {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started;

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
		if (started) {
			deliver(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void start() {
		started = true;
		for (LocationListener listener : listeners) {
			deliver(listener);
		}
	}

	void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** Without a latitude and longitude in the setting the listener gets null: no fix. */
	private void deliver(final LocationListener listener) {
		String[] fields = LocationClient.setting();
		final Location location;
		if (fields[5] != null && fields[6] != null) {
			location = new Location("network");
			location.setLatitude(Double.parseDouble(fields[5]));
			location.setLongitude(Double.parseDouble(fields[6]));
		} else {
			location = null;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started && listeners.contains(listener)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}
