/*
 * Stored values change nothing; AMap's map shows or hides these controls accordingly.
 */
package com.amap.api.maps;

/**
 * Stand-in for AMap's UI settings: keeps what is set.
 */
public class UiSettings {
    private boolean zoomControls, scrollGestures, zoomGestures, rotateGestures, compass;
    private int logoBottomMargin;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
