package com.draritix.net.link.wifidirect.interfaces;

/**
 * The port a Wi-Fi Direct server socket was bound to.
 */
public interface WifiDirectSocketListener {
    void notifyPort(int port);
}
