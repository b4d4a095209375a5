package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

/**
 * Stand-in for an AMap marker animation: keeps its duration and interpolator.
 */
public abstract class Animation {
    private long duration;
    private Interpolator interpolator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
