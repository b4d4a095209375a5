package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's geocoding result; nothing reads it.
 */
public class GeocodeResult {
}
