/*
 * Callbacks fired when a connection succeeds and when it drops.
 */
package com.draritix.net.link.interfaces;

public interface ConnectListener {

    void onConnectSuccess();

    void onDisConnect();

}
