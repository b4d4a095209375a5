/*
 * Callback receiving a clicked point together with its name and address.
 */
package com.galrevan.vlink.navi.interf;

import com.amap.api.services.core.LatLonPoint;

public interface AutoGohereCallbak {
    void getclickPoint(LatLonPoint ponit, String name, String address);
}
