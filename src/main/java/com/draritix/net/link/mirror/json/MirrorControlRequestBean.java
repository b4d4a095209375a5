/*
 * Holds one touch-control request parsed by MirrorJsonUtil. It records event state and type,
 * finger and tap counts, tap time and a list of touch points. Every int field defaults to 0.
 * touchArray stays null unless the JSON held an array with at least one entry. toString nests each
 * point's own toString for logging.
 */
package com.draritix.net.link.mirror.json;

import java.util.List;

public class MirrorControlRequestBean {

    private int eventState;
    private int eventType;
    /**
     * figureCount is stored exactly as sent and is never compared with the size of touchArray.
     */
    private int figureCount;
    private int tapCount;
    private int tapTime;

    /**
     * This is null when the key was absent or the array was empty, so check for null before
     * iterating.
     */
    private List<TouchArrayBean> touchArray;

    public int getEventState() {
        return eventState;
    }

    public void setEventState(int eventState) {
        this.eventState = eventState;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getFigureCount() {
        return figureCount;
    }

    public void setFigureCount(int figureCount) {
        this.figureCount = figureCount;
    }

    public int getTapCount() {
        return tapCount;
    }

    public void setTapCount(int tapCount) {
        this.tapCount = tapCount;
    }

    public int getTapTime() {
        return tapTime;
    }

    public void setTapTime(int tapTime) {
        this.tapTime = tapTime;
    }

    public List<TouchArrayBean> getTouchArray() {
        return touchArray;
    }

    public void setTouchArray(List<TouchArrayBean> touchArray) {
        this.touchArray = touchArray;
    }

    @Override
    public String toString() {
        return "MirrorControlRequestBean{" +
                "eventState=" + eventState +
                ", eventType=" + eventType +
                ", figureCount=" + figureCount +
                ", tapCount=" + tapCount +
                ", tapTime=" + tapTime +
                ", touchArray=" + touchArray +
                '}';
    }

    /**
     * One touch point. X and Y come from the JSON keys "X" and "Y" and are 0 when a key is
     * missing.
     */
    public static class TouchArrayBean {

        private int X;
        private int Y;

        public int getX() {
            return X;
        }

        public void setX(int X) {
            this.X = X;
        }

        public int getY() {
            return Y;
        }

        public void setY(int Y) {
            this.Y = Y;
        }

        @Override
        public String toString() {
            return "TouchArrayBean{" +
                    "X=" + X +
                    ", Y=" + Y +
                    '}';
        }
    }
}
