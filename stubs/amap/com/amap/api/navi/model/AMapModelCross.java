package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's a 3D junction picture; never reported.
 */
public class AMapModelCross {
}
