/*
 * Reports the screen width and height and the current rotation value.
 */
package com.draritix.net.link.mirror.intertfaces;

public interface SensorCallBack {
    void screenSize(int width,int height);
    void rotation(int rotation);
}
