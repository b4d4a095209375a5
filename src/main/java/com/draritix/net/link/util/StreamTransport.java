package com.draritix.net.link.util;

import com.draritix.net.link.manager.LinkManager;
import com.galrevan.linkcore.InterfaceLinkCoreAoaRecvData;
import com.galrevan.linkcore.InterfaceLinkCoreAoaSendData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A pair of streams as the link's transport: the link core reads the head unit's data from one and
 * writes its own to the other.
 */
public class StreamTransport implements InterfaceLinkCoreAoaRecvData, InterfaceLinkCoreAoaSendData {
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public StreamTransport(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    /** Registers the streams with the link manager and starts the link over them. */
    public void connect() {
        LinkManager linkManager = LinkManager.getInstance();
        linkManager.setCallBack(this, this);
        linkManager.connection();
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
