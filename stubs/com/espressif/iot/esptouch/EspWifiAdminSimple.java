// Stand-in for the ESPTouch SDK's older package: the WiFi reader of com.espressif.iot.newesptouch.
package com.espressif.iot.esptouch;

import android.content.Context;

public class EspWifiAdminSimple extends com.espressif.iot.newesptouch.EspWifiAdminSimple {

	public EspWifiAdminSimple(Context context) {
		super(context);
	}
}
