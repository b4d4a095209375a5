/*
 * Bridges a Bluetooth link to Wi-Fi Direct. One shared instance owns a BluetoothTransportService
 * whose listener passes every received message into handleJson. handleJson answers device queries
 * with this device's Wi-Fi Direct name and address, and opens a client socket when it is given an
 * ip and port. When Wi-Fi Direct connects with this side as group owner, a server socket is
 * started and its ip and port go back over Bluetooth as a socket message. Call isSupport first,
 * since it sets the shared adapter; prepare then starts the Bluetooth server once Bluetooth is on,
 * and release tears down both transports and the singleton.
 */
package com.draritix.net.link.bt.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.widget.Toast;

import com.draritix.net.link.bt.BluetoothTransportService;
import com.draritix.net.link.bt.interfaces.BT2DirectListener;
import com.draritix.net.link.bt.json.BT2DirectJsonUtil;
import com.draritix.net.link.bt.json.DeviceRequestBean;
import com.draritix.net.link.bt.json.SocketRequestBean;
import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.util.LogUtil;
import com.draritix.net.link.wifidirect.api.WifiDirectApi;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectConnectListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectDiscoveryListener;
import com.draritix.net.link.wifidirect.interfaces.WifiDirectSocketListener;

import org.json.JSONObject;

public class BluetoothApi {
    /**
     * Shared singleton, cleared by release so that the next getBluetoothApi call builds a fresh
     * instance.
     */
    private static BluetoothApi bluetoothApi = null;
    private Activity mActivity = null;
    /**
     * Assigned only in isSupport and cleared in release; prepare and ensureDiscoverable
     * dereference it, so isSupport must have run and returned true first.
     */
    private static BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothTransportService bluetoothTransportService;
    private WifiDirectApi wifiDirectApi;
    /**
     * Set once the Bluetooth server has started, so later prepare calls do not start it again.
     */
    private boolean hasTransport = false;
    /**
     * bt2DirectListener is a field initializer, so it is already assigned when this body passes it
     * to the service, even though it appears later in the source. With a null activity nothing is
     * created and every field stays null.
     */
    private BluetoothApi(Activity mActivity) {
        if (mActivity != null) {
            this.mActivity = mActivity;
            bluetoothTransportService = new BluetoothTransportService(mActivity, bt2DirectListener);
            startWifiDirect();
        }
    }

    /**
     * Returns null if the first call passes a null activity. Once an instance exists the argument
     * is ignored, so a later, different Activity still gets the instance bound to the first one.
     */
    public static BluetoothApi getBluetoothApi(Activity mActivity) {
        if (bluetoothApi == null && mActivity != null) {
            bluetoothApi = new BluetoothApi(mActivity);
        }
        return bluetoothApi;
    }

    /**
     * Returns false when the device has no Bluetooth adapter, and also stores the adapter for
     * prepare and ensureDiscoverable to use.
     */
    public static boolean isSupport() {
        boolean support = true;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            support = false;
        }
        return support;
    }

    /**
     * If Bluetooth is off, this only asks the user to enable it (request code
     * REQUEST_ENABLE_BLUETOOTH) and does not start the server. Call it again once Bluetooth is on.
     * hasTransport keeps the server from starting twice.
     */
    public void prepare() {
        if (mActivity != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mActivity.startActivityForResult(enableIntent, Constant.REQUEST_ENABLE_BLUETOOTH);
            } else {
                if (!hasTransport && bluetoothTransportService != null) {
                    hasTransport = true;
                    bluetoothTransportService.startServer();
                }
            }
        }
    }

    /**
     * Also clears the static adapter, so isSupport has to be called again before prepare is used
     * on a new instance.
     */
    public void release() {
        stopWifiDirect();
        if (bluetoothTransportService != null) {
            bluetoothTransportService.release();
        }
        mBluetoothAdapter = null;
        bluetoothApi = null;
    }

    private void ensureDiscoverable() {
        if (mActivity != null) {
            // If the device is not already connectable and discoverable, this asks the user to
            // make it discoverable for 300 seconds; otherwise it only shows a short toast.
            if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                mActivity.startActivity(discoverableIntent);
            } else {
                Toast.makeText(mActivity, "蓝牙已处于可发现状态", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void handleJson(String json) {
        try {
            LogUtil.i("handle Json: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string when requestID is missing, which matches no case, so
            // such a message is only logged.
            String requestID = jsonObject.optString("requestID");
            LogUtil.i("requestID:" + requestID);
            switch (requestID) {
                case "device":
                    DeviceRequestBean deviceBean = BT2DirectJsonUtil.jsonString2DeviceRequestBean(json);
                    if (deviceBean != null) {
                        String deviceName = deviceBean.getDeviceName();
                        String deviceAddress = deviceBean.getDeviceAddress();
                        carDeviceInfo(deviceName, deviceAddress);
                        // After the device reply is sent, the transport moves to read/write step
                        // 2; a connectError message below sets it back to 0.
                        setReadWriteStep(2);
                    }
                    break;
                case "socket":
                    SocketRequestBean socketBean = BT2DirectJsonUtil.jsonString2SocketRequestBean(json);
                    if (socketBean != null) {
                        String ip = socketBean.getIp();
                        int port = socketBean.getPort();
                        // Connects to the server socket the other side announced; the message has
                        // the shape that sendSocketParameters produces.
                        startClientSocket(ip, port);
                    }
                    break;
                case "connectError":
                    String error = jsonObject.optString("error");
                    LogUtil.i("error: " + error);
                    setReadWriteStep(0);
                    break;
            }
        } catch (Exception e) {
            LogUtil.i("handle Json Exception: " + e.toString());
        }
    }

    /**
     * Replies to a device query with state 1 and this device's Wi-Fi Direct name and address, or
     * with state 0 and error "fail" when Wi-Fi cannot be switched on. If Wi-Fi is already on but
     * P2P is not yet reported enabled, no reply is sent.
     */
    private void carDeviceInfo(String deviceName, String deviceAddress) {
        LogUtil.i("car device info deviceName: " + deviceName + " deviceAddress: " + deviceAddress);
        if (mActivity != null && wifiDirectApi != null) {
            if (wifiDirectApi.isWifiP2pEnabled()) {
                sendDeviceInfo(1, "", wifiDirectApi.getSelfDeviceName(), wifiDirectApi.getSelfDeviceAddress());
            } else {
                WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    boolean open = wifiManager.setWifiEnabled(true);
                    LogUtil.i("open: " + open);
                    if (open) {
                        // Blocks the calling thread and polls every 100 ms until Wi-Fi P2P reports
                        // enabled. count is only logged: for example, 30 rounds mean about 3
                        // seconds of waiting.
                        int count = 0;
                        while (!wifiDirectApi.isWifiP2pEnabled()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count++;
                            LogUtil.i("wait: " + count);
                        }
                        sendDeviceInfo(1, "", wifiDirectApi.getSelfDeviceName(), wifiDirectApi.getSelfDeviceAddress());
                    } else {
                        sendDeviceInfo(0, "fail", "", "");
                    }
                }
            }
        }
    }

    private void startClientSocket(String ip, int port) {
        if (wifiDirectApi != null) {
            wifiDirectApi.startClientSocket(ip, port);
        }
    }

    private void startServerSocket(WifiDirectSocketListener wifiDirectSocketListener) {
        if (wifiDirectApi != null) {
            wifiDirectApi.startServerSocket(wifiDirectSocketListener);
        }
    }

    /**
     * Routes transport events back into this class: received messages go to handleJson, while
     * connection and disconnect are handed straight back to the service.
     */
    private BT2DirectListener bt2DirectListener = new BT2DirectListener() {
        @Override
        public void receive(String message) {
            handleJson(message);
        }

        @Override
        public void connection() {
            if (bluetoothTransportService != null) {
                bluetoothTransportService.connection();
            }
        }

        @Override
        public void disconnect() {
            if (bluetoothTransportService != null) {
                bluetoothTransportService.disconnect();
            }
        }
    };

    /**
     * Builds a device response with deviceResponseJson and sends it over Bluetooth; nothing is
     * sent when there is no transport service.
     */
    private void sendDeviceInfo(int state, String error, String deviceName, String deviceAddress) {
        String json = BT2DirectJsonUtil.deviceResponseJson(state, error, deviceName, deviceAddress);
        if (bluetoothTransportService != null) {
            bluetoothTransportService.sendMessage(json);
        }
    }

    /**
     * Sends the group owner's ip and server port as a socket message, which the receiving
     * handleJson turns into startClientSocket.
     */
    private void sendSocketParameters(String ip, int port) {
        String json = BT2DirectJsonUtil.socketParameters(ip, port);
        if (bluetoothTransportService != null) {
            bluetoothTransportService.sendMessage(json);
        }
    }

    private void setReadWriteStep(int step) {
        if (bluetoothTransportService != null) {
            bluetoothTransportService.setReadWriteStep(step);
        }
    }

    private void startWifiDirect() {
        if (mActivity != null) {
            wifiDirectApi = WifiDirectApi.getWiFiDirectApi(mActivity);
            // The discovery callbacks only log; the connect listener drives the socket handshake.
            wifiDirectApi.setCallBack(new WifiDirectDiscoveryListener() {
                @Override
                public void onDiscoverySuccess(WifiP2pDevice[] devices) {
                    if (devices.length > 0) {
                        LogUtil.i("wifi direct discovery success devices");
                    }
                }

                @Override
                public void onDiscoveryFailure(int reason) {
                    LogUtil.e("wifi direct discovery failure reason:" + reason);
                }
            }, new WifiDirectConnectListener() {
                @Override
                public void onConnectSuccess(String ip, boolean isGroupOwner) {
                    LogUtil.i("wifi direct connect success ip: "+ip+" isGroupOwner: "+isGroupOwner);
                    // Only the group owner starts a server socket. The other side waits for the
                    // socket message over Bluetooth and then connects as a client.
                    if(isGroupOwner){
                        startServerSocket(new WifiDirectSocketListener() {
                            @Override
                            public void notifyPort(int port) {
                                sendSocketParameters(ip,port);
                            }
                        });
                    }
                }

                @Override
                public void onConnectFailure(int reason) {
                    LogUtil.e("wifi direct connect failure reason: "+reason);
                }

                @Override
                public void onDisconnected() {
                    LogUtil.e("wifi direct disconnect");
                }
            });
        }
    }

    private void stopWifiDirect() {
        if (wifiDirectApi != null) {
            wifiDirectApi.release();
        }
    }

}
