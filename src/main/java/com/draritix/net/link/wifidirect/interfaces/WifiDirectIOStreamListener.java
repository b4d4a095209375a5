package com.draritix.net.link.wifidirect.interfaces;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams of a connected Wi-Fi Direct socket.
 */
public interface WifiDirectIOStreamListener {
    void notifyIOStream(InputStream inputStream, OutputStream outputStream);
}
