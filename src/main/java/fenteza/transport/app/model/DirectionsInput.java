package fenteza.transport.app.model;

import android.location.Location;

/**
 * One end of a trip: a stop, an address or the current location.
 */
public class DirectionsInput {

    public enum InputType {
        STOP, ADDRESS, CURRENT_LOCATION
    }

    public enum InputPoint {
        DEPARTURE, ARRIVAL
    }

    private InputType inputType;
    private InputPoint inputPoint;
    private String label;
    // set on the UI thread while a worker waits for it
    private volatile Location location;

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public InputPoint getInputPoint() {
        return inputPoint;
    }

    public void setInputPoint(InputPoint inputPoint) {
        this.inputPoint = inputPoint;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
