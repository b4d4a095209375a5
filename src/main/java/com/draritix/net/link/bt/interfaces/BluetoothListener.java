/*
 * Callback that receives the connected Bluetooth socket and remote device once a connection
 * succeeds.
 */
package com.draritix.net.link.bt.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

public interface BluetoothListener {
    void onConnectSuccess(BluetoothSocket socket, BluetoothDevice mDevice);
}
