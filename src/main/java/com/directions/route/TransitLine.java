/*
 * Holds the line of a transit ride. It is serialized with Route, so its field names are JSON keys.
 */
package com.directions.route;

/**
 * The line of a transit ride. color is "#RRGGBB" or null.
 */
public class TransitLine {

    private String name;
    private String short_name;
    private String color;
    /**
     * Set from the HERE type text through TransitType.fromHereIdentifier.
     */
    private TransitType type;
    private String agencyName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public TransitType getType() {
        return type;
    }

    public void setType(TransitType type) {
        this.type = type;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }
}
