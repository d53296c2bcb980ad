/*
 * Links a route to one of its stops, recording the stop's place in the route order, its
 * coordinates and, optionally, the full Stops object, and parcels all of these. ActRouteMap builds
 * its marker titles from getROUTSTOP_ORDER and takes coordinates and names from getStop. Write and
 * read orders must match.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stop of a route at its place in the route's order (1 is the first stop).
 */
public class RouteStop implements Parcelable {

    private int ROUTSTOP_ID;
    private int ROUTE_ID;
    private int STOP_ID;
    private int ROUTSTOP_ORDER;
    /**
     * The X/Y coordinates have no getters here; map code reads positions from the nested Stops
     * instead.
     */
    private double ROUTSTOP_X;
    private double ROUTSTOP_Y;
    /**
     * ActRouteMap dereferences this for every route stop it draws, so it must be set on the route
     * stops passed there.
     */
    private Stops stop;

    public RouteStop() {
    }

    public void setROUTSTOP_ID(int ROUTSTOP_ID) {
        this.ROUTSTOP_ID = ROUTSTOP_ID;
    }

    public void setROUTE_ID(int ROUTE_ID) {
        this.ROUTE_ID = ROUTE_ID;
    }

    public int getSTOP_ID() {
        return STOP_ID;
    }

    public void setSTOP_ID(int STOP_ID) {
        this.STOP_ID = STOP_ID;
    }

    public int getROUTSTOP_ORDER() {
        return ROUTSTOP_ORDER;
    }

    public void setROUTSTOP_ORDER(int ROUTSTOP_ORDER) {
        this.ROUTSTOP_ORDER = ROUTSTOP_ORDER;
    }

    /**
     * The stop's latitude.
     */
    public void setROUTSTOP_X(double ROUTSTOP_X) {
        this.ROUTSTOP_X = ROUTSTOP_X;
    }

    /**
     * The stop's longitude.
     */
    public void setROUTSTOP_Y(double ROUTSTOP_Y) {
        this.ROUTSTOP_Y = ROUTSTOP_Y;
    }

    public Stops getStop() {
        return stop;
    }

    public void setStop(Stops stop) {
        this.stop = stop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as four ints, two doubles, then the nested stop; createFromParcel reads in the
        // same order.
        dest.writeInt(ROUTSTOP_ID);
        dest.writeInt(ROUTE_ID);
        dest.writeInt(STOP_ID);
        dest.writeInt(ROUTSTOP_ORDER);
        dest.writeDouble(ROUTSTOP_X);
        dest.writeDouble(ROUTSTOP_Y);
        dest.writeParcelable(stop, flags);
    }

    public static final Parcelable.Creator<RouteStop> CREATOR = new Parcelable.Creator<RouteStop>() {
        @Override
        public RouteStop createFromParcel(Parcel in) {
            RouteStop rs = new RouteStop();
            rs.ROUTSTOP_ID = in.readInt();
            rs.ROUTE_ID = in.readInt();
            rs.STOP_ID = in.readInt();
            rs.ROUTSTOP_ORDER = in.readInt();
            rs.ROUTSTOP_X = in.readDouble();
            rs.ROUTSTOP_Y = in.readDouble();
            // Stops' class loader lets readParcelable locate the Stops CREATOR for the nested
            // object.
            rs.stop = in.readParcelable(Stops.class.getClassLoader());
            return rs;
        }

        @Override
        public RouteStop[] newArray(int size) {
            return new RouteStop[size];
        }
    };
}
