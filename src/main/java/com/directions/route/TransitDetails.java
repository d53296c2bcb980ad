/*
 * Holds a transit segment's ride details. It travels inside Route's JSON, so its field names
 * become JSON keys.
 */
package com.directions.route;

/**
 * The ride of a transit segment: where it is boarded and left, when, and on which line.
 */
public class TransitDetails {

    private TransitStop departure_stop;
    private TransitStop arrival_stop;
    /**
     * The name is kept as it stands: renaming it changes the JSON key and its setter.
     */
    private String departuteTimeText;
    private long departure_time;
    private String headsign;
    /**
     * The number of stops ridden. HERE answers fill it from the "enter" maneuver's stopCount.
     */
    private int num_stops;
    private TransitLine transitLine;

    public TransitStop getDeparture_stop() {
        return departure_stop;
    }

    public void setDeparture_stop(TransitStop departure_stop) {
        this.departure_stop = departure_stop;
    }

    public void setArrival_stop(TransitStop arrival_stop) {
        this.arrival_stop = arrival_stop;
    }

    public void setDepartuteTimeText(String departuteTimeText) {
        this.departuteTimeText = departuteTimeText;
    }

    /**
     * Milliseconds since the epoch.
     */
    public void setDeparture_time(long departure_time) {
        this.departure_time = departure_time;
    }

    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }

    public int getNum_stops() {
        return num_stops;
    }

    public void setNum_stops(int num_stops) {
        this.num_stops = num_stops;
    }

    public TransitLine getTransitLine() {
        return transitLine;
    }

    public void setTransitLine(TransitLine transitLine) {
        this.transitLine = transitLine;
    }
}
