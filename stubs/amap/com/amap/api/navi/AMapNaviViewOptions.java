/*
 * The setters only store values, and with no getters nothing can read them, so unlike the SDK's
 * options, none of these changes how AMapNaviView draws navigation.
 */
package com.amap.api.navi;

import android.graphics.Bitmap;

import com.amap.api.navi.model.RouteOverlayOptions;

/**
 * Stand-in for AMap's navigation view options: keeps what is set.
 */
public class AMapNaviViewOptions {
    private boolean layoutVisible, trafficBar, autoLockCar, night, afterRouteAutoGray, trafficLine;
    private boolean modeCrossDisplay, screenAlwaysBright, cameraBubble;
    private int leaderLineColor, tilt, zoom;
    private Bitmap car, fourCorners, endPoint, startPoint;
    private RouteOverlayOptions routeOverlayOptions;

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    public void setTrafficBarEnabled(boolean enabled) {
        trafficBar = enabled;
    }

    public void setAutoLockCar(boolean lock) {
        autoLockCar = lock;
    }

    public void setNaviNight(boolean night) {
        this.night = night;
    }

    public void setAfterRouteAutoGray(boolean gray) {
        afterRouteAutoGray = gray;
    }

    public void setTrafficLine(boolean show) {
        trafficLine = show;
    }

    public void setModeCrossDisplayShow(boolean show) {
        modeCrossDisplay = show;
    }

    public void setScreenAlwaysBright(boolean bright) {
        screenAlwaysBright = bright;
    }

    public void setCameraBubbleShow(boolean show) {
        cameraBubble = show;
    }

    public void setLeaderLineEnabled(int color) {
        leaderLineColor = color;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setCarBitmap(Bitmap bitmap) {
        car = bitmap;
    }

    public void setFourCornersBitmap(Bitmap bitmap) {
        fourCorners = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endPoint = bitmap;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startPoint = bitmap;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        routeOverlayOptions = options;
    }
}
