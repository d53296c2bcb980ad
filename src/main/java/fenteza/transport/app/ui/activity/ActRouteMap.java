/*
 * Shows a route passed as a Parcelable "Route" extra. onCreate sets the title from the route's
 * line code and description. When the map is ready, each route stop becomes a numbered marker and
 * a vertex of one polyline, and GoogleMapV2Controller then fits the camera to all stop positions.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;

import com.att.android.tfa.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.ui.activity.base.BaseMapActivity;

import utils.GoogleMapV2Controller;

/**
 * One route ("Route") on a map: its stops in order and the line through them.
 */
public class ActRouteMap extends BaseMapActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read again in onMapReady rather than stored; both reads come from the same
        // intent.
        Routes route = getIntent().getParcelableExtra("Route");
        getActionBar().setTitle(route.getLINE_CODE() + ": " + route.getROUTE_DESCR());
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Routes route = getIntent().getParcelableExtra("Route");
        List<LatLng> points = new ArrayList<>();
        PolylineOptions line = new PolylineOptions().width(6).color(getResources().getColor(R.color.project_color));
        // Vertices follow the list's order, not ROUTSTOP_ORDER, so the list must already be sorted
        // by order for the line to trace the route.
        for (RouteStop routeStop : route.getRoute_Stops()) {
            LatLng position = new LatLng(routeStop.getStop().getSTOP_LAT(), routeStop.getStop().getSTOP_LNG());
            map.addMarker(new MarkerOptions().position(position)
                    .title(routeStop.getROUTSTOP_ORDER() + ". " + routeStop.getStop().getSTOP_DESCR()));
            line.add(position);
            points.add(position);
        }
        map.addPolyline(line);
        // points holds the same positions as the markers, so the camera framing covers every stop.
        new GoogleMapV2Controller(map, getWindowManager().getDefaultDisplay()).panMapTo(points);
    }
}
