/*
 * Classifies public transport vehicles, each with a drawable icon and Greek and English display
 * names. It maps the vehicle-type strings of the Google and HERE services onto these values.
 */
package com.directions.route;

import com.att.android.tfa.R;

public enum TransitType {


    Bus(R.drawable.ic_bus9, "Λεωφορείο", "Bus"),
    Tram(R.drawable.ic_tram_128, "Τραμ", "Tram"),
    Trolley(R.drawable.ic_trolley_bus_512, "Τρόλεϊ", "Trolley"),
    Subway(R.drawable.ic_metro, "Μετρό", "Subway"),
    Train(R.drawable.ic_train_2_512, "Τρένο", "Railway"),
    Other(R.drawable.transparent, "Άλλο", "Other");

    private int resourceIcon;

    private String greekName;

    private String englishName;

    private TransitType(int resourceIcon, String greekName, String englishName) {
        this.resourceIcon = resourceIcon;
        this.greekName = greekName;
        this.englishName = englishName;
    }

    /**
     * Matching is case-insensitive through toUpperCase. Any unlisted type gives Other, and a null
     * argument throws NullPointerException.
     */
    public static TransitType fromGoogleIdentifier(final String transitType) {
        switch (transitType.toUpperCase()) {
            case "BUS":
                return Bus;
            case "HEAVY_RAIL":
                return Train;
            case "SUBWAY":
                return Subway;
            case "TRAM":
                return Tram;
            case "TROLLEYBUS":
                return Trolley;
            default:
                return Other;
        }
    }

    /**
     * HERE codes map by family: bus variants to Bus, metro to Subway, light and regional rail to
     * Trolley, train classes to Train, and anything else to Other.
     */
    public static TransitType fromHereIdentifier(final String transitType) {
        switch (transitType.toUpperCase()) {
            case "BUSEXPRESS":
            case "BUSINTERCITY":
            case "BUSPUBLIC":
            case "BUSTOURISTIC":
                return Bus;
            case "RAILMETRO":
            case "RAILMETROREGIONAL":
                return Subway;
            case "RAILLIGHT":
            case "RAILREGIONAL":
                return Trolley;
            case "TRAINHIGHSPEED":
            case "TRAININTERCITY":
            case "TRAINREGIONAL":
                return Train;
            default:
                return Other;
        }
    }

    public int getResourceIcon() {
        return resourceIcon;
    }

    /**
     * true picks the Greek label, false the English one.
     */
    public String getName(boolean greek) {
        return (greek ? greekName : englishName);
    }
}
