/*
 * Callbacks that report encode, count and send rates as ready-made strings.
 */
package com.draritix.net.link.mirror.intertfaces;

public interface H264UIInterface {
    void encode(String encodeRate);

    void countIndex(String countRate);

    void send(String sendRate);
}
