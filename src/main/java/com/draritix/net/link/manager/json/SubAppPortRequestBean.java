/*
 * Describes a request to create a proxy for a named service port as a mutable bean. Field
 * initialisers preset the business id, the socket type and the destination device. A caller
 * building a plain TCP request therefore only has to set serviceName and port. toString formats
 * every field for logs.
 */
package com.draritix.net.link.manager.json;

public class SubAppPortRequestBean {

    /**
     * This is the default businessId of every new instance. setBusinessId can still overwrite it
     * with any value.
     */
    public static final int BUSINESS_ID_CREATE_PROXY_REQ = 11;

    /**
     * socketType starts as TCP (1). UDP is 12, not 2, so compare against these constants rather
     * than assuming the values are consecutive.
     */
    public static final int SOCKET_TYPE_TCP = 1;
    public static final int SOCKET_TYPE_UDP = 12;


    private int businessId = BUSINESS_ID_CREATE_PROXY_REQ;
    private String serviceName;
    private int port;
    private int socketType = SOCKET_TYPE_TCP;
    /**
     * destinationDevice starts at 0, and port is also 0 until it is set. serviceName stays null
     * until setServiceName is called.
     */
    private int destinationDevice = 0;

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSocketType() {
        return socketType;
    }

    public void setSocketType(int socketType) {
        this.socketType = socketType;
    }

    public int getDestinationDevice() {
        return destinationDevice;
    }

    public void setDestinationDevice(int destinationDevice) {
        this.destinationDevice = destinationDevice;
    }

    @Override
    public String toString() {
        return "SubAppPortRequestBean{" +
                "businessId=" + businessId +
                ", serviceName='" + serviceName + '\'' +
                ", port=" + port +
                ", socketType=" + socketType +
                ", destinationDevice=" + destinationDevice +
                '}';
    }
}
