/*
 * Builds the JSON strings the location service sends out: a fix under "parameters" with state 1
 * and an empty error, or an error message with state 0.
 */
package com.draritix.net.link.location;

import com.draritix.net.link.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonUtil {

	/**
	 * If put throws, for example on a non-finite number, the exception is only logged and the
	 * string holds just the keys added before it. A null place name leaves its key out, since
	 * org.json removes a key put with null.
	 */
	public static String createJson(double longitude, double latitude, float speed, float accuracy, float bearing, long time, String adminArea, String locality, String featureName){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("requestID", "gps");
			jsonObject.put("state", 1);
			jsonObject.put("error", "");

			JSONObject parametersObject = new JSONObject();
			parametersObject.put("longitude", longitude);
			parametersObject.put("latitude", latitude);
			parametersObject.put("speed", speed);
			parametersObject.put("accuracy", accuracy);
			parametersObject.put("bearing", bearing);
			parametersObject.put("time", time);
			parametersObject.put("adminArea", adminArea);
			parametersObject.put("locality", locality);
			parametersObject.put("featureName", featureName);
			jsonObject.put("parameters", parametersObject);
		}catch (JSONException e){
			LogUtil.i("JSONException: " + e.toString());
		}catch (Exception e){
			LogUtil.i("Exception: " + e.toString());
		}
		return jsonObject.toString();
	}

	/**
	 * Unlike createJson, the error form carries no parameters object.
	 */
	public static String createJsonError(String message){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("requestID", "gps");
			jsonObject.put("state", 0);
			jsonObject.put("error", message);
		}catch (JSONException e){
			LogUtil.i("JSONException: " + e.toString());
		}catch (Exception e){
			LogUtil.i("Exception: " + e.toString());
		}
		return jsonObject.toString();
	}
}
