/*
 * Serializable holder for a distance, so it can travel inside a Bundle or Intent.
 */
package com.galrevan.vlink.navi.bean;

import java.io.Serializable;

public class SearchResultBean implements Serializable {
    private double distance;

    public double getDistance() {
        return distance;
    }

    /**
     * The int argument is widened to double on assignment, so any fractional part is lost before
     * it is stored.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

}
