package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

/**
 * Stand-in for an AMap marker: its position and image; a started move animation ends at once.
 */
public final class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private Animation animation;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        if (animation instanceof TranslateAnimation) {
            position = ((TranslateAnimation) animation).target;
        }
    }
}
