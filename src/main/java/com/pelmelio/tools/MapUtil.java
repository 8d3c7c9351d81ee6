/*
 * Wraps the Baidu map SDK for the app's location needs: creating an initialized BMapManager,
 * reading the city and decimal coordinates out of an MKAddrInfo, and a one-shot current-address
 * lookup. startMyLocation chains two asynchronous steps on a shared manager: a location fix from
 * its location manager, then a reverse geocode of that point through MKSearch. The outcome is
 * reported to an OnMyLocationListener.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public class MapUtil {
	public static interface OnMyLocationListener {
		void onResult(MKAddrInfo addrInfo, int error);
		void onFail();
	}

	/**
	 * Creates the manager and initializes it with the key and listener; starting it is left to
	 * callers such as startMyLocation.
	 */
	public static BMapManager createMapManager(Context context, String key, MKGeneralListener listener) {
		BMapManager mapManager = new BMapManager(context);
		mapManager.init(key, listener);
		return mapManager;
	}

	/**
	 * Returns null unless the point and the address components are both present, even though only
	 * the city is read.
	 */
	public static String getGpsCity(MKAddrInfo addrInfo) {
		if (addrInfo == null || addrInfo.geoPt == null || addrInfo.addressComponents == null) {
			return null;
		}
		return addrInfo.addressComponents.city;
	}

	/**
	 * Coordinates are stored as integer millionths of a degree, so 39915000 becomes 39.915. A
	 * missing point and a latitude of exactly 0 both yield 0.0.
	 */
	public static double getLatitude(MKAddrInfo addrInfo) {
		double latitude = 0.0f;
		if (addrInfo == null || addrInfo.geoPt == null || addrInfo.geoPt.getLatitudeE6() == 0) {
			return latitude;
		}
		latitude = (double)addrInfo.geoPt.getLatitudeE6() / 1E6;
		return latitude;
	}

	public static double getLongitude(MKAddrInfo addrInfo) {
		double longitude = 0.0f;
		if (addrInfo == null || addrInfo.geoPt == null || addrInfo.geoPt.getLongitudeE6() == 0) {
			return longitude;
		}
		longitude = (double)addrInfo.geoPt.getLongitudeE6() / 1E6;
		return longitude;
	}

	/**
	 * The manager is stopped, the search and location listeners are attached, and only then is it
	 * started again. The location listener removes itself after its first callback, so only one
	 * fix is used.
	 */
	public static void startMyLocation(final BMapManager mapManager, final OnMyLocationListener onMyLocationListener) {
		// 定位初始化
		System.out.println("start 开始定位");
		mapManager.stop();
		final MKSearch mMKSearch = new MKSearch();
		mMKSearch.init(mapManager, new MKSearchListener() {
			public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
				// The manager stops on any address result, and the error code is passed on
				// unchanged.
				mapManager.stop();
				if (onMyLocationListener != null) {
					if (addrInfo != null) {
						System.out.println("get 获取地址 => " + addrInfo.strAddr);
						onMyLocationListener.onResult(addrInfo, error);
					} else {
						// A null address is reported through onFail rather than onResult.
						onMyLocationListener.onFail();
					}
				}
			}

			// This search only ever issues a reverse geocode, so the other result callbacks are
			// left empty.
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			}

			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			public void onGetRGCShareUrlResult(String arg0, int arg1) {
			}

			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			}

		});
		mapManager.getLocationManager().requestLocationUpdates(new LocationListener() {
			public void onLocationChanged(Location location) {
				if (location != null) {
					System.out.println("success 定位成功");
					// Degrees are converted back to integer millionths by multiplying and
					// truncating: 39.9151236 becomes 39915123.
					GeoPoint gp = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
					mMKSearch.reverseGeocode(gp);
					mapManager.getLocationManager().removeUpdates(this);
				} else {
					System.out.println("fail 定位失败");
					mapManager.getLocationManager().removeUpdates(this);
					// On a null fix no geocode is requested, so the manager is stopped here and
					// onFail is reported directly.
					mapManager.stop();
					if (onMyLocationListener != null) {
						onMyLocationListener.onFail();
					}
				}
				
			}
		});
		mapManager.start();
	}
}
