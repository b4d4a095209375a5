/*
 * Holds reassignable static video settings for frame size, bit rate, frame rate and key-frame
 * interval.
 */
package com.draritix.net.link.mirror.screen;

public class Param {


    public static int VIDEO_WIDTH = 720;
    public static int VIDEO_HEIGHT = 1280;
    public static int VIDEO_BITRATE = 4000000;
    public static int VIDEO_FRAMERATE = 40;
    public static int VIDEO_IFRAME_INTERVAL = 10;

}
