// Stand-in for the Baidu map SDK's MKOfflineMapListener. type 0 is a download update with the
// cityID as state.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
