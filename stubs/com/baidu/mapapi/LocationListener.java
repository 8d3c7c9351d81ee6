// Stand-in for the Baidu map SDK: the callback of MKLocationManager's location updates.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
