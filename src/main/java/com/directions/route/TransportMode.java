/*
 * Maps travel modes to the lowercase identifiers stored in each constant and converts mode names
 * from two external direction services back into constants. Both converters upper-case their input
 * before matching and fall back to Walking for any name they do not recognise.
 */
package com.directions.route;

public enum TransportMode
{
    Biking("biking"),
    Driving("driving"),
    Walking("walking"),
    PublicTransporation("transit");

    protected String  _sValue;

    private TransportMode(String s)
    {
        _sValue = s;
    }

    protected String getValue()
    {
        return _sValue;
    }

    /**
     * Upper-casing first makes the match case-insensitive, so "transit" and "Transit" both give
     * PublicTransporation; a null argument throws at toUpperCase before the switch is reached.
     */
    public static TransportMode fromGoogleIdentifier(String s)
    {
        s = s.toUpperCase();
        switch (s)
        {
        case "DRIVING":
            return Driving;

        case "TRANSIT":
            return PublicTransporation;

        case "WALKING":
            return Walking;

        case "BICYCLING":
        case "BIKING":
            return Biking;

        default:
            break;
        }
        return Walking;
    }

    /**
     * Several vehicle names collapse onto one mode, e.g. TRUCK and CARHOV both yield Driving, and
     * the default branch breaks out to the Walking fallback.
     */
    public static TransportMode fromHereIdentifier(String s)
    {
        s = s.toUpperCase();
        switch (s)
        {
        case "PEDESTRIAN":
            return Walking;

        case "CAR":
        case "TRUCK":
        case "CARHOV":
            return Driving;

        case "PUBLICTRANSPORT":
        case "PUBLICTRANSPORTTIMETABLE":
            return PublicTransporation;

        case "BICYCLE":
            return Biking;

        default:
            break;
        }
        return Walking;
    }

}
