package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's a route calculation's result; nothing reads it.
 */
public class AMapCalcRouteResult {
}
