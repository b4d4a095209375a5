/*
 * Connects Bluetooth clients to the LinkManager. startServer runs a BluetoothServerService with
 * this object as listener; for each accepted socket it keeps the socket's streams and starts a
 * BluetoothReadWriteThread for framed messages. connection registers this object with LinkManager
 * as the raw receive and send callbacks, which RecvData and SendData serve by reading and writing
 * the same streams. Connects and disconnects are reported to the Activity as toasts.
 */
package com.draritix.net.link.bt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.draritix.net.link.bt.interfaces.BT2DirectListener;
import com.draritix.net.link.bt.interfaces.BluetoothListener;
import com.draritix.net.link.manager.LinkManager;
import com.draritix.net.link.util.LogUtil;
import com.galrevan.linkcore.InterfaceLinkCoreAoaRecvData;
import com.galrevan.linkcore.InterfaceLinkCoreAoaSendData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothTransportService implements BluetoothListener, InterfaceLinkCoreAoaRecvData, InterfaceLinkCoreAoaSendData {
	/**
	 * Bound to the main looper so Bluetooth threads can show toasts; each message's obj is the
	 * text to show.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler linkHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null) {
				String str = (String) msg.obj;
				Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Activity mActivity;

	private LinkManager linkManager;

	private BluetoothServerService bluetoothServerService;

	/**
	 * Replaced by each new connection, so the latest accepted socket's streams serve RecvData and
	 * SendData.
	 */
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	private BluetoothReadWriteThread bluetoothReadWriteThread;

	private BT2DirectListener bt2DirectListener;

	public BluetoothTransportService(Activity activity, BT2DirectListener bt2DirectListener) {
		mActivity = activity;
		this.bt2DirectListener = bt2DirectListener;
		initLinkManager();
	}

	private void initLinkManager() {
		LogUtil.i("aaaaaaaaaaaaaaaaaaaa");
		linkManager = getLinkManager();

		if (linkManager != null) {
			LogUtil.i("dddddddddddddddddddddddddd");
		}
	}

	private LinkManager getLinkManager() {
		LogUtil.i("bbbbbbbbbbbbbbbbbbbbbbb");
		if (linkManager == null) {
			LogUtil.i("cccccccccccccccccccccccc");
			linkManager = LinkManager.getInstance();
		}
		return linkManager;
	}

	/**
	 * Registers this object as both the receive and the send callback before starting the link.
	 */
	public void connection() {
		if (linkManager == null) {
			linkManager = LinkManager.getInstance();
		}
		if (linkManager != null) {
			linkManager.setCallBack(this, this);
			linkManager.connection();
		}
	}

	/**
	 * Creates a new server on each call; a server from an earlier call is not stopped here.
	 */
	public void startServer() {
		bluetoothServerService = new BluetoothServerService(this);
		bluetoothServerService.start();

	}

	/**
	 * Pending toasts are removed first, so none appear after release.
	 */
	public void release() {
		linkHandler.removeCallbacksAndMessages(null);
		if (bluetoothServerService != null) {
			bluetoothServerService.stop();
		}
	}

	@Override
	public void onConnectSuccess(BluetoothSocket socket, BluetoothDevice device) {
		if (device != null) {
			Message msg = Message.obtain();
			msg.obj = "connect: \n" + device.getName() + "\n" + device.getAddress();
			linkHandler.sendMessage(msg);
		}
		if (socket != null) {
			try {
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
				if (inputStream != null && outputStream != null) {
					LogUtil.i("I、O input stream !!!");
					bluetoothReadWriteThread = new BluetoothReadWriteThread(socket, inputStream, outputStream, bt2DirectListener);
					new Thread(bluetoothReadWriteThread).start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void disconnect() {
		LogUtil.i("disconnect !!!");
		Message msg = Message.obtain();
		msg.obj = "disconnect";
		linkHandler.sendMessage(msg);
	}

	public void sendMessage(String json) {
		if (bluetoothReadWriteThread != null) {
			bluetoothReadWriteThread.sendMessage(json);
		}
	}

	/**
	 * Step 0 makes the read thread stop and call connection on its listener, leaving the input
	 * stream to RecvData.
	 */
	public void setReadWriteStep(int step) {
		if (bluetoothReadWriteThread != null) {
			bluetoothReadWriteThread.setReadWriteStep(step);
		}
	}

	/**
	 * Reads at most size bytes into bytes from index 0 and returns the count; it returns -1 at end
	 * of stream, on an IOException, or before any connection. sessionId is not used.
	 */
	public int RecvData(int sessionId, byte[] bytes, int size) {
		LogUtil.i("size: " + size);
		int readLen = -1;
		if (inputStream != null) {
			try {
				readLen = inputStream.read(bytes, 0, size);
				LogUtil.i("readLen: " + readLen);
				LogUtil.i("bytes: " + Arrays.toString(bytes));
			} catch (IOException e) {
				LogUtil.e("RecvData IOException: " + e.toString());
			}
		}
		return readLen;
	}

	/**
	 * Writes the whole array whatever size is and returns size; it returns -1 when there is no
	 * stream or the write fails.
	 */
	public int SendData(int sessionId, byte[] bytes, int size) {
		LogUtil.i("size: " + size);
		LogUtil.i("bytes: " + Arrays.toString(bytes));
		int sendLen = -1;
		if (outputStream != null) {
			try {
				outputStream.write(bytes);
				sendLen = size;
				LogUtil.i("sendLen: " + sendLen);
			} catch (IOException e) {
				LogUtil.e("SendData IOException: " + e.toString());
			}
		}
		return sendLen;
	}

}
