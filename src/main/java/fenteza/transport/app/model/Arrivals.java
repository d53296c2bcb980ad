/*
 * Holds one vehicle arrival and passes it between components as a Parcel of two ints.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vehicle coming to a stop: its code and the minutes until it arrives.
 */
public class Arrivals implements Parcelable {

    private int VEH_CODE;
    private int BTime2;

    public Arrivals(int VEH_CODE, int BTime2) {
        this.VEH_CODE = VEH_CODE;
        this.BTime2 = BTime2;
    }

    public int getVEH_CODE() {
        return VEH_CODE;
    }

    /**
     * Minutes until the vehicle arrives.
     */
    public int getBTime2() {
        return BTime2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(VEH_CODE);
        dest.writeInt(BTime2);
    }

    public static final Parcelable.Creator<Arrivals> CREATOR = new Parcelable.Creator<Arrivals>() {
        @Override
        public Arrivals createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes VEH_CODE. This
            // matches writeToParcel's order, and reordering either side swaps the two values.
            return new Arrivals(in.readInt(), in.readInt());
        }

        @Override
        public Arrivals[] newArray(int size) {
            return new Arrivals[size];
        }
    };
}
