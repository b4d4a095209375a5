package com.draritix.net.link.wifidirect;

/**
 * Wi-Fi Direct connection state, kept by WifiDirectBroadcastReceiver: 0 disconnected, 3 connected.
 */
public class WifiDirect {
    public static int STATE = 0;
}
