/*
 * Stores one itinerary step and moves it through a Parcel: its mode, length, instruction text,
 * stop and route codes, wait, and end points. Callers fill it through setters. stopcode1,
 * stopcode2, route_code, stepfrom and stepto have no getters here, so once set they are only
 * carried along in the parcel. writeToParcel and createFromParcel must keep the same field order.
 */
package fenteza.transport.app.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a transit-server itinerary: conn_type 1 rides a bus, 2 walks. distance and
 * sumdistance are seconds for a time-based request and metres for a distance-based one.
 */
public class EsavlDirectionsResponseSegment implements Parcelable {

    private int conn_type;
    /**
     * The unit is not stored on the segment itself; read EsavlDirectionsResponse.isTimeBased on
     * the owning response to know whether this is seconds or metres.
     */
    private int distance;
    private int sumdistance;
    /**
     * May be null; writeString and readString carry null through unchanged.
     */
    private String stepguide;
    private int stopcode1;
    private int stopcode2;
    private int route_code;
    private int wait;
    /**
     * Both end points are nested Location parcelables and may be null.
     */
    private Location stepfrom;
    private Location stepto;

    public EsavlDirectionsResponseSegment() {
    }

    public int getConn_type() {
        return conn_type;
    }

    public void setConn_type(int conn_type) {
        this.conn_type = conn_type;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getSumdistance() {
        return sumdistance;
    }

    public void setSumdistance(int sumdistance) {
        this.sumdistance = sumdistance;
    }

    public String getStepguide() {
        return stepguide;
    }

    public void setStepguide(String stepguide) {
        this.stepguide = stepguide;
    }

    public void setStopcode1(int stopcode1) {
        this.stopcode1 = stopcode1;
    }

    public void setStopcode2(int stopcode2) {
        this.stopcode2 = stopcode2;
    }

    public void setRoute_code(int route_code) {
        this.route_code = route_code;
    }

    /**
     * Seconds to wait for the bus.
     */
    public int getWait() {
        return wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public void setStepfrom(Location stepfrom) {
        this.stepfrom = stepfrom;
    }

    public void setStepto(Location stepto) {
        this.stepto = stepto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is conn_type, distance, sumdistance, stepguide, the three codes, wait,
        // then the two Locations; createFromParcel mirrors it.
        dest.writeInt(conn_type);
        dest.writeInt(distance);
        dest.writeInt(sumdistance);
        dest.writeString(stepguide);
        dest.writeInt(stopcode1);
        dest.writeInt(stopcode2);
        dest.writeInt(route_code);
        dest.writeInt(wait);
        dest.writeParcelable(stepfrom, flags);
        dest.writeParcelable(stepto, flags);
    }

    public static final Parcelable.Creator<EsavlDirectionsResponseSegment> CREATOR = new Parcelable.Creator<EsavlDirectionsResponseSegment>() {
        @Override
        public EsavlDirectionsResponseSegment createFromParcel(Parcel in) {
            EsavlDirectionsResponseSegment s = new EsavlDirectionsResponseSegment();
            // Reads follow writeToParcel one for one; the trailing Locations need Location's class
            // loader to be rebuilt.
            s.conn_type = in.readInt();
            s.distance = in.readInt();
            s.sumdistance = in.readInt();
            s.stepguide = in.readString();
            s.stopcode1 = in.readInt();
            s.stopcode2 = in.readInt();
            s.route_code = in.readInt();
            s.wait = in.readInt();
            s.stepfrom = in.readParcelable(Location.class.getClassLoader());
            s.stepto = in.readParcelable(Location.class.getClassLoader());
            return s;
        }

        @Override
        public EsavlDirectionsResponseSegment[] newArray(int size) {
            return new EsavlDirectionsResponseSegment[size];
        }
    };
}
