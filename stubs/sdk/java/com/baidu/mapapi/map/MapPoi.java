// Stand-in for the Baidu map SDK's MapPoi (a base-map point of interest). The stand-in map draws
// no base map, so no MapPoi is ever produced; the type exists for OnMapClickListener.
package com.baidu.mapapi.map;

public class MapPoi {
}
