/*
 * Accepts mirror data as a raw byte array for sending.
 */
package com.draritix.net.link.mirror.intertfaces;

public interface MirrorDataInterface {
    void sendMirrorData(byte[] data);
}
