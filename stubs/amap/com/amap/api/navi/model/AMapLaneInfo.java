package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's lane information; never reported.
 */
public class AMapLaneInfo {
}
