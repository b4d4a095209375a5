/*
 * Copies each location fix into static NaviConfig fields on the main thread, then sends the
 * "locationsuccess" broadcast, so receivers read fields that are already set. Toasts are posted to
 * the main thread as well, while errors go only to the log.
 */
package com.galrevan.vlink.navi.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.draritix.net.link.location.LocationCallBack;
import com.galrevan.vlink.navi.constant.NaviConfig;

/**
 * Takes the link SDK's location fixes (LocationThread, from its own threads) into NaviConfig on the
 * main thread and announces each with the "locationsuccess" broadcast.
 */
public class NaviLocationCallBack implements LocationCallBack {
    private final Context context;
    /**
     * A handler on the main looper, so notifyLocation and notifyToast can be called from any
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NaviLocationCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void notifyLocation(boolean isGps, double longitude, double latitude, float speed, float accuracy,
            float bearing, long time, String adminArea, String locality, String featureName) {
        // The lambda captures this fix's arguments, so each queued update applies its own values
        // even when later fixes are waiting behind it.
        handler.post(() -> {
            NaviConfig.myLatitude = latitude;
            NaviConfig.myLongitude = longitude;
            // A null or empty locality keeps the last known city instead of clearing it.
            if (locality != null && !locality.isEmpty()) {
                NaviConfig.myCity = locality;
            }
            // adminArea is dropped when it equals locality. For example, adminArea "A", locality
            // "A" and featureName "F" give myAddress "AF", not "AAF".
            String area = adminArea == null || adminArea.equals(locality) ? "" : adminArea;
            NaviConfig.myAddress = area + (locality == null ? "" : locality) + (featureName == null ? "" : featureName);
            NaviConfig.myPoiName = featureName == null ? "" : featureName;
            NaviConfig.isLocationSuccess = true;
            context.sendBroadcast(new Intent("locationsuccess"));
        });
    }

    @Override
    public void notifyToast(String message) {
        handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void notifyError(String message) {
        Log.e("NaviLocation", message);
    }
}
