/*
 * Models one route of a line: identifiers, codes, descriptions, distances, numeric flags, and
 * lists of details, stops, arrivals and upcoming departures. It travels between Android components
 * as a Parcelable, so writeToParcel and the private Parcel constructor must keep the same field
 * order. Routes can be sorted through compareTo, which looks only at the first entry of
 * Route_Arrivals. The no-argument constructor prepares empty arrival and stop lists, but the other
 * public constructor does not, so routes built that way need an arrival list set before they are
 * sorted.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Routes implements Parcelable, Comparable {

    private int ROUTE_ID;
    private int LINE_ID;
    private String LINE_CODE;

    private String ROUTE_CODE;
    private String ROUTE_DESCR;
    private double ROUTE_DISTANCE;
    private int ROUTE_TYPE;
    private int ROUTE_ACTIVE;
    private int ROUTE_TELEMATIC;
    private int ROUTE_DEPARTURE;
    private int ROUTE_DEPARTURE_ENG;
    private double ROUTE_KILOMETERS;
    /**
     * The detail list is assigned only by setRoute_Detail or the Parcel constructor, so it is null
     * on a freshly built route until set.
     */
    private List<RouteDetail> Route_Detail;
    private List<RouteStop> Route_Stops;
    /**
     * The first element of this arrival list drives compareTo, and the list must be non-null on
     * both routes being compared.
     */
    private List<Arrivals> Route_Arrivals;
    /**
     * Upcoming departures are kept only in memory: they are not written to the parcel, and the
     * Parcel constructor sets them to null.
     */
    private List<Schedules> NEXT_DEPARTURES;
    private String LINE_DESCR;
    private int MASTERLINE_ID;

    /**
     * Gives a default route empty arrival and stop lists so that compareTo and callers can call
     * isEmpty on them; Route_Detail and NEXT_DEPARTURES remain null.
     */
    public Routes() {
        Route_Arrivals = new ArrayList<>();
        Route_Stops = new ArrayList<>();
        Route_Arrivals = new ArrayList<>();
        new ArrayList<>();


    }

    public int getMASTERLINE_ID() {
        return MASTERLINE_ID;
    }

    public void setMASTERLINE_ID(int MASTERLINE_ID) {
        this.MASTERLINE_ID = MASTERLINE_ID;
    }

    public List<Schedules> getNEXT_DEPARTURES() {
        return NEXT_DEPARTURES;
    }

    public void setNEXT_DEPARTURES(List<Schedules> NEXT_DEPARTURES) {
        this.NEXT_DEPARTURES = NEXT_DEPARTURES;
    }

    public String getLINE_DESCR() {
        return LINE_DESCR;
    }

    public void setLINE_DESCR(String LINE_DESCR) {
        this.LINE_DESCR = LINE_DESCR;
    }

    /**
     * Sets only the id and description and does not call the no-argument constructor, so every
     * list field starts null.
     */
    public Routes(int ROUTE_ID, String ROUTE_DESCR) {
        this.ROUTE_ID = ROUTE_ID;
        this.ROUTE_DESCR = ROUTE_DESCR;
    }

    public String getLINE_CODE() {
        return LINE_CODE;
    }

    public void setLINE_CODE(String LINE_CODE) {
        this.LINE_CODE = LINE_CODE;
    }

    public List<Arrivals> getRoute_Arrivals() {
        return Route_Arrivals;
    }

    public void setRoute_Arrivals(List<Arrivals> arrivals) {
        Route_Arrivals = arrivals;
    }

    public List<RouteStop> getRoute_Stops() {
        return Route_Stops;
    }

    public void setRoute_Stops(List<RouteStop> stops) {
        Route_Stops = stops;
    }

    public List<RouteDetail> getRoute_Detail() {
        return Route_Detail;
    }

    public void setRoute_Detail(List<RouteDetail> detail) {
        Route_Detail = detail;
    }

    public int getROUTE_ID() {
        return ROUTE_ID;
    }

    public void setROUTE_ID(int ROUTE_ID) {
        this.ROUTE_ID = ROUTE_ID;
    }

    public int getLINE_ID() {
        return LINE_ID;
    }

    public void setLINE_ID(int LINE_ID) {
        this.LINE_ID = LINE_ID;
    }

    public String getROUTE_CODE() {
        return ROUTE_CODE;
    }

    public void setROUTE_CODE(String ROUTE_CODE) {
        this.ROUTE_CODE = ROUTE_CODE;
    }

    public String getROUTE_DESCR() {
        return ROUTE_DESCR;
    }

    public void setROUTE_DESCR(String ROUTE_DESCR) {
        this.ROUTE_DESCR = ROUTE_DESCR;
    }

    public double getROUTE_DISTANCE() {
        return ROUTE_DISTANCE;
    }

    public void setROUTE_DISTANCE(double ROUTE_DISTANCE) {
        this.ROUTE_DISTANCE = ROUTE_DISTANCE;
    }

    public int getROUTE_TYPE() {
        return ROUTE_TYPE;
    }

    public void setROUTE_TYPE(int ROUTE_TYPE) {
        this.ROUTE_TYPE = ROUTE_TYPE;
    }

    public int getROUTE_ACTIVE() {
        return ROUTE_ACTIVE;
    }

    public void setROUTE_ACTIVE(int ROUTE_ACTIVE) {
        this.ROUTE_ACTIVE = ROUTE_ACTIVE;
    }

    public int getROUTE_TELEMATIC() {
        return ROUTE_TELEMATIC;
    }

    public void setROUTE_TELEMATIC(int ROUTE_TELEMATIC) {
        this.ROUTE_TELEMATIC = ROUTE_TELEMATIC;
    }

    public int getROUTE_DEPARTURE() {
        return ROUTE_DEPARTURE;
    }

    public void setROUTE_DEPARTURE(int ROUTE_DEPARTURE) {
        this.ROUTE_DEPARTURE = ROUTE_DEPARTURE;
    }

    public int getROUTE_DEPARTURE_ENG() {
        return ROUTE_DEPARTURE_ENG;
    }

    public void setROUTE_DEPARTURE_ENG(int ROUTE_DEPARTURE_ENG) {
        this.ROUTE_DEPARTURE_ENG = ROUTE_DEPARTURE_ENG;
    }

    public double getROUTE_KILOMETERS() {
        return ROUTE_KILOMETERS;
    }

    public void setROUTE_KILOMETERS(double ROUTE_KILOMETERS) {
        this.ROUTE_KILOMETERS = ROUTE_KILOMETERS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that Routes(Parcel) mirrors: ints and doubles first, then the
     * three lists, then LINE_DESCR, with MASTERLINE_ID last. ROUTE_CODE comes before LINE_CODE, so
     * reversing them on one side only would swap the two codes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ROUTE_ID);
        dest.writeInt(LINE_ID);
        dest.writeString(ROUTE_CODE);
        dest.writeString(LINE_CODE);
        dest.writeString(ROUTE_DESCR);
        dest.writeDouble(ROUTE_DISTANCE);
        dest.writeInt(ROUTE_TYPE);
        dest.writeInt(ROUTE_ACTIVE);
        dest.writeInt(ROUTE_TELEMATIC);
        dest.writeInt(ROUTE_DEPARTURE);
        dest.writeInt(ROUTE_DEPARTURE_ENG);
        dest.writeDouble(ROUTE_KILOMETERS);
        dest.writeList(Route_Detail);
        dest.writeList(Route_Stops);
        dest.writeList(Route_Arrivals);
        dest.writeString(LINE_DESCR);
        dest.writeInt(MASTERLINE_ID);
    }

    public static final Parcelable.Creator<Routes> CREATOR = new Parcelable.Creator<Routes>() {
        @Override
        public Routes createFromParcel(Parcel in) {
            return new Routes(in);
        }

        @Override
        public Routes[] newArray(int size) {
            return new Routes[size];
        }
    };

    /**
     * Runs the no-argument constructor first, then replaces its empty lists with the ones read
     * from the parcel.
     */
    private Routes(Parcel in) {
        this();
        ROUTE_ID = in.readInt();
        LINE_ID = in.readInt();
        ROUTE_CODE = in.readString();
        LINE_CODE = in.readString();
        ROUTE_DESCR = in.readString();
        ROUTE_DISTANCE = in.readDouble();
        ROUTE_TYPE = in.readInt();
        ROUTE_ACTIVE = in.readInt();
        ROUTE_TELEMATIC = in.readInt();
        ROUTE_DEPARTURE = in.readInt();
        ROUTE_DEPARTURE_ENG = in.readInt();
        ROUTE_KILOMETERS = in.readDouble();

        // Each list is read with the class loader of its own element type, so the nested items
        // come back as RouteDetail, RouteStop and Arrivals.
        Route_Detail = in.readArrayList(RouteDetail.class.getClassLoader());
        Route_Stops = in.readArrayList(RouteStop.class.getClassLoader());
        Route_Arrivals = in.readArrayList(Arrivals.class.getClassLoader());
        LINE_DESCR = in.readString();

        NEXT_DEPARTURES = null;
        // MASTERLINE_ID is read last because it is written last, after LINE_DESCR.
        MASTERLINE_ID = in.readInt();

    }

    /**
     * Only the first arrival of each route is compared, and a larger BTime2 sorts earlier. For
     * example, with this = 5 and another = 3 the result is -1, so this route comes first. A route
     * with no arrivals sorts after one that has them, and two routes without arrivals are equal.
     * Both routes must have a non-null Route_Arrivals.
     */
    @Override
    public int compareTo(Object another) {
        // The raw Comparable signature accepts any Object, so passing something other than Routes
        // fails this cast with a ClassCastException.
        Routes route1 = (Routes) another;
        if (!route1.getRoute_Arrivals().isEmpty()) {
            if (this.Route_Arrivals.isEmpty())
                return 1;
            else {
                if (route1.getRoute_Arrivals().get(0).getBTime2() == this.Route_Arrivals.get(0).getBTime2())
                    return 0;
                else if (route1.getRoute_Arrivals().get(0).getBTime2() < this.Route_Arrivals.get(0).getBTime2())
                    return -1;
                else
                    return 1;
            }


        } else return this.Route_Arrivals.isEmpty() ? 0 : -1;
    }
}
