package com.galrevan.vlink.navi.utils;

/**
 * Map helpers.
 */
public class MapUtils {

    /**
     * The scale label for a zoom level: the ground length of a 100-pixel bar at that zoom (256-pixel
     * Web Mercator tiles, at the equator), rounded down to 1, 2 or 5 times a power of ten.
     */
    public static String getScaleDesc(int zoom) {
        double metres = 156543.03 / Math.pow(2, zoom) * 100;
        double scale = Math.pow(10, Math.floor(Math.log10(metres)));
        if (metres >= 5 * scale) {
            scale *= 5;
        } else if (metres >= 2 * scale) {
            scale *= 2;
        }
        return scale >= 1000 ? (long) (scale / 1000) + "公里" : (long) scale + "米";
    }
}
