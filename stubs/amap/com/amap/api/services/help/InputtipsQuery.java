package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for AMap's input tips query: typed text, city ("" for all) and the point that tips
 * are ordered from.
 */
public class InputtipsQuery {
    final String keyword;
    final String city;
    LatLonPoint location;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword == null ? "" : keyword;
        this.city = city == null ? "" : city;
    }

    public void setLocation(LatLonPoint location) {
        this.location = location;
    }
}
