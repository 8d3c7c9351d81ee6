// Stand-in for the Baidu map SDK: the listener that BMapManager.init tells about its key.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
