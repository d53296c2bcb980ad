/*
 * Puts a list of stops on a map, passed as a Serializable "Stops" extra, with each marker showing
 * the stop's name and street. It adds a marker for the user when both "curLat" and "curLon" are
 * non-zero, then fits the camera to every marker. markerStops maps each stop marker to its Stops
 * object, so the info-window listener can open ActivityStop for that stop. The user's marker has
 * no entry, so tapping its window does nothing.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.att.android.tfa.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fenteza.transport.app.model.Stops;
import fenteza.transport.app.ui.activity.base.BaseMapActivity;

import utils.GoogleMapV2Controller;

/**
 * The given stops ("Stops"), and the user's position ("curLat", "curLon") when known, on a map.
 * A stop's info window opens that stop.
 */
public class ActStopsMap extends BaseMapActivity {

    /**
     * Filled only in onMapReady; the keys are the Marker objects returned by addMarker.
     */
    private final HashMap<Marker, Stops> markerStops = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("Title") != null) {
            getActionBar().setTitle(getIntent().getStringExtra("Title"));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMapReady(GoogleMap map) {
        List<LatLng> points = new ArrayList<>();
        ArrayList<Stops> stops = (ArrayList<Stops>) getIntent().getSerializableExtra("Stops");
        // A missing extra gives null, leaving at most the user's marker on the map.
        if (stops != null) {
            for (Stops stop : stops) {
                LatLng position = new LatLng(stop.getSTOP_LAT(), stop.getSTOP_LNG());
                markerStops.put(map.addMarker(new MarkerOptions().position(position)
                        .title(stop.getSTOP_DESCR()).snippet(stop.getSTOP_STREET())), stop);
                points.add(position);
            }
        }
        double curLat = getIntent().getDoubleExtra("curLat", 0);
        double curLon = getIntent().getDoubleExtra("curLon", 0);
        // 0 is also the default for an absent extra, so a coordinate of exactly 0 counts as
        // unknown; for example, curLat 0 with curLon 23.7 adds no user marker.
        if (curLat != 0 && curLon != 0) {
            LatLng me = new LatLng(curLat, curLon);
            map.addMarker(new MarkerOptions().position(me).title(getString(R.string.at_your_location))
                    .icon(BitmapDescriptorFactory.defaultMarker()));
            points.add(me);
        }
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Stops stop = markerStops.get(marker);
                // The lookup is null for the user's marker, which is never put into markerStops.
                if (stop != null) {
                    startActivity(new Intent(ActStopsMap.this, ActivityStop.class).putExtra("Stop", stop));
                }
            }
        });
        // points holds every marker added above, stop markers first, then the user's marker if
        // any.
        new GoogleMapV2Controller(map, getWindowManager().getDefaultDisplay()).panMapTo(points);
    }
}
