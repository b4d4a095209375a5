package com.amap.api.maps.model;

/**
 * Stand-in for AMap's marker image: the drawable resource it comes from.
 */
public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
