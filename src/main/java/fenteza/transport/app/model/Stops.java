/*
 * Holds a stop record together with its distance from the user, a display order, a favourite flag,
 * and the routes and lines that serve it, and parcels all of it. compareTo orders stops by
 * distance, so sorting a list of them puts the nearest first. The public constructor starts both
 * lists empty. The private Parcel constructor used by CREATOR fills every field, including both
 * lists, from the parcel instead. Write and read orders must match field for field.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop as read from the Stops table. Stops sort by their distance from the user, nearest first.
 */
public class Stops implements Parcelable, Comparable<Stops> {

    private int STOP_ID;
    private int STOPTYP_CODE;
    private String STOP_CODE;
    private String STOP_DESCR;
    private String STOP_STREET;
    private double STOP_LNG;
    private double STOP_LAT;
    private double heading;
    /**
     * Parcelled as 1 or 0 and restored by comparing with 1.
     */
    private boolean favorite;
    private String arriving_routes_terminals;
    /**
     * Defaults to 0f until setDistance runs, so stops never given a distance sort ahead of all
     * others.
     */
    private float distance;
    /**
     * Has a setter but no getter here; it is only carried along in the parcel.
     */
    private int order;
    private List<Routes> arrivingRoutes;
    /**
     * A raw List; per setLines it may hold Lines or Routes objects, and it is written with
     * writeList.
     */
    private List lines;

    /**
     * arrivingRoutes and lines start as empty lists.
     */
    public Stops() {
        arrivingRoutes = new ArrayList<>();
        lines = new ArrayList<>();
    }

    public int getSTOP_ID() {
        return STOP_ID;
    }

    public void setSTOP_ID(int STOP_ID) {
        this.STOP_ID = STOP_ID;
    }

    public void setSTOPTYP_CODE(int STOPTYP_CODE) {
        this.STOPTYP_CODE = STOPTYP_CODE;
    }

    public String getSTOP_CODE() {
        return STOP_CODE;
    }

    public void setSTOP_CODE(String STOP_CODE) {
        this.STOP_CODE = STOP_CODE;
    }

    public String getSTOP_DESCR() {
        return STOP_DESCR;
    }

    public void setSTOP_DESCR(String STOP_DESCR) {
        this.STOP_DESCR = STOP_DESCR;
    }

    public String getSTOP_STREET() {
        return STOP_STREET;
    }

    public void setSTOP_STREET(String STOP_STREET) {
        this.STOP_STREET = STOP_STREET;
    }

    public double getSTOP_LNG() {
        return STOP_LNG;
    }

    public void setSTOP_LNG(double STOP_LNG) {
        this.STOP_LNG = STOP_LNG;
    }

    public double getSTOP_LAT() {
        return STOP_LAT;
    }

    public void setSTOP_LAT(double STOP_LAT) {
        this.STOP_LAT = STOP_LAT;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getArriving_routes_terminals() {
        return arriving_routes_terminals;
    }

    public void setArriving_routes_terminals(String arriving_routes_terminals) {
        this.arriving_routes_terminals = arriving_routes_terminals;
    }

    /**
     * Distance from the user in km.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<Routes> getArrivingRoutes() {
        return arrivingRoutes;
    }

    public void setArrivingRoutes(List<Routes> arrivingRoutes) {
        this.arrivingRoutes = arrivingRoutes;
    }

    /**
     * Callers pass lists of Lines or of Routes.
     */
    public void setLines(List lines) {
        this.lines = lines;
    }

    @Override
    public int compareTo(Stops another) {
        // Example: distances of 0.4 km and 1.2 km give a negative result, so the 0.4 km stop sorts
        // first; equal distances give 0, and Float.compare places NaN after every number.
        return Float.compare(distance, another.distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(STOP_ID);
        dest.writeInt(STOPTYP_CODE);
        dest.writeString(STOP_CODE);
        dest.writeString(STOP_DESCR);
        dest.writeString(STOP_STREET);
        dest.writeDouble(STOP_LNG);
        dest.writeDouble(STOP_LAT);
        dest.writeDouble(heading);
        // A boolean has no direct write here, so it goes out as an int 1 or 0.
        dest.writeInt(favorite ? 1 : 0);
        dest.writeString(arriving_routes_terminals);
        dest.writeFloat(distance);
        dest.writeInt(order);
        // writeList writes each element through Parcel.writeValue, so every element must be a type
        // Parcel can write, such as a Parcelable, or the write fails.
        dest.writeList(arrivingRoutes);
        dest.writeList(lines);
    }

    public static final Parcelable.Creator<Stops> CREATOR = new Parcelable.Creator<Stops>() {
        @Override
        public Stops createFromParcel(Parcel in) {
            return new Stops(in);
        }

        @Override
        public Stops[] newArray(int size) {
            return new Stops[size];
        }
    };

    /**
     * Unlike the public constructor, this one does not create empty lists; both lists come from
     * the parcel.
     */
    private Stops(Parcel in) {
        STOP_ID = in.readInt();
        STOPTYP_CODE = in.readInt();
        STOP_CODE = in.readString();
        STOP_DESCR = in.readString();
        STOP_STREET = in.readString();
        STOP_LNG = in.readDouble();
        STOP_LAT = in.readDouble();
        heading = in.readDouble();
        favorite = in.readInt() == 1;
        arriving_routes_terminals = in.readString();
        distance = in.readFloat();
        order = in.readInt();
        // readArrayList returns a new ArrayList, or null if a null list was written, so after
        // unparcelling these lists can be null.
        arrivingRoutes = in.readArrayList(Routes.class.getClassLoader());
        lines = in.readArrayList(Lines.class.getClassLoader());
    }
}
