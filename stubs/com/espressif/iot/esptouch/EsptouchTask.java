// Stand-in for the ESPTouch SDK's older package: the task of com.espressif.iot.newesptouch.
package com.espressif.iot.esptouch;

import android.content.Context;

public class EsptouchTask extends com.espressif.iot.newesptouch.EsptouchTask {

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, int timeoutMillisecond, Context context) {
		super(apSsid, apBssid, apPassword, isSsidHidden, timeoutMillisecond, context);
	}

	@Override
	public IEsptouchResult executeForResult() {
		super.executeForResult();
		return new IEsptouchResult() {
		};
	}
}
