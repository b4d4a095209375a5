package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's a road camera; never reported.
 */
public class AMapNaviCameraInfo {
}
