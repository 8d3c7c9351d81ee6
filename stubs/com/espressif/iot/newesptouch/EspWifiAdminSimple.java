// Stand-in for the ESPTouch SDK: reads the phone's WiFi connection through android's WifiManager.
package com.espressif.iot.newesptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
	private final Context context;

	public EspWifiAdminSimple(Context context) {
		this.context = context;
	}

	/** The BSSID of the access point the phone is connected to, or null. */
	public String getWifiConnectedBssid() {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
