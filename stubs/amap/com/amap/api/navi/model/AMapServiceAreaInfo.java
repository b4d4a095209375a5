package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's a service area; never reported.
 */
public class AMapServiceAreaInfo {
}
