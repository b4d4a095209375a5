/*
 * Callback contract for messages and connection events from the Bluetooth transport.
 */
package com.draritix.net.link.bt.interfaces;

public interface BT2DirectListener {
    void receive(String message);
    void connection();
    void disconnect();
}
