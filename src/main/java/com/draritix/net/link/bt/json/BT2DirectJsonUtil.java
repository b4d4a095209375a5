/*
 * Converts between the JSON messages sent over Bluetooth and request beans. The parsers read a
 * top-level parameters object into a DeviceRequestBean or SocketRequestBean, and the builders
 * produce device, socket and connectError messages tagged with a requestID. Every method catches
 * its own exceptions and logs them, so the parsers always return a bean and the builders always
 * return a string, possibly with only some of the fields filled.
 */
package com.draritix.net.link.bt.json;

import com.draritix.net.link.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BT2DirectJsonUtil {
    /**
     * Expects {"parameters":{"deviceName":...,"deviceAddress":...}}. If parameters is missing or
     * the text is not valid JSON, the exception is logged and an unfilled bean is returned, never
     * null; missing inner keys become empty strings.
     */
    public static DeviceRequestBean jsonString2DeviceRequestBean(String jsonString) {
        DeviceRequestBean bean = new DeviceRequestBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject parameters = jsonObject.getJSONObject("parameters");
            bean.setDeviceName(parameters.optString("deviceName"));
            bean.setDeviceAddress(parameters.optString("deviceAddress"));
        } catch (JSONException e) {
            LogUtil.e("JSONException: " + e.toString());
        }
        LogUtil.i(bean.toString());
        return bean;
    }

    /**
     * Same pattern for socket requests: a missing ip becomes an empty string, and a missing or
     * non-numeric port becomes 0.
     */
    public static SocketRequestBean jsonString2SocketRequestBean(String jsonString) {
        SocketRequestBean bean = new SocketRequestBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject parameters = jsonObject.getJSONObject("parameters");
            bean.setIp(parameters.optString("ip"));
            bean.setPort(parameters.optInt("port"));
        } catch (JSONException e) {
            LogUtil.e("JSONException: " + e.toString());
        }
        LogUtil.i(bean.toString());
        return bean;
    }

    /**
     * Builds e.g.
     * {"requestID":"device","state":1,"error":"","result":{"deviceName":...,"deviceAddress":...}};
     * the payload sits under result, not under parameters as in the request.
     */
    public static String deviceResponseJson(int state, String error, String deviceName, String deviceAddress) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestID", "device");
            jsonObject.put("state", state);
            jsonObject.put("error", error);

            JSONObject result = new JSONObject();
            result.put("deviceName", deviceName);
            result.put("deviceAddress", deviceAddress);
            jsonObject.put("result", result);

        } catch (JSONException e) {
            LogUtil.i("JSONException: " + e.toString());
        } catch (Exception e) {
            LogUtil.i("Exception: " + e.toString());
        }
        String strJson = jsonObject.toString();
        LogUtil.i("strJson: " + strJson);
        return strJson;
    }

    /**
     * Produces {"requestID":"socket","parameters":{"ip":ip,"port":port}}, the shape
     * jsonString2SocketRequestBean reads back.
     */
    public static String socketParameters(String ip, int port) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestID", "socket");

            JSONObject parameters = new JSONObject();
            parameters.put("ip", ip);
            parameters.put("port", port);
            jsonObject.put("parameters", parameters);

        } catch (JSONException e) {
            LogUtil.i("JSONException: " + e.toString());
        } catch (Exception e) {
            LogUtil.i("Exception: " + e.toString());
        }
        String strJson = jsonObject.toString();
        LogUtil.i("strJson: " + strJson);
        return strJson;
    }

    /**
     * Produces the connectError message, which handleJson in BluetoothApi answers by setting the
     * read/write step back to 0.
     */
    public static String connectErrorJson(String error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestID", "connectError");
            jsonObject.put("error", error);

        } catch (JSONException e) {
            LogUtil.i("JSONException: " + e.toString());
        } catch (Exception e) {
            LogUtil.i("Exception: " + e.toString());
        }
        String strJson = jsonObject.toString();
        LogUtil.i("strJson: " + strJson);
        return strJson;
    }
}
