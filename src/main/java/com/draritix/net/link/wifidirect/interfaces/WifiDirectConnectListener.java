package com.draritix.net.link.wifidirect.interfaces;

/**
 * A Wi-Fi Direct group formed (with the group owner's ip), failed or ended.
 */
public interface WifiDirectConnectListener {
    void onConnectSuccess(String ip, boolean isGroupOwner);
    void onConnectFailure(int reason);
    void onDisconnected();
}
