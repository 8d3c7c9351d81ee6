// Stand-in for the Baidu map SDK: reverse geocoding, answered on the main thread with the address of the setting benelife.location.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;

public class MKSearch {
	/** The SDK's error code for a search that found nothing. */
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager mapManager, MKSearchListener listener) {
		this.listener = listener;
	}

	/** The point is kept as asked; without an address or city in the setting the answer is null. */
	public void reverseGeocode(GeoPoint point) {
		String[] fields = LocationClient.setting();
		final MKAddrInfo addrInfo;
		final int error;
		if (fields[2] != null || fields[4] != null) {
			addrInfo = new MKAddrInfo();
			addrInfo.strAddr = fields[4];
			addrInfo.geoPt = point;
			addrInfo.addressComponents = new MKGeocoderAddressComponent();
			addrInfo.addressComponents.city = fields[2];
			error = 0;
		} else {
			addrInfo = null;
			error = ERROR_RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(addrInfo, error);
			}
		});
	}
}
