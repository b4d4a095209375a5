package com.draritix.net.link.wifidirect.interfaces;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * The peers a discovery found, or why it failed.
 */
public interface WifiDirectDiscoveryListener {
    void onDiscoverySuccess(WifiP2pDevice[] devices);
    void onDiscoveryFailure(int reason);
}
