package utils;

import android.graphics.Point;
import android.location.Location;
import android.view.Display;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Moves a map's camera. The display's size stands in for the map's, which may not be laid out
 * yet.
 */
public class GoogleMapV2Controller {

    private final GoogleMap map;
    private final Display display;

    public GoogleMapV2Controller(GoogleMap map, Display display) {
        this.map = map;
        this.display = display;
    }

    public LatLng getLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Shows all the points, or zooms in on a single one.
     */
    public void panMapTo(List<LatLng> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        if (points.size() == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 16));
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        Point size = new Point();
        display.getSize(size);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), size.x, size.y, size.x / 10));
    }
}
