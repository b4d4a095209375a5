package com.draritix.net.link.aoa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.draritix.net.link.manager.LinkManager;
import com.draritix.net.link.util.LogUtil;
import com.galrevan.linkcore.InterfaceLinkCoreAoaRecvData;
import com.galrevan.linkcore.InterfaceLinkCoreAoaSendData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * USB accessory (AOA) transport: opens the attached accessory and carries the link's data over it.
 */
public class USBTransportService extends Service implements InterfaceLinkCoreAoaRecvData, InterfaceLinkCoreAoaSendData {
    private ParcelFileDescriptor fileDescriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    @Override
    public void onCreate() {
        super.onCreate();
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null || accessories.length == 0) {
            LogUtil.e("no usb accessory");
            return;
        }
        fileDescriptor = usbManager.openAccessory(accessories[0]);
        if (fileDescriptor == null) {
            LogUtil.e("open usb accessory failed");
            return;
        }
        inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        outputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
        LinkManager linkManager = LinkManager.getInstance();
        linkManager.setCallBack(this, this);
        linkManager.connection();
    }

    @Override
    public IBinder onBind(Intent intent) {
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

    @Override
    public int RecvData(int iSessionId, byte[] bytDataBuf, int uiLen) {
        try {
            return inputStream.read(bytDataBuf, 0, uiLen);
        } catch (IOException e) {
            LogUtil.e("RecvData IOException: " + e.toString());
            return -1;
        }
    }

    @Override
    public int SendData(int iSessionId, byte[] bytDataBuf, int iLen) {
        try {
            outputStream.write(bytDataBuf, 0, iLen);
            return iLen;
        } catch (IOException e) {
            LogUtil.e("SendData IOException: " + e.toString());
            return -1;
        }
    }
}
