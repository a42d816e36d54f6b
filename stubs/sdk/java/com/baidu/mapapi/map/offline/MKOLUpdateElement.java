// Stand-in for the Baidu map SDK's MKOLUpdateElement: the download state of one offline city.
// status: 1 downloading, 2 waiting, 3 suspended, 4 finished; ratio: percent done.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	static final int DOWNLOADING = 1;
	static final int SUSPENDED = 3;
	static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int size;
	public int ratio;
	public int status;
	public LatLng geoPt;
}
