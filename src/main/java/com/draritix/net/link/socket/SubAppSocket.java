/*
 * Runs a sub-app's message server on a thread of its own. acceptSocket starts that thread, which
 * binds the port on localhost, registers the sub-app, then accepts clients one after another and
 * reads each until it goes. sendMessage and sendBytes write to whichever client is current, under
 * sendLock. closeServerSocket may be called from any thread: it sets isClose, unregisters the
 * sub-app and closes both sockets, so the accept loop ends.
 */
package com.draritix.net.link.socket;

import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.interfaces.SubAppListener;
import com.draritix.net.link.manager.LinkManager;
import com.draritix.net.link.manager.json.SubAppPortRequestBean;
import com.draritix.net.link.util.CommonByteUtil;
import com.draritix.net.link.util.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A sub-app's TCP server on this phone. It serves one head-unit client at a time: each message
 * goes as its length in 4 bytes big-endian, then the UTF-8 text. Once listening, the sub-app is
 * registered in Constant.subAppSet so that LinkManager creates a proxy to its port.
 */
public class SubAppSocket {

    private String name;
    private int port;
    private SubAppListener subAppListener;

    private volatile ServerSocket serverSocket;
    private Socket socket;
    private OutputStream outputStream;
    private SubAppPortRequestBean bean;
    /**
     * Volatile because closeServerSocket sets it on another thread while the accept loop reads it.
     */
    private volatile boolean isClose = false;

    /**
     * Guards socket and outputStream, so a send never writes to a stream that closeSocket is
     * dropping.
     */
    private final Object sendLock = new Object();

    public SubAppSocket(String name, int port, SubAppListener subAppListener) {
        this.name = name;
        this.port = port;
        this.subAppListener = subAppListener;
    }

    public void acceptSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleSocket();
            }
        }, name + " socket").start();
    }

    private void handleSocket() {
        try {
            serverSocket = new ServerSocket();
            // Lets the port be bound again at once after an earlier server on it has closed.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(Constant.LOCALHOST, port));
            LogUtil.i(name + " listening on " + port);
        } catch (IOException e) {
            LogUtil.e(name + " new server Socket IOException " + e.toString());
            return;
        }
        // A close that came before the server socket existed could not close it, so it is closed
        // here and nothing is registered.
        if (isClose) {
            closeServerSocket();
            return;
        }
        register();
        while (!isClose) {
            try {
                // Blocks until a client comes; closing the server socket makes it throw, and the
                // loop then sees isClose.
                Socket client = serverSocket.accept();
                client.setTcpNoDelay(true);
                synchronized (sendLock) {
                    socket = client;
                    outputStream = client.getOutputStream();
                }
                subAppListener.connected(this);
                // Returns only when this client is gone, so the next client is not accepted until
                // then.
                read(new DataInputStream(client.getInputStream()));
            } catch (IOException e) {
                LogUtil.e(name + " socket accept IOException " + e.toString());
            }
        }
    }

    private void register() {
        bean = new SubAppPortRequestBean();
        bean.setServiceName(name);
        bean.setPort(port);
        // The check and the add run under the set's lock, as the remove in closeServerSocket does,
        // so a sub-app closed at the same time is never left in the set.
        synchronized (Constant.subAppSet) {
            if (isClose) {
                return; // closed meanwhile, before there was a bean to remove
            }
            Constant.subAppSet.add(bean);
        }
        // When the link is already connected, LinkManager is asked for the proxy at once.
        if (Constant.isConnect) {
            LinkManager.getInstance().registerProxyLater(bean);
        }
    }

    private void read(DataInputStream inputStream) {
        byte[] head = new byte[4];
        try {
            while (true) {
                // A message is 4 length bytes, then that many body bytes; for example head 00 00
                // 00 05 reads a 5-byte body. readFully throws at the end of the stream, which ends
                // the loop.
                inputStream.readFully(head);
                byte[] body = new byte[CommonByteUtil.getSubPacketLength(head, 0)];
                inputStream.readFully(body);
                subAppListener.receive(CommonByteUtil.bytes2String(body));
            }
        } catch (Exception e) {
            LogUtil.i(name + " client gone " + e.toString());
        }
        // The client is closed before the listener is told, so a send made during the disconnect
        // finds no stream and is skipped.
        closeSocket();
        // The sub-app drops its socket on disconnect: handed back, so that it can still close the port.
        // Both under the sub-app's lock, which its exit takes too, so that exit never comes between.
        synchronized (subAppListener) {
            subAppListener.disconnect(name);
            subAppListener.connected(this);
        }
    }

    public void sendMessage(String message) {
        byte[] body = CommonByteUtil.string2Bytes(message);
        byte[] head = new byte[4];
        CommonByteUtil.writeInt(head, 0, body.length);
        sendBytes(CommonByteUtil.mergeByteArray(head, body));
    }

    public void sendBytes(byte[] bytes) {
        synchronized (sendLock) {
            if (outputStream != null) {
                try {
                    outputStream.write(bytes);
                    outputStream.flush();
                } catch (IOException e) {
                    LogUtil.e(name + " send IOException " + e.toString());
                }
            }
        }
    }

    private void closeSocket() {
        synchronized (sendLock) {
            outputStream = null;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    LogUtil.e(name + " close IOException " + e.toString());
                }
                socket = null;
            }
        }
    }

    public void closeServerSocket() {
        isClose = true;
        synchronized (Constant.subAppSet) {
            Constant.subAppSet.remove(bean);
        }
        closeSocket();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                LogUtil.e(name + " close IOException " + e.toString());
            }
        }
    }
}
