/*
 * The setters only store values and there are no getters, so unlike the SDK's, no style reaches a
 * drawn route.
 */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

/**
 * Stand-in for AMap navigation's route line style: keeps what is set.
 */
public class RouteOverlayOptions {
    private int arrowColor;
    private float lineWidth;
    private Bitmap arrowOnTraffic, unknownTraffic, smoothTraffic, slowTraffic, jamTraffic, veryJamTraffic;

    public void setArrowColor(int color) {
        arrowColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setArrowOnTrafficRoute(Bitmap bitmap) {
        arrowOnTraffic = bitmap;
    }

    public void setUnknownTraffic(Bitmap bitmap) {
        unknownTraffic = bitmap;
    }

    public void setSmoothTraffic(Bitmap bitmap) {
        smoothTraffic = bitmap;
    }

    public void setSlowTraffic(Bitmap bitmap) {
        slowTraffic = bitmap;
    }

    public void setJamTraffic(Bitmap bitmap) {
        jamTraffic = bitmap;
    }

    public void setVeryJamTraffic(Bitmap bitmap) {
        veryJamTraffic = bitmap;
    }
}
