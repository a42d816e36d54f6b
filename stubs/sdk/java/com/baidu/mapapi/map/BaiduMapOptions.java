// Stand-in for the Baidu map SDK's BaiduMapOptions: the options a MapView is built with in code.
// The callers pass the defaults, so it holds nothing.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
