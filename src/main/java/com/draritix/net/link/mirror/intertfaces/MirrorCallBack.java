/*
 * Tells the host when mirroring turns on or off.
 */
package com.draritix.net.link.mirror.intertfaces;

public interface MirrorCallBack {
    void mirrorOn();

    void mirrorOff();
}
