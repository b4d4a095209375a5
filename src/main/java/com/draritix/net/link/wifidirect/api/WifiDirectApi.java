/*
 * Sets up Wi-Fi P2P for one activity. The constructor gets a channel and registers the receiver
 * for four P2P broadcasts, and the receiver's reports then update isWifiP2pEnabled and selfDevice.
 * A connected WifiDirectSocket, client or server, returns its streams through notifyIOStream,
 * which starts the link over them. release unregisters the receiver from the activity the instance
 * was built with and drops the instance.
 */
package com.draritix.net.link.wifidirect.api;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.draritix.net.link.util.LogUtil;
import com.draritix.net.link.util.StreamTransport;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectApiListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectConnectListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectDiscoveryListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectIOStreamListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectSocketListener;
import com.draritix.net.link.wifidirect.receiver.WifiDirectBroadcastReceiver;
import com.draritix.net.link.wifidirect.socket.WifiDirectSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Singleton for Wi-Fi Direct: keeps what WifiDirectBroadcastReceiver reports, opens WifiDirectSocket
 * as client or server, and hands the streams it connects to the link manager as the link's
 * transport, as the USB transport does.
 */
public class WifiDirectApi implements WifiDirectApiListener, WifiDirectIOStreamListener {
    private static WifiDirectApi wifiDirectApi = null;
    private Activity mActivity;
    private WifiDirectBroadcastReceiver receiver;
    /**
     * Volatile, so a read on any thread sees the receiver's latest report.
     */
    private volatile boolean isWifiP2pEnabled = false;
    private WifiP2pDevice selfDevice;

    private WifiDirectApi(Activity activity) {
        mActivity = activity;
        WifiP2pManager manager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
        // If the device has no P2P service, the channel stays null, and the receiver is still
        // built and registered with both null.
        WifiP2pManager.Channel channel = null;
        if (manager != null) {
            // Channel callbacks run on the main looper; no listener is set for a lost channel.
            channel = manager.initialize(activity, activity.getMainLooper(), null);
        }
        receiver = new WifiDirectBroadcastReceiver(manager, channel, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mActivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Returns the shared instance, or null if it was never created and the activity is null.
     */
    public static WifiDirectApi getWiFiDirectApi(Activity activity) {
        // A later call with a different activity still returns the first instance, which stays
        // tied to the first activity.
        if (wifiDirectApi == null && activity != null) {
            wifiDirectApi = new WifiDirectApi(activity);
        }
        return wifiDirectApi;
    }

    public void setCallBack(WifiDirectDiscoveryListener discoveryListener, WifiDirectConnectListener connectListener) {
        receiver.setCallBack(discoveryListener, connectListener);
    }

    public boolean isWifiP2pEnabled() {
        return isWifiP2pEnabled;
    }

    public String getSelfDeviceName() {
        // Empty until the receiver has reported this device.
        return selfDevice != null ? selfDevice.deviceName : "";
    }

    public String getSelfDeviceAddress() {
        return selfDevice != null ? selfDevice.deviceAddress : "";
    }

    public void startClientSocket(String ip, int port) {
        // The client gets no socket listener; only its streams are needed.
        new WifiDirectSocket(null, this).startClientSocket(ip, port);
    }

    public void startServerSocket(WifiDirectSocketListener wifiDirectSocketListener) {
        // The listener is told which port the server socket bound.
        new WifiDirectSocket(wifiDirectSocketListener, this).startServerSocket();
    }

    /**
     * Clears the static instance, so the next getWiFiDirectApi builds a fresh one.
     */
    public void release() {
        mActivity.unregisterReceiver(receiver);
        // Clearing the instance keeps a later call from returning one whose receiver is no longer
        // registered.
        wifiDirectApi = null;
    }

    @Override
    public void setIsWifiP2pEnabled(boolean isWifiP2pEnabled) {
        LogUtil.i("isWifiP2pEnabled: " + isWifiP2pEnabled);
        this.isWifiP2pEnabled = isWifiP2pEnabled;
    }

    @Override
    public void setWifiP2pDevicesList(List<WifiP2pDevice> devices) {
        LogUtil.i("wifi p2p devices: " + devices.size());
    }

    @Override
    public void setSelfWifiP2pDevice(WifiP2pDevice device) {
        LogUtil.i("self wifi p2p device: " + device.deviceName + " " + device.deviceAddress);
        selfDevice = device;
    }

    @Override
    public void notifyIOStream(InputStream inputStream, OutputStream outputStream) {
        // Each connected socket starts a new link transport over its streams.
        new StreamTransport(inputStream, outputStream).connect();
    }
}
