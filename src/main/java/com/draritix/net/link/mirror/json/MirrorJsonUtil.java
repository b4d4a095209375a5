/*
 * Converts mirror-protocol JSON in both directions. Two parsers read a nested "parameters" object
 * into a start or control bean. Two builders produce response text with requestID, state and
 * error, and add a result object only for a successful startup. The parsers log and return a
 * non-null bean even on failure, so callers may receive defaults. The builders catch every
 * exception and return whatever was written before it.
 */
package com.draritix.net.link.mirror.json;

import com.draritix.net.link.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MirrorJsonUtil {

    public static MirrorStartRequestBean jsonString2StartRequestBean(String jsonStr) {

        MirrorStartRequestBean bean = new MirrorStartRequestBean();

        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            // Unlike the opt getters, getJSONObject throws when "parameters" is missing. A request
            // without it yields a bean of zeros.
            JSONObject parameters = jsonObject.getJSONObject("parameters");

            // The opt getters give 0 for a missing or non-numeric value. For example, an absent
            // frameRate becomes 0 rather than an error.
            bean.setBitRate(parameters.optInt("bitRate"));
            bean.setVideoWidth(parameters.optInt("videoWidth"));
            bean.setFrameRate(parameters.optInt("frameRate"));
            bean.setVideoHeight(parameters.optInt("videoHeight"));
        } catch (JSONException e) {

            LogUtil.e("JSONException: " + e.toString());
        }

        LogUtil.i(bean.toString());

        return bean;
    }

    public static MirrorControlRequestBean jsonString2ControlRequestBean(String jsonStr) {

        MirrorControlRequestBean bean = new MirrorControlRequestBean();

        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONObject parameters = jsonObject.getJSONObject("parameters");

            bean.setEventState(parameters.optInt("eventState"));
            bean.setEventType(parameters.optInt("eventType"));
            bean.setFigureCount(parameters.optInt("figureCount"));
            bean.setTapCount(parameters.optInt("tapCount"));
            bean.setTapTime(parameters.optInt("tapTime"));

            // getJSONArray throws when "touchArray" is missing or is not an array. The list is
            // then skipped, but the five scalar fields already set are kept.
            JSONArray touchArray = parameters.getJSONArray("touchArray");
            // An empty array leaves touchArray null rather than setting an empty list.
            if (touchArray != null && touchArray.length() > 0) {
                List<MirrorControlRequestBean.TouchArrayBean> touchArrayBeanList = new ArrayList<>();

                for (int i = 0; i < touchArray.length(); i++) {
                    Object object = touchArray.get(i);
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the array. For example, [{"X":5,"Y":7}, 3] yields one point, (5,7).
                    if (object instanceof JSONObject) {
                        JSONObject touchArrayObject = (JSONObject) object;

                        MirrorControlRequestBean.TouchArrayBean touchArrayBean = new MirrorControlRequestBean.TouchArrayBean();
                        touchArrayBean.setX(touchArrayObject.optInt("X"));
                        touchArrayBean.setY(touchArrayObject.optInt("Y"));

                        touchArrayBeanList.add(touchArrayBean);
                    }
                }
                bean.setTouchArray(touchArrayBeanList);
            }
        } catch (JSONException e) {
            LogUtil.e("JSONException: " + e.toString());
        }

        LogUtil.i(bean.toString());

        return bean;
    }

    /**
     * 生成应答JSON；state为1且requestID为startup时附带result
     */
    public static String createResponseJson(String requestID, int state, String error, int phoneWidth, int phoneHeight, int mirrorType, String protocol, int mirrorPort, int canControl) {

        JSONObject jsonObjectOut = new JSONObject();

        try {

            jsonObjectOut.put("requestID", requestID);
            jsonObjectOut.put("state", state);
            // With org.json, putting a null value removes that key, so a null requestID or error
            // is left out of the output.
            jsonObjectOut.put("error", error);

            // The result block is added only when state is 1 and requestID equals "startup" in any
            // letter case. ("STARTUP", 1) includes it; ("startup", 0) does not.
            if (state == 1 && "startup".equalsIgnoreCase(requestID)) {

                JSONObject jsonObjectResult = new JSONObject();

                jsonObjectResult.put("phoneWidth", phoneWidth);
                jsonObjectResult.put("phoneHeight", phoneHeight);
                // os is always "Android", whatever arguments are passed.
                jsonObjectResult.put("os", "Android");
                jsonObjectResult.put("mirrorType", mirrorType);
                jsonObjectResult.put("protocol", protocol);
                jsonObjectResult.put("mirrorPort", mirrorPort);
                jsonObjectResult.put("canControl", canControl);

                jsonObjectOut.put("result", jsonObjectResult);
            }
        } catch (JSONException e) {

            // Failures are logged at info level, and the partly built object is still returned as
            // text.
            LogUtil.i("JSONException: " + e.toString());
        } catch (Exception e) {

            LogUtil.i("Exception: " + e.toString());
        }

        // Produces compact single-line JSON; field order is not guaranteed by JSONObject.
        return jsonObjectOut.toString();
    }

    /**
     * 生成只含requestID、state、error的应答JSON
     */
    public static String createResponseJson(String requestID, int state, String error) {

        JSONObject jsonObjectOut = new JSONObject();

        try {

            // The same null rule applies here: a null requestID or error leaves that key out.
            jsonObjectOut.put("requestID", requestID);
            jsonObjectOut.put("state", state);
            jsonObjectOut.put("error", error);
        } catch (JSONException e) {

            LogUtil.i("JSONException: " + e.toString());
        } catch (Exception e) {

            LogUtil.i("Exception: " + e.toString());
        }

        return jsonObjectOut.toString();
    }
}
