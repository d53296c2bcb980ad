/*
 * Holds a named stop location, built from HERE stop data by JsonStop.toTransitStop.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stop where a transit ride begins or ends.
 */
public class TransitStop {

    private String name;
    private LatLng location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
