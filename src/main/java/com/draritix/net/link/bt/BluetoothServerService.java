/*
 * Listens for Bluetooth RFCOMM clients on two server sockets, one secure and one insecure, each
 * with its own AcceptThread that accepts clients in a loop. Each accepted socket goes through
 * transportConnected, which records it by remote device address, marks the service connected and
 * hands it to the BluetoothListener. ConnectedThread instances, registered through connected, read
 * bytes from a client and write them back; write and writeToAllClient send through them. The state
 * field is shared by every thread and read or changed in synchronized methods and in the nested
 * threads, and stop closes every socket and resets the state.
 */
package com.draritix.net.link.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.draritix.net.link.bt.interfaces.BluetoothListener;
import com.draritix.net.link.util.CommonByteUtil;
import com.draritix.net.link.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class BluetoothServerService {
	/**
	 * Service names published in the RFCOMM service records of the secure and insecure listeners.
	 */
	private static final String NAME_SECURE = "BluetoothChatSecure";
	private static final String NAME_INSECURE = "BluetoothChatInsecure";

	// Connection states
	private static final int STATE_NONE = 0;
	private static final int STATE_LISTEN = 1;
	private static final int STATE_CONNECTED = 3;

	// Member fields
	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;
	private final BluetoothAdapter mAdapter;
	private BluetoothListener mBluetoothListener;

	/**
	 * Holds the last state that updateState logged, so the log shows the old value and the new
	 * one.
	 */
	private int mState;
	private int mNewState;
	
	/**
	 * Keyed by remote device address, so a later entry for the same address replaces the earlier
	 * one.
	 */
	private HashMap<String, ConnectedThread> clientConnectedThread = new HashMap<String, ConnectedThread>();
	private HashMap<String, BluetoothSocket> clientConnectedSocket = new HashMap<String, BluetoothSocket>();
	

	public BluetoothServerService(BluetoothListener bluetoothListener) {
		mBluetoothListener = bluetoothListener;

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mNewState = mState;
	}

	/**
	 * Only logs and records the state; callers set mState themselves before calling it.
	 */
	private synchronized void updateState() {
		mState = getState();
		LogUtil.i("updateState() " + mNewState + " -> " + mState);
		mNewState = mState;

	}


	public synchronized int getState() {
		return mState;
	}


	/**
	 * Each accept thread is created only while its field is null, so repeated calls leave running
	 * listeners alone, and a call after stop opens new server sockets.
	 */
	public synchronized void start() {
		LogUtil.i("prepare");
		if (mSecureAcceptThread == null) {
			mSecureAcceptThread = new AcceptThread(true);
			mSecureAcceptThread.start();
		}
		if (mInsecureAcceptThread == null) {
			mInsecureAcceptThread = new AcceptThread(false);
			mInsecureAcceptThread.start();
		}
		updateState();
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		LogUtil.i("connected, device name:" + device.getName());
		LogUtil.i("connected, device address:" + device.getAddress());
		

		ConnectedThread mConnectedThread = new ConnectedThread(socket, device);
		mConnectedThread.start();

		// Put the BluetoothDevice into the Map
		clientConnectedThread.put(device.getAddress(), mConnectedThread);
		updateState();
	}

	/**
	 * Runs on an accept thread for each client; the state becomes connected only if both streams
	 * are obtained, and an IOException leaves the state and the maps unchanged.
	 */
	private synchronized void transportConnected(BluetoothSocket socket, BluetoothDevice device) {
		LogUtil.i("transportConnected, device name:" + device.getName());
		LogUtil.i("transportConnected, device address:" + device.getAddress());
		
		if (socket != null) {
			try {
				InputStream inputStream = socket.getInputStream();
				OutputStream outputStream = socket.getOutputStream();
				if (inputStream != null && outputStream != null) {
					
					mState = STATE_CONNECTED;
					
					// Put the BluetoothDevice into the Map
					clientConnectedSocket.put(device.getAddress(), socket);
					if (mBluetoothListener != null) {
						mBluetoothListener.onConnectSuccess(socket, device);
					}
				}
			} catch (IOException e) {
				LogUtil.e("get io stream IOException: " + e.toString());
			}
		}
		updateState();
	}

	/**
	 * Closing the server sockets makes the blocking accept calls throw, which ends both
	 * AcceptThread loops.
	 */
	public synchronized void stop() {
		LogUtil.i("stop");
		
		for (ConnectedThread connectedThread : clientConnectedThread.values()) {
			connectedThread.cancel();
		}
		clientConnectedThread.clear();
		try {
			for (BluetoothSocket bluetoothSocket : clientConnectedSocket.values()) {
				if (bluetoothSocket != null) {
					try {
						bluetoothSocket.close();
					} catch (IOException e) {
						LogUtil.e("close() of connect socket failed " + e.toString());
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("for Exception " + e.toString());
		}
		clientConnectedSocket.clear();
		

		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}

		if (mInsecureAcceptThread != null) {
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}
		mState = STATE_NONE;
		updateState();
	}

	/**
	 * Data is dropped when the state is not connected or the address has no ConnectedThread; the
	 * lookup happens under the lock, and the write happens outside it, so a blocking write does
	 * not hold the service lock.
	 */
	public void write(String clientDeviceAddress, byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = clientConnectedThread.get(clientDeviceAddress);
		}
		if (r != null) {
			r.write(out);
		}
	}

	/**
	 * Writes to each ConnectedThread in the map; sockets recorded only in clientConnectedSocket
	 * receive nothing.
	 */
	public void writeToAllClient(byte[] out) {
		for (Map.Entry<String, ConnectedThread> item : clientConnectedThread.entrySet()) {
			ConnectedThread mConnectedThread = item.getValue();
			mConnectedThread.write(out);
		}
	}
	
	/**
	 * start recreates only accept threads whose fields are null, so listeners that are still
	 * running are kept.
	 */
	private void connectionFailed() {
		mState = STATE_NONE;
        updateState();

        // Start the service over to restart listening mode
        BluetoothServerService.this.start();
    }
	
	/**
	 * Unlike connectionFailed, this does not restart listening.
	 */
	private void connectionLost() {
		mState = STATE_NONE;
        updateState();
    }

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;
		private String mSocketType;

		/**
		 * If listen fails, mmServerSocket stays null and run exits at once; the state is still set
		 * to listening.
		 */
		public AcceptThread(boolean secure) {
			BluetoothServerSocket tmp = null;
			mSocketType = secure ? "Secure" : "Insecure";

			// Create a new listening server socket
			try {
				if (secure) {
					tmp = mAdapter.listenUsingRfcommWithServiceRecord(
							NAME_SECURE, BluetoothConstants.MY_UUID_SECURE);
				} else {
					tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(
							NAME_INSECURE, BluetoothConstants.MY_UUID_INSECURE);
				}
			} catch (IOException e) {
				LogUtil.e("Socket Type: " + mSocketType + "listen() failed " + e.toString());
			}
			mmServerSocket = tmp;
			mState = STATE_LISTEN;
		}

		public void run() {
			LogUtil.i("Socket Type: " + mSocketType + " BEGIN mAcceptThread" + this);
			setName("AcceptThread" + mSocketType);

			BluetoothSocket socket = null;
			// Keep accepting clients until accept() fails (none if listen() failed)
			while (mmServerSocket != null) {
				try {
					// This is a blocking call and will only return on a
					// successful connection or an exception
					socket = mmServerSocket.accept();
					
				} catch (IOException e) {
					LogUtil.e("Socket Type: " + mSocketType + "accept() failed " + e.toString());
					break;
				}

				// If a connection was accepted
				if (socket == null)
					continue;
				// The loop keeps accepting after the hand-off, so several clients can connect
				// through the same listener.
				transportConnected(socket, socket.getRemoteDevice());
			}
			LogUtil.i("END mAcceptThread, socket Type: " + mSocketType);

		}

		/**
		 * Closing the server socket makes the blocking accept throw an IOException, which breaks
		 * the run loop.
		 */
		public void cancel() {
			LogUtil.i("Socket Type" + mSocketType + "cancel " + this);
			try {
				if (mmServerSocket != null)
					mmServerSocket.close();
			} catch (IOException e) {
				LogUtil.e("Socket Type" + mSocketType + "close() of server failed " + e.toString());
			}
		}
	}
	
	private class ConnectedThread extends Thread {
		private final BluetoothDevice mmBluetoothDevice;
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket socket, BluetoothDevice bluetoothDevice) {
			LogUtil.i("create ConnectedThread: " + bluetoothDevice.getAddress());
			mmSocket = socket;
			mmBluetoothDevice = bluetoothDevice;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the BluetoothSocket input and output streams
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				LogUtil.e("temp sockets not created " + e.toString());
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;

			// Marks the whole service connected, not only this client.
			mState = STATE_CONNECTED;
		}

		public void run() {
			LogUtil.i("BEGIN mConnectedThread");
			byte[] buffer = new byte[1024];
			int readLen;

			// Keep listening to the InputStream while connected
			while (mState == STATE_CONNECTED) {
				try {
					// Read from the InputStream
					readLen = mmInStream.read(buffer);
					LogUtil.e("readLen: " + readLen);
					byte[] strByte = new byte[readLen];
					System.arraycopy(buffer, 0, strByte, 0, readLen);
					LogUtil.e("buffer: " + CommonByteUtil.bytes2String(strByte));
					// Echo the received bytes back to the client
					this.write(strByte);

				} catch (IOException e) {
					LogUtil.e("disconnected " + e.toString());
					// Removes its own entry and then sets the state to none, which ends other
					// ConnectedThread loops once their current read returns.
					clientConnectedThread.remove(mmBluetoothDevice.getAddress());
					connectionLost();
					break;
				}
			}
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				LogUtil.e("Exception during write " + e.toString());
			}
		}

		/**
		 * Closing the socket makes the blocking read throw, so run removes this thread's entry and
		 * reports the connection lost.
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				LogUtil.e("close() of connect socket failed " + e.toString());
			}
		}
	}


}
