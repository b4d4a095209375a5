package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's navigation engine (not rebuilt): a route is the great-circle legs from the
 * start through the waypoints to the end; guidance reports that route's length and its time at
 * the emulator speed. Events come on the main thread to the listeners added.
 */
public class AMapNavi {
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final List<NaviLatLng> points = new ArrayList<>();
    private int routeLength = -1;
    private int strategy, emulatorSpeed = 60, broadcastMode;
    private boolean innerVoice, navigating;

    /**
     * The context is ignored here.
     */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
        handler.post(listener::onInitNaviSuccess);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** The route preferences as bits: congestion 1, no highway 2, no tolls 4, highway 8, several routes 16. */
    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost, boolean highway, boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0) | (highway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        points.clear();
        if (!from.isEmpty() && !to.isEmpty()) {
            points.add(from.get(0));
            if (wayPoints != null) {
                points.addAll(wayPoints);
            }
            points.add(to.get(0));
        }
        return reCalculateRoute(strategy);
    }

    public boolean reCalculateRoute(int strategy) {
        // The strategy is only stored and never changes the route, whereas AMap plans the route by
        // it.
        this.strategy = strategy;
        routeLength = points.isEmpty() ? -1 : 0;
        for (int i = 1; i < points.size(); i++) {
            NaviLatLng a = points.get(i - 1);
            NaviLatLng b = points.get(i);
            routeLength += (int) Math.round(Places.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()));
        }
        boolean found = routeLength >= 0;
        handler.post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                if (!found) {
                    listener.onCalculateRouteFailure(new AMapCalcRouteResult());
                } else {
                    listener.onCalculateRouteSuccess(new AMapCalcRouteResult());
                }
            }
        });
        return found;
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    /**
     * Sends a single NaviInfo and the position never advances, unlike AMap's emulated guidance,
     * which keeps updating as it drives and reports arrival.
     */
    public boolean startNavi(int type) {
        if (routeLength < 0) {
            return false;
        }
        navigating = true;
        NaviInfo info = new NaviInfo(emulatorSpeed, routeLength, (int) (routeLength * 3.6 / emulatorSpeed));
        handler.post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onStartNavi(type);
                listener.onNaviInfoUpdate(info);
            }
        });
        return true;
    }

    public void stopNavi() {
        navigating = false;
    }

    /**
     * Only stored; nothing is spoken here, whereas AMap reads guidance aloud with its built-in
     * voice.
     */
    public void setUseInnerVoice(boolean use) {
        innerVoice = use;
    }

    public void setBroadcastMode(int mode) {
        broadcastMode = mode;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        instance = null;
    }
}
