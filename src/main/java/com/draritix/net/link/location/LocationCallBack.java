/*
 * Receives notices from the location worker: a toast message, a fix with place names, or an error.
 */
package com.draritix.net.link.location;

public interface LocationCallBack {
	void notifyToast(String message);
	void notifyLocation(boolean isGps, double longitude, double latitude, float speed, float accuracy, float bearing, long time, String adminArea, String locality, String featureName);
	void notifyError(String message);
}
