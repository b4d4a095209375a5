package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's reverse geocoding result; nothing reads it.
 */
public class RegeocodeResult {
}
