/*
 * Describes a transit line with its codes, descriptions, numeric bounds, flags, master line id and
 * list of routes, and lets Android carry it between components as a Parcelable. writeToParcel
 * flattens every field, including the Routes list and both booleans. The private Parcel
 * constructor, reached through CREATOR, rebuilds an instance by reading the same fields in the
 * same order. The two sequences are coupled: adding, removing or reordering a field in one but not
 * the other shifts every later read.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Lines implements Parcelable {
    private int LINE_ID;
    private int PROJ_CODE;
    private String LINE_CODE;
    private String LINE_DESCR;
    private String LINE_DESCR_ENG;
    private int LINE_START;
    private int LINE_END;
    private int LINE_SIZE;
    /**
     * The favorite and master flags travel in the parcel as ints, 1 for true and 0 for false,
     * written after MASTERLINE_ID.
     */
    private boolean isFavorite;
    private boolean isMaster;
    /**
     * The routes of this line are parceled with writeList and read back with the Routes class
     * loader, so the elements come back as Routes.
     */
    private List<Routes> RouteLines;
    private int MASTERLINE_ID;

    public Lines(int LINE_ID, String LINE_DESCR) {
        this.LINE_ID = LINE_ID;
        this.LINE_DESCR = LINE_DESCR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that Lines(Parcel) mirrors exactly. For example, LINE_DESCR
     * is the second string and LINE_DESCR_ENG the third, so swapping them here alone would swap
     * the two descriptions on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(LINE_ID);
        dest.writeInt(PROJ_CODE);
        dest.writeString(LINE_CODE);
        dest.writeString(LINE_DESCR);
        dest.writeString(LINE_DESCR_ENG);
        dest.writeInt(LINE_START);
        dest.writeInt(LINE_END);
        dest.writeInt(LINE_SIZE);
        dest.writeList(RouteLines);
        dest.writeInt(MASTERLINE_ID);
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(isMaster ? 1 : 0);
    }

    /**
     * Android uses this entry point to rebuild Lines from a parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<Lines> CREATOR = new Creator<Lines>() {
        @Override
        public Lines createFromParcel(Parcel in) {
            return new Lines(in);
        }

        @Override
        public Lines[] newArray(int size) {
            return new Lines[size];
        }
    };

    /**
     * Starts from the empty constructor, then overwrites each field in the order writeToParcel
     * used.
     */
    private Lines(Parcel in) {
        this();
        LINE_ID = in.readInt();
        PROJ_CODE = in.readInt();
        LINE_CODE = in.readString();
        LINE_DESCR = in.readString();
        LINE_DESCR_ENG = in.readString();
        LINE_START = in.readInt();
        LINE_END = in.readInt();
        LINE_SIZE = in.readInt();

        RouteLines = in.readArrayList(Routes.class.getClassLoader());

        MASTERLINE_ID = in.readInt();
        // Any stored int other than 1 reads back as false.
        isFavorite = in.readInt() == 1;
        isMaster = in.readInt() == 1;


    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public int getMASTERLINE_ID() {
        return MASTERLINE_ID;
    }

    public void setMASTERLINE_ID(int MASTERLINE_ID) {
        this.MASTERLINE_ID = MASTERLINE_ID;
    }

    public String getLINE_DESCR_ENG() {
        return LINE_DESCR_ENG;
    }

    public void setLINE_DESCR_ENG(String LINE_DESCR_ENG) {
        this.LINE_DESCR_ENG = LINE_DESCR_ENG;
    }

    public List<Routes> getRouteLines() {
        return RouteLines;
    }

    public void setRouteLines(List<Routes> routes) {
        RouteLines = routes;
    }

    /**
     * Leaves every field at its default: ints are 0, strings and RouteLines are null, and both
     * flags are false.
     */
    public Lines() {

    }

    public Lines(String descr) {
        this.LINE_DESCR = descr;
    }

    public int getLINE_ID() {
        return LINE_ID;
    }

    public void setLINE_ID(int LINE_ID) {
        this.LINE_ID = LINE_ID;
    }

    public int getPROJ_CODE() {
        return PROJ_CODE;
    }

    public void setPROJ_CODE(int PROJ_CODE) {
        this.PROJ_CODE = PROJ_CODE;
    }

    public String getLINE_CODE() {
        return LINE_CODE;
    }

    public void setLINE_CODE(String LINE_CODE) {
        this.LINE_CODE = LINE_CODE;
    }

    public String getLINE_DESCR() {
        return LINE_DESCR;
    }

    public void setLINE_DESCR(String LINE_DESCR) {
        this.LINE_DESCR = LINE_DESCR;
    }

    public int getLINE_START() {
        return LINE_START;
    }

    public void setLINE_START(int LINE_START) {
        this.LINE_START = LINE_START;
    }

    public int getLINE_END() {
        return LINE_END;
    }

    public void setLINE_END(int LINE_END) {
        this.LINE_END = LINE_END;
    }

    public int getLINE_SIZE() {
        return LINE_SIZE;
    }

    public void setLINE_SIZE(int LINE_SIZE) {
        this.LINE_SIZE = LINE_SIZE;
    }

    @Override
    public String toString() {
        return "Lines{" +
                "LINE_ID=" + LINE_ID +
                ", PROJ_CODE=" + PROJ_CODE +
                ", LINE_CODE='" + LINE_CODE + '\'' +
                ", LINE_DESCR='" + LINE_DESCR + '\'' +
                ", LINE_DESCR_ENG='" + LINE_DESCR_ENG + '\'' +
                ", LINE_START=" + LINE_START +
                ", LINE_END=" + LINE_END +
                ", LINE_SIZE=" + LINE_SIZE +
                ", isFavorite=" + isFavorite +
                ", isMaster=" + isMaster +
                ", RouteLines=" + RouteLines +
                ", MASTERLINE_ID=" + MASTERLINE_ID +
                '}';
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
