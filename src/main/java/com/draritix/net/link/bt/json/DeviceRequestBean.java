package com.draritix.net.link.bt.json;

/**
 * The "parameters" of a "device" request: the head unit's Wi-Fi P2P name and address.
 */
public class DeviceRequestBean {
    private String deviceName;
    private String deviceAddress;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String toString() {
        return "DeviceRequestBean{deviceName='" + deviceName + "', deviceAddress='" + deviceAddress + "'}";
    }
}
