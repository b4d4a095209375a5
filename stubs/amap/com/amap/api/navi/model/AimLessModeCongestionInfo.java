package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's congestion without a route; never reported.
 */
public class AimLessModeCongestionInfo {
}
