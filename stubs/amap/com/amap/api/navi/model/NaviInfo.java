package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's guidance update: speed (km/h), remaining distance (m) and time
 * (s). A straight route is one step with no turn icon (0) and no road names.
 */
public class NaviInfo {
    private final int speed;
    private final int retainDistance;
    private final int retainTime;

    public NaviInfo(int speed, int retainDistance, int retainTime) {
        this.speed = speed;
        this.retainDistance = retainDistance;
        this.retainTime = retainTime;
    }

    public int getIconType() {
        return 0;
    }

    public int getCurrentSpeed() {
        return speed;
    }

    public int getPathRetainDistance() {
        return retainDistance;
    }

    public int getPathRetainTime() {
        return retainTime;
    }

    public int getCurStepRetainDistance() {
        return retainDistance;
    }

    public String getCurrentRoadName() {
        return "";
    }

    public String getNextRoadName() {
        return "";
    }
}
