/*
 * Turns a JSON text into a ConnectStateRequestBean by reading keys from the top-level object with
 * the opt getters. A missing or mistyped key gives 0 or an empty string instead of failing. The
 * bean is logged and returned even when parsing fails.
 */
package com.draritix.net.link.manager.json;

import com.draritix.net.link.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerJsonUtil {

    public static ConnectStateRequestBean jsonString2ConnectStateRequestBean(String jsonStr) {

        ConnectStateRequestBean bean = new ConnectStateRequestBean();

        try {

            // Malformed text throws JSONException here, before any setter runs. Every field then
            // keeps its default, and an empty bean is still returned.
            JSONObject jsonObject = new JSONObject(jsonStr);

            bean.setConnectionId(jsonObject.optLong(ConnectStateRequestBean.CONNECTION_ID));
            bean.setConnectionType(jsonObject.optInt(ConnectStateRequestBean.CONNECTION_TYPE));
            bean.setDeviceDescription(jsonObject.optString("deviceDescription"));
            bean.setDeviceId(jsonObject.optInt(ConnectStateRequestBean.DEVICE_ID));
            bean.setDeviceName(jsonObject.optString(ConnectStateRequestBean.DEVICE_NAME));
            bean.setDeviceType(jsonObject.optInt("deviceType"));
            bean.setLinkCoreVersion(jsonObject.optInt("linkCoreVersion"));
            bean.setPlatformType(jsonObject.optInt("platformType"));
            bean.setPlatformVersion(jsonObject.optInt("platformVersion"));

        } catch (JSONException e) {

            LogUtil.e("JSONException: " + e.toString());
        }

        LogUtil.i(bean.toString());

        return bean;
    }
}
