/*
 * Plain holder of the four video settings a mirror startup request asks for, with getters, setters
 * and a toString for logging.
 */
package com.draritix.net.link.mirror.json;

/**
 * The video settings of a startup request, parsed from its "parameters" object.
 */
public class MirrorStartRequestBean {

    /**
     * Each setting is an int, so one never set reads as 0.
     */
    private int bitRate;
    private int videoWidth;
    private int frameRate;
    private int videoHeight;

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public String toString() {
        // Lists all four fields in declaration order, for example
        // MirrorStartRequestBean{bitRate=4000000, videoWidth=1280, frameRate=30, videoHeight=720}.
        return "MirrorStartRequestBean{" +
                "bitRate=" + bitRate +
                ", videoWidth=" + videoWidth +
                ", frameRate=" + frameRate +
                ", videoHeight=" + videoHeight +
                '}';
    }
}
