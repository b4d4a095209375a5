/*
 * Holds the connection-state details read from a JSON message as one mutable bean, with a field
 * for each value. It also carries shared constants that name JSON keys, business ids, connection
 * types, device ids and device names. ManagerJsonUtil fills the bean through its setters, using
 * some of these key constants and literal keys for the rest. Unset fields keep Java defaults, 0 or
 * null, and toString gives a one-line dump for logging.
 */
package com.draritix.net.link.manager.json;

public class ConnectStateRequestBean {

    /**
     * These business ids tell a state request apart from connected and disconnected notifications,
     * but the bean has no business id field, so none of these values is stored in an instance.
     */
    public static final int BUSINESS_ID_CONNECT_STATE_REQ = 101;
    public static final int BUSINESS_ID_CONNECTED_NOTIFY = 102;
    public static final int BUSINESS_ID_DISCONNECT_NOTIFY = 103;

    /**
     * JSON key names. The parser in ManagerJsonUtil reads CONNECTION_ID, CONNECTION_TYPE,
     * DEVICE_ID and DEVICE_NAME through these constants and uses literal keys for the other
     * fields.
     */
    public static final String BUSINESS_ID = "businessId";
    public static final String CONNECTION_TYPE = "connectionType";
    public static final String CONNECTION_ID = "connectionId";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_NAME = "deviceName";

    /**
     * These are the expected values of connectionType. setConnectionType accepts any int and
     * checks nothing against this list.
     */
    public static final int CONNECTION_TYPE_USB_AOA = 1;
    public static final int CONNECTION_TYPE_USB_IAP = 2;
    public static final int CONNECTION_TYPE_USB_MUXD = 3;
    public static final int CONNECTION_TYPE_WIFI_TCP = 4;

    /**
     * These are the expected deviceId values. Each one lines up by suffix with a DEVICE_NAME_*
     * string below.
     */
    public static final int DEVICE_ID_CAR = 10000;
    public static final int DEVICE_ID_PHONE_ANDROID = 10001;
    public static final int DEVICE_ID_PHONE_IOS = 10002;

    public static final String DEVICE_NAME_CAR = "210S_HEAD_UNIT";
    public static final String DEVICE_NAME_PHONE_ANDROID = "210S_PHONE_ANDROID";
    public static final String DEVICE_NAME_PHONE_IOS = "210S_PHONE_IOS";

    /**
     * connectionId is a long and is parsed with optLong, so ids beyond the int range survive. The
     * other numeric fields are int, and each is 0 when its key is absent.
     */
    private long connectionId;
    private int connectionType;
    private String deviceDescription;
    private int deviceId;
    private String deviceName;
    private int deviceType;
    private int linkCoreVersion;
    private int platformType;
    private int platformVersion;

    public long getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(long connectionId) {
        this.connectionId = connectionId;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getLinkCoreVersion() {
        return linkCoreVersion;
    }

    public void setLinkCoreVersion(int linkCoreVersion) {
        this.linkCoreVersion = linkCoreVersion;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(int platformVersion) {
        this.platformVersion = platformVersion;
    }

    /**
     * Both string fields are wrapped in single quotes, so a null name prints as 'null'.
     */
    @Override
    public String toString() {
        return "ConnectStateRequestBean{" +
                "connectionId=" + connectionId +
                ", connectionType=" + connectionType +
                ", deviceDescription='" + deviceDescription + '\'' +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType=" + deviceType +
                ", linkCoreVersion=" + linkCoreVersion +
                ", platformType=" + platformType +
                ", platformVersion=" + platformVersion +
                '}';
    }
}
