/*
 * Represents a master line with an id, code, description, complex marker and favorite flag, and
 * can be passed between Android components as a Parcelable. writeToParcel writes ID, Code,
 * Description and Complex, and the private Parcel constructor reads them back in that same order.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MasterLine implements Parcelable {


    private boolean isFavorite;

    private String Code;
    private int ID;
    private String Description;
    /**
     * isComplex reads this integer marker; only the value 1 counts as complex.
     */
    private int Complex;

    public MasterLine() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is ID, Code, Description, Complex, and the Parcel constructor must read in
     * exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(Code);
        dest.writeString(Description);
        dest.writeInt(Complex);
    }

    public static final Parcelable.Creator<MasterLine> CREATOR = new Parcelable.Creator<MasterLine>() {
        @Override
        public MasterLine createFromParcel(Parcel in) {
            return new MasterLine(in);
        }

        @Override
        public MasterLine[] newArray(int size) {
            return new MasterLine[size];
        }
    };

    private MasterLine(Parcel in) {
        this();
        ID = in.readInt();
        Code = in.readString();
        Description = in.readString();
        Complex = in.readInt();
    }

    /**
     * True only when Complex equals 1; for example, 0 and 2 both give false.
     */
    public boolean isComplex() {
        return getComplex() == 1;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getComplex() {
        return Complex;
    }

    public void setComplex(int complex) {
        Complex = complex;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
