/*
 * Relays connection state to one ConnectListener: LinkManager creates this object and passes the
 * listener on, then calls connect or disconnect, and each call does nothing while no listener is
 * set.
 */
package com.draritix.net.link.manager;

import com.draritix.net.link.interfaces.ConnectListener;

/**
 * 通过AppManager与手机app进行通信
 * 1.检测是否连接成功
 **/

public class AppManager {

    private ConnectListener connectListener;
    private LinkManager linkManager;

    public AppManager(LinkManager linkManager) {
        this.linkManager = linkManager;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void connect() {
        if (connectListener != null) {
            connectListener.onConnectSuccess();
        }
    }

    public void disconnect() {
        if (connectListener != null) {
            connectListener.onDisConnect();
        }
    }

}
