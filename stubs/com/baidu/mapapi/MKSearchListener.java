// Stand-in for the Baidu map SDK: the callback of MKSearch; the stand-in answers reverse geocoding only.
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo addrInfo, int error);
}
