/*
 * Pairs a transit-server itinerary with the request it answers and a flag telling whether segment
 * distances are seconds or metres. initData derives that flag from the request, so it must be
 * called after setRequest; until then isTimeBased returns false. The flag is parcelled with the
 * rest, so a response rebuilt from a parcel keeps it without another initData call.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A transit-server itinerary: the request it answers and its steps.
 */
public class EsavlDirectionsResponse implements Parcelable {

    private EsavlDirectionsRequest request;
    /**
     * Starts as an empty list, so getSegments is non-null unless setSegments is given null.
     */
    private List<EsavlDirectionsResponseSegment> segments = new ArrayList<>();
    private boolean timeBased;

    public EsavlDirectionsResponse() {
    }

    public EsavlDirectionsRequest getRequest() {
        return request;
    }

    public void setRequest(EsavlDirectionsRequest request) {
        this.request = request;
    }

    public List<EsavlDirectionsResponseSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<EsavlDirectionsResponseSegment> segments) {
        this.segments = segments;
    }

    /**
     * Derives from the request how the segments' distances read: a time-based request (method 3)
     * gives seconds, any other metres.
     */
    public void initData() {
        // With method 3 this yields true and the segments read as seconds; with method 2 or a null
        // request it yields false, meaning metres.
        timeBased = request != null && request.getMethod() == 3;
    }

    public boolean isTimeBased() {
        return timeBased;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(request, flags);
        // Each segment is written through its own writeToParcel; createFromParcel rebuilds them in
        // the same order with the segment CREATOR.
        dest.writeTypedList(segments);
        dest.writeInt(timeBased ? 1 : 0);
    }

    public static final Parcelable.Creator<EsavlDirectionsResponse> CREATOR = new Parcelable.Creator<EsavlDirectionsResponse>() {
        @Override
        public EsavlDirectionsResponse createFromParcel(Parcel in) {
            EsavlDirectionsResponse r = new EsavlDirectionsResponse();
            r.request = in.readParcelable(EsavlDirectionsRequest.class.getClassLoader());
            r.segments = in.createTypedArrayList(EsavlDirectionsResponseSegment.CREATOR);
            r.timeBased = in.readInt() == 1;
            return r;
        }

        @Override
        public EsavlDirectionsResponse[] newArray(int size) {
            return new EsavlDirectionsResponse[size];
        }
    };
}
