package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's extra guidance information; never reported.
 */
public class AMapNaviInfo {
}
