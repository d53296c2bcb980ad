/*
 * Holds the parameters of a transit-server itinerary request and carries them between Android
 * components as a Parcelable. writeToParcel writes the eight fields in one fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. The two must change together,
 * because a field added to one and not the other shifts every later read. isDepartureTime and
 * routing_time have setters but no getters here, so their values can only be read back by
 * unparcelling.
 */
package fenteza.transport.app.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parameters of an itinerary request to the transit server. method 3 optimises time and 2
 * distance; maxwalk is in metres.
 */
public class EsavlDirectionsRequest implements Parcelable {

    /**
     * Both endpoints are nested Parcelables; a null Location is written as null and read back as
     * null.
     */
    private Location start;
    private Location end;
    private int maxwalk;
    private int method;
    private int ptype;
    /**
     * Kept as an int rather than a boolean, so the parcel carries whatever value the caller set,
     * not just 0 or 1.
     */
    private int isDepartureTime;
    private long routing_time;
    private String locale;

    public EsavlDirectionsRequest() {
    }

    public Location getStart() {
        return start;
    }

    public void setStart(Location start) {
        this.start = start;
    }

    public Location getEnd() {
        return end;
    }

    public void setEnd(Location end) {
        this.end = end;
    }

    public int getMaxwalk() {
        return maxwalk;
    }

    public void setMaxwalk(int maxwalk) {
        this.maxwalk = maxwalk;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public void setIsDepartureTime(int isDepartureTime) {
        this.isDepartureTime = isDepartureTime;
    }

    public void setRouting_time(long routing_time) {
        this.routing_time = routing_time;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is start, end, four ints, one long, then the locale; createFromParcel must read in
        // exactly this sequence.
        dest.writeParcelable(start, flags);
        dest.writeParcelable(end, flags);
        dest.writeInt(maxwalk);
        dest.writeInt(method);
        dest.writeInt(ptype);
        dest.writeInt(isDepartureTime);
        dest.writeLong(routing_time);
        dest.writeString(locale);
    }

    public static final Parcelable.Creator<EsavlDirectionsRequest> CREATOR = new Parcelable.Creator<EsavlDirectionsRequest>() {
        @Override
        public EsavlDirectionsRequest createFromParcel(Parcel in) {
            EsavlDirectionsRequest r = new EsavlDirectionsRequest();
            // Location's class loader lets readParcelable find Location's CREATOR; fields are
            // assigned directly, bypassing the setters.
            r.start = in.readParcelable(Location.class.getClassLoader());
            r.end = in.readParcelable(Location.class.getClassLoader());
            r.maxwalk = in.readInt();
            r.method = in.readInt();
            r.ptype = in.readInt();
            r.isDepartureTime = in.readInt();
            r.routing_time = in.readLong();
            r.locale = in.readString();
            return r;
        }

        @Override
        public EsavlDirectionsRequest[] newArray(int size) {
            return new EsavlDirectionsRequest[size];
        }
    };
}
