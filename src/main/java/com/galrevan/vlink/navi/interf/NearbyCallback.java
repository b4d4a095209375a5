/*
 * Single-method callback that receives one keyword string for nearby searching.
 */
package com.galrevan.vlink.navi.interf;

public interface NearbyCallback {
    void nearbySearch(String keyword);
}
