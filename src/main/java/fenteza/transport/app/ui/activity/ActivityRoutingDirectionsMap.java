/*
 * Draws one itinerary on the map, decoded from the intent's JSON. The index "item" picks the route
 * and defaults to 0. Each segment becomes a polyline and, when it has a start point, a marker. The
 * camera then frames either one segment or the whole route.
 */
package fenteza.transport.app.ui.activity;

import com.att.android.tfa.R;
import com.directions.route.Route;
import com.directions.route.Segment;
import com.directions.route.TransportMode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import fenteza.transport.app.ui.activity.base.BaseMapActivity;

import utils.GoogleMapV2Controller;

/**
 * One itinerary ("routesAsJson", "item") on a map: each segment's line, walks and rides in their
 * own colours, and a marker where each begins. The camera shows the segment "currentSegments"
 * when given, else the whole itinerary.
 */
public class ActivityRoutingDirectionsMap extends BaseMapActivity {

    @Override
    public void onMapReady(GoogleMap map) {
        List<Route> routes = new Gson().fromJson(getIntent().getStringExtra("routesAsJson"), new TypeToken<List<Route>>() {
        }.getType());
        // The index must be within the list decoded from "routesAsJson". Otherwise get throws.
        Route route = routes.get(getIntent().getIntExtra("item", 0));
        getActionBar().setTitle(getString(R.string.dir_to) + " " + route.getEnd_address());
        for (Segment segment : route.getSegments()) {
            boolean walking = segment.getTransportMode() == TransportMode.Walking;
            map.addPolyline(new PolylineOptions().addAll(segment.getPoints()).width(6)
                    .color(walking ? 0xff7cb342 : getResources().getColor(R.color.project_color)));
            if (segment.getPoint() != null) {
                map.addMarker(new MarkerOptions().position(segment.getPoint()).title(segment.getInstruction()));
            }
        }
        // A value of -1, the default, means no segment was chosen, so the whole route's points are
        // framed. GoogleMapV2Controller.panMapTo zooms to a single point, or does nothing when the
        // list is empty.
        int current = getIntent().getIntExtra("currentSegments", -1);
        new GoogleMapV2Controller(map, getWindowManager().getDefaultDisplay()).panMapTo(
                current >= 0 ? route.getSegments().get(current).getPoints() : route.getPoints());
    }
}
