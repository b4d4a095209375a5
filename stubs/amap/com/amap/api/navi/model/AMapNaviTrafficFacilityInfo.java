package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's a traffic facility; never reported.
 */
public class AMapNaviTrafficFacilityInfo {
}
