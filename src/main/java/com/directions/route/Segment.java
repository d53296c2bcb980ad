/*
 * Holds one walked or ridden part of an itinerary, with its finer steps and drawn points. copy
 * gives a snapshot whose field setters and point additions stay apart from the original.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of an itinerary, walked or ridden, with its own finer steps.
 */
public class Segment {

    private LatLng point;
    private LatLng start;
    private LatLng end;
    private int length;
    private double distance;
    private int duration;
    private String durationText;
    private String distanceText;
    private TransportMode transportMode;
    private String instruction;
    private String maneuver;
    private String time;
    /**
     * Null until setSteps is called.
     */
    private List<Segment> steps;
    /**
     * Starts empty, so addPoints never meets null. Changes made through getPoints alter this
     * segment.
     */
    private List<LatLng> points = new ArrayList<LatLng>();
    private TransitDetails transitDetails;

    public LatLng getPoint() {
        return point;
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }

    public void setStart(LatLng start) {
        this.start = start;
    }

    public void setEnd(LatLng end) {
        this.end = end;
    }

    /**
     * Metres.
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Kilometres.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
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

    public TransportMode getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    /**
     * "HH:mm", or null.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Segment> getSteps() {
        return steps;
    }

    public void setSteps(List<Segment> steps) {
        this.steps = steps;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void addPoints(List<LatLng> points) {
        this.points.addAll(points);
    }

    public TransitDetails getTransitDetails() {
        return transitDetails;
    }

    public void setTransitDetails(TransitDetails transitDetails) {
        this.transitDetails = transitDetails;
    }

    /**
     * A snapshot that later setters on this segment leave unchanged.
     */
    public Segment copy() {
        // Plain fields are copied by value, and LatLng values are immutable, so sharing them is
        // harmless.
        Segment copy = new Segment();
        copy.point = point;
        copy.start = start;
        copy.end = end;
        copy.length = length;
        copy.distance = distance;
        copy.duration = duration;
        copy.durationText = durationText;
        copy.distanceText = distanceText;
        copy.transportMode = transportMode;
        copy.instruction = instruction;
        copy.maneuver = maneuver;
        copy.time = time;
        // The copy gets its own list, but the step Segments inside it are shared, so changing a
        // step changes it in both.
        copy.steps = steps == null ? null : new ArrayList<Segment>(steps);
        copy.points = new ArrayList<LatLng>(points);
        // Shared, not copied: changes to this TransitDetails show in both segments.
        copy.transitDetails = transitDetails;
        return copy;
    }
}
