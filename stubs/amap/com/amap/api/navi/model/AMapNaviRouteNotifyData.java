package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's a route notice; never reported.
 */
public class AMapNaviRouteNotifyData {
}
