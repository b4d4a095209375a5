package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's geocoding search: only its listener, which a screen implements.
 */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
