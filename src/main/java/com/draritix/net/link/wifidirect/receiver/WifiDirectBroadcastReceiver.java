/*
 * Turns Wi-Fi Direct system broadcasts into calls on the listeners this receiver holds. State
 * changes set an enabled flag, peer changes fetch and forward the device list, connection changes
 * fetch group info or report a disconnect, and self-device changes forward this device's details.
 * The API listener, given at construction, receives the enabled flag, the peer list and the self
 * device. The discovery and connect callbacks arrive later through setCallBack and are skipped
 * while null. The static WifiDirect.STATE is shared with other code: a reported connection sets it
 * to 3, which stops peer lists from being forwarded, and a disconnect resets it to 0.
 */
package com.draritix.net.link.wifidirect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.draritix.net.link.util.LogUtil;
import com.draritix.net.link.wifidirect.WifiDirect;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectApiListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectConnectListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectDiscoveryListener;

import java.util.ArrayList;
import java.util.List;

public class WifiDirectBroadcastReceiver extends BroadcastReceiver {
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;

    /**
     * Recomputed on every state broadcast, so it only reflects the most recent one.
     */
    private boolean isWifiP2pEnabled = false;

    private WifiDirectApiListener wifiDirectApiListener;

    /**
     * Both callbacks stay null until setCallBack runs; events that need them are dropped silently
     * until then.
     */
    private WifiDirectDiscoveryListener discoveryCallBack;
    private WifiDirectConnectListener connectCallBack;


    public WifiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                                       WifiDirectApiListener wifiDirectApiListener) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.wifiDirectApiListener = wifiDirectApiListener;
    }

    /**
     * Replaces both callbacks together, so passing null for one turns off that notification while
     * keeping the other.
     */
    public void setCallBack(WifiDirectDiscoveryListener discoveryCallBack, WifiDirectConnectListener connectCallBack) {
        this.discoveryCallBack = discoveryCallBack;
        this.connectCallBack = connectCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            LogUtil.i("P2P state changed");

            // If the extra is missing, the default -1 never equals the enabled constant, so the
            // flag becomes false.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                isWifiP2pEnabled = true;
            } else {
                isWifiP2pEnabled = false;
            }

            wifiDirectApiListener.setIsWifiP2pEnabled(isWifiP2pEnabled);

        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            LogUtil.i("P2P peers changed");

            // Request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener.onPeersAvailable()
            if (manager != null) {
                // The result comes back later on the manager's callback, so WifiDirect.STATE is
                // read when the peers arrive, not when the broadcast was received.
                manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        LogUtil.i("onPeers Available");

                        LogUtil.i("onPeers Available WifiDirect.STATE：" + WifiDirect.STATE);

                        // 3 = connected
                        if (WifiDirect.STATE != 3) {

                            // The peers go into a new ArrayList, so the API listener gets its own
                            // list object rather than the collection inside the manager's result.
                            List<WifiP2pDevice> peersNew = new ArrayList<WifiP2pDevice>();
                            peersNew.addAll(peers.getDeviceList());

                            wifiDirectApiListener.setWifiP2pDevicesList(peersNew);


                            // The discovery callback takes an array, so the list is copied in the
                            // same order. An empty peer list still produces a zero-length array
                            // and a callback.
                            WifiP2pDevice[] mDevices = new WifiP2pDevice[peersNew.size()];
                            for (int i = 0; i < peersNew.size(); i++) {
                                mDevices[i] = peersNew.get(i);
                            }

                            if (discoveryCallBack != null) {
                                discoveryCallBack.onDiscoverySuccess(mDevices);
                            }
                        }
                    }
                });
            }

        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            LogUtil.i("P2P connection changed");

            // Without a manager, connection info cannot be requested, so the broadcast is ignored
            // before its extras are read.
            if (manager == null) {
                return;
            }

            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // Only a connected network leads to a connection-info request; any other state is
            // handled below as a disconnect.
            if (networkInfo.isConnected()) {
                // we are connected with the other device, request connection
                // info to find group owner IP

                LogUtil.i("It's a connect");

                // Like requestPeers, this answers asynchronously, after onReceive has already
                // returned.
                manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                    @Override
                    public void onConnectionInfoAvailable(final WifiP2pInfo info) {

                        if (info != null) {
                            LogUtil.i("on Connection Info Available: " + info.groupOwnerAddress.getHostAddress());

                            // After the group negotiation, we can determine the group owner.
                            boolean isGroupOwner = false;
                            // The role counts as owner only when a group has formed and this
                            // device owns it; in every other case the flag stays false.
                            if (info.isGroupOwner && info.groupFormed) {

                                LogUtil.i("on Connection Info Available isGroupOwner: " + info.toString());

                                isGroupOwner = true;


                            }


                            LogUtil.i("isGroupOwner: " + isGroupOwner);

                            // STATE moves to connected only when a connect callback exists.
                            // Without one, STATE keeps its old value, so later peer lists are
                            // still forwarded.
                            if (connectCallBack != null) {
                                // 3 = connected
                                WifiDirect.STATE = 3;
                                connectCallBack.onConnectSuccess(info.groupOwnerAddress.getHostAddress(),
                                        isGroupOwner);
                            }

                        }
                    }

                });
            } else {
                // It's a disconnect (0 = disconnected)
                if (WifiDirect.STATE != 0) {

                    // onDisconnected fires only on a change away from 0. Repeated disconnect
                    // broadcasts therefore notify the callback once until a new connection sets
                    // STATE again.
                    LogUtil.i("It's a disconnect");
                    WifiDirect.STATE = 0;
                    if (connectCallBack != null) {
                        connectCallBack.onDisconnected();
                    }

                }

                WifiDirect.STATE = 0;

            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            LogUtil.i("p2p this device changed");

            WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

            // The device extra may be absent, and only a present device with a listener is passed
            // on.
            if (wifiDirectApiListener != null && wifiP2pDevice != null) {
                wifiDirectApiListener.setSelfWifiP2pDevice(wifiP2pDevice);
            }
        }
    }

}
