package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's driving statistics without a route; never reported.
 */
public class AimLessModeStat {
}
