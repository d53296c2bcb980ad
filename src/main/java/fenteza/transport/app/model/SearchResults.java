/*
 * Carries one search result: its type, keyword and subtitle, coordinates, item id, line and route
 * codes, and an arbitrary attached object. It can cross Android components as a Parcelable. type
 * is written as its enum ordinal and rebuilt by indexing SearchType.values(), followed by keyword,
 * lat, lng, ItemId and keywordSubTitle in a fixed order.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResults implements Parcelable {

    SearchType type;

    String keyword;

    /**
     * Callers set this untyped payload, and code reading it must cast it to whatever type was
     * stored.
     */
    Object obj;

    int ItemId;

    String keywordSubTitle;
    double lat;
    double lng;
    int Line_Code, Route_Code;

    public int getLine_Code() {
        return Line_Code;
    }

    public void setLine_Code(int line_Code) {
        Line_Code = line_Code;
    }

    public int getRoute_Code() {
        return Route_Code;
    }

    public void setRoute_Code(int route_Code) {
        Route_Code = route_Code;
    }

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int itemId) {
        ItemId = itemId;
    }

    public String getKeywordSubTitle() {
        return keywordSubTitle;
    }

    public void setKeywordSubTitle(String keywordSubTitle) {
        this.keywordSubTitle = keywordSubTitle;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public SearchResults() {

    }

    public SearchType getType() {
        return type;
    }

    public void setType(SearchType type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * type must be set before this runs, since its ordinal is taken. SearchResults(Parcel) reads
     * these six writes back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(keyword);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(ItemId);
        dest.writeString(keywordSubTitle);
    }

    /**
     * Values are parceled by ordinal, so inserting or reordering constants changes which type an
     * already written value maps to.
     */
    public enum SearchType {
        StopName,
        StopStreet,
        Line,
        Address,
        StopCode,
        Recent,
        Location,
        Unknown;

        /**
         * Maps an index to a constant and falls back to Unknown outside the range; with eight
         * constants, 2 gives Line while -1 or 8 give Unknown.
         */
        public static SearchType fromInt(int i) {
            if (i < 0 || i >= SearchType.values().length) {
                return Unknown;
            }

            return SearchType.values()[i];
        }
    }
    public static final Parcelable.Creator<SearchResults> CREATOR = new Parcelable.Creator<SearchResults>() {
        @Override
        public SearchResults createFromParcel(Parcel in) {
            return new SearchResults(in);
        }

        @Override
        public SearchResults[] newArray(int size) {
            return new SearchResults[size];
        }
    };

    private SearchResults(Parcel in) {
        this();
        type = SearchType.values()[in.readInt()];
        keyword = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        ItemId = in.readInt();
        keywordSubTitle = in.readString();
    }

}
