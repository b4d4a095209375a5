package com.autonavi.tbt;

/**
 * Stand-in for AMap navigation's traffic facility notice; never reported.
 */
public class TrafficFacilityInfo {
}
