package com.draritix.net.link.wifidirect.interfaces;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.List;

/**
 * What WifiDirectBroadcastReceiver reports: P2P on or off, the peers seen, this device.
 */
public interface WifiDirectApiListener {
    void setIsWifiP2pEnabled(boolean isWifiP2pEnabled);
    void setWifiP2pDevicesList(List<WifiP2pDevice> devices);
    void setSelfWifiP2pDevice(WifiP2pDevice device);
}
