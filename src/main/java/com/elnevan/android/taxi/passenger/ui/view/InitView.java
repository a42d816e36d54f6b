/*
 * Static helpers that apply the app's common setup to widgets: hide the zoom controls and image
 * children of a Baidu MapView, give RecyclerViews a vertical linear or grid layout, set refresh
 * colors, and hand out one shared DisplayImageOptions for image loading. The helpers share no
 * state except the lazily built options.
 */
package com.elnevan.android.taxi.passenger.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 常用控件的初始化
 */
public class InitView {

    /**
     * Built on first use and then shared by every caller.
     */
    private static DisplayImageOptions displayOptions;

    /**
     * 隐藏地图自带的缩放控件和logo
     */
    public static void initBdmapView(MapView mapView) {
        int count = mapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            // Only direct children of the map view are checked; INVISIBLE hides them but keeps the
            // space they take in layout.
            if (child instanceof ZoomControls || child instanceof ImageView) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 竖直列表
     */
    public static void initVritalReclyView(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 网格列表
     */
    public static void initGridReclyView(Context context, int spanCount, RecyclerView recyclerView) {
        // spanCount is the number of columns in a vertical grid.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    public static void initSwipeRefreshLayout(SwipeRefreshLayout refreshLayout) {
        // The refresh spinner cycles through these three colors in order.
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }

    /**
     * 网络图片的显示参数(内存和磁盘缓存)
     */
    public static DisplayImageOptions getDisplayOptions() {
        // Caching in memory and on disk avoids downloading the same image again; RGB_565 uses two
        // bytes per pixel, no alpha, to save memory.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return displayOptions;
    }
}
