package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's a guidance position; never reported.
 */
public class AMapNaviLocation {
}
