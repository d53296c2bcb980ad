/*
 * Holds one itinerary's summary texts and times, its drawn points and its ordered segments. Points
 * and segments are added by appending, and the getters hand out the live lists. getWalkingDuration
 * derives walking time from the segments.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One itinerary from start to end. Times are milliseconds since the epoch, duration is in
 * seconds and length in metres. Travels between screens as Gson JSON.
 */
public class Route {

    /**
     * Gson writes these fields under their own names, so renaming one changes the JSON that is
     * passed between screens.
     */
    private String name;
    private String copyright;
    private String warning;
    private String start_address;
    private String end_address;
    private int duration;
    private String durationText;
    private String distanceText;
    private long arrival_time;
    private String arrivalTimeText;
    private long departure_time;
    private String departureTimeText;
    private int length;
    private LatLng start_location;
    private LatLng end_location;
    /**
     * Both lists start empty, so addPoints and addSegment never meet null. Changes made through
     * getPoints or getSegments alter this route.
     */
    private List<LatLng> points = new ArrayList<LatLng>();
    private List<Segment> segments = new ArrayList<Segment>();

    public Route() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public long getArrival_time() {
        return arrival_time;
    }

    public void setArrival_time(long arrival_time) {
        this.arrival_time = arrival_time;
    }

    public String getArrivalTimeText() {
        return arrivalTimeText;
    }

    public void setArrivalTimeText(String arrivalTimeText) {
        this.arrivalTimeText = arrivalTimeText;
    }

    public long getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(long departure_time) {
        this.departure_time = departure_time;
    }

    public String getDepartureTimeText() {
        return departureTimeText;
    }

    public void setDepartureTimeText(String departureTimeText) {
        this.departureTimeText = departureTimeText;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setStart_location(LatLng start_location) {
        this.start_location = start_location;
    }

    public void setEnd_location(LatLng end_location) {
        this.end_location = end_location;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Appends after any earlier points, so calls must follow the path's order.
     */
    public void addPoints(List<LatLng> points) {
        this.points.addAll(points);
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public void addSegment(Segment segment) {
        segments.add(segment);
    }

    /**
     * Seconds spent walking.
     */
    public int getWalkingDuration() {
        // Only segments whose mode is Walking count. Walking 300, bus 900 and walking 120 give 420
        // seconds.
        int walking = 0;
        for (Segment segment : segments) {
            if (segment.getTransportMode() == TransportMode.Walking) {
                walking += segment.getDuration();
            }
        }
        return walking;
    }
}
