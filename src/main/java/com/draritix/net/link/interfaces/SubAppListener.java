/*
 * APPListService implements these to learn of socket connection, disconnection and incoming text.
 */
package com.draritix.net.link.interfaces;

import com.draritix.net.link.socket.SubAppSocket;

public interface SubAppListener {

    void disconnect(String appName);

    void connected(SubAppSocket subAppSocket);

    void receive(String message);
}
