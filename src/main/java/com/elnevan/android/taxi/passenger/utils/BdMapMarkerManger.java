/*
 * Passes a caller-supplied list of marker options to the Baidu overlay base class, which reads it
 * through getOverlayOptions when markers are added to the map.
 */
package com.elnevan.android.taxi.passenger.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.List;

/**
 * 地图标注管理：setOptionsList 给出要显示的标注(可含null，跳过)，addToMap 替换上次加入的标注，
 * zoomToSpan 缩放地图使其全部可见
 */
public class BdMapMarkerManger extends OverlayManager {

    /**
     * Held by reference, so later changes to the caller's list are seen the next time the base
     * class reads it.
     */
    private List<OverlayOptions> optionsList;

    public BdMapMarkerManger(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setOptionsList(List<OverlayOptions> optionsList) {
        this.optionsList = optionsList;
    }

    /**
     * Returns null until setOptionsList has been called.
     */
    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return optionsList;
    }

    /**
     * Returning false leaves marker clicks unhandled here.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
