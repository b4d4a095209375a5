package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.TextureMapView;

/**
 * Stand-in for AMap's navigation view (a renderer, not rebuilt): a plain map view that keeps its
 * view options, listener and whether it shows the overview or follows the car.
 */
public class AMapNaviView extends TextureMapView {
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private boolean overview;

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviViewOptions getViewOptions() {
        return options;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.options = options;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void displayOverview() {
        overview = true;
    }

    public void recoverLockMode() {
        overview = false;
    }
}
