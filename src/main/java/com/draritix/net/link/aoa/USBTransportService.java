/*
 * Runs the link over a USB accessory: on create it opens the first attached accessory, wraps its
 * one file descriptor as an input and an output stream, and hands both to the link manager through
 * StreamTransport. A read that returns a negative count stops the service, and onDestroy closes
 * the descriptor the two streams share.
 */
package com.draritix.net.link.aoa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.draritix.net.link.util.LogUtil;
import com.draritix.net.link.util.StreamTransport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * USB accessory (AOA) transport: opens the attached accessory and carries the link's data over it.
 * It stops itself when there is nothing to open or the accessory's stream ends, so that the next
 * start, on a re-plug, opens the accessory anew.
 */
public class USBTransportService extends Service {
    private ParcelFileDescriptor fileDescriptor;

    @Override
    public void onCreate() {
        super.onCreate();
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null || accessories.length == 0) {
            LogUtil.e("no usb accessory");
            stopSelf();
            return;
        }
        // Only the first accessory is opened; the descriptor is kept so that onDestroy can close
        // it.
        fileDescriptor = usbManager.openAccessory(accessories[0]);
        if (fileDescriptor == null) {
            LogUtil.e("open usb accessory failed");
            stopSelf();
            return;
        }
        new StreamTransport(new FileInputStream(fileDescriptor.getFileDescriptor()),
                new FileOutputStream(fileDescriptor.getFileDescriptor())) {
            @Override
            public int RecvData(int iSessionId, byte[] bytDataBuf, int uiLen) {
                // A negative count comes from the end of the stream or from an IOException in
                // StreamTransport; the value is still passed on to the link core.
                int readLen = super.RecvData(iSessionId, bytDataBuf, uiLen);
                if (readLen < 0) {
                    stopSelf();
                }
                return readLen;
            }
        }.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so it offers no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.i("usb transport destroy");
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                LogUtil.e("close usb accessory IOException " + e.toString());
            }
        }
        super.onDestroy();
    }
}
