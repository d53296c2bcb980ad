/*
 * Holds one routing request: departure and arrival coordinates, an optional departure or arrival
 * time, and a language code. Every field except the language can be changed after construction.
 * Both parsers use the departure time when it is set. Only the HERE parser sends the language. The
 * Google parser reads the location fields directly, so they must not be null.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class RoutingParams {

    private LatLng departureLocation;

    private LatLng arrivalLocation;

    private Date departureTime;

    private Date arrivalTime;

    private String language;

    /**
     * Either time may be null. The Google parser then falls back to the arrival time or sends no
     * time, and the HERE parser asks to depart now.
     */
    public RoutingParams(LatLng departureLocation, LatLng arrivalLocation, Date departureTime, Date arrivalTime, String language) {
        this.departureLocation = departureLocation;
        this.arrivalLocation = arrivalLocation;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.language = language;
    }

    public LatLng getDepartureLocation() {
        return departureLocation;
    }

    public void setDepartureLocation(LatLng departureLocation) {
        this.departureLocation = departureLocation;
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public LatLng getArrivalLocation() {
        return arrivalLocation;
    }

    public void setArrivalLocation(LatLng arrivalLocation) {
        this.arrivalLocation = arrivalLocation;
    }

    public void setDepartureTime(Date departureTime) {
        this.departureTime = departureTime;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getLanguage() {
        return language;
    }
}
