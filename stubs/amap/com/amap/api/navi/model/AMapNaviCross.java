package com.amap.api.navi.model;

import android.graphics.Bitmap;

/**
 * Stand-in for AMap navigation's enlarged junction picture; never reported.
 */
public class AMapNaviCross {
    private final Bitmap bitmap;

    public AMapNaviCross(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
