package com.draritix.net.link.bt.json;

/**
 * The "parameters" of a "socket" request: where the Wi-Fi Direct client socket connects.
 */
public class SocketRequestBean {
    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "SocketRequestBean{ip='" + ip + "', port=" + port + "}";
    }
}
