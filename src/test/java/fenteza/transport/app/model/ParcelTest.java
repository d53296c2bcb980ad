/*
 * Round-trips intents through a Parcel, as the system does between screens, and checks that nested
 * model objects come back with their fields. The first test nests a stop inside a route stop,
 * inside a route, inside another stop, and adds an arrival. The second sends an itinerary response
 * with its request and a walking segment.
 */
package fenteza.transport.app.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * What the screens hand each other in intents arrives whole after the trip through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Writes the whole intent, reads it back as a new object and returns the copy.
     */
    private static Intent throughParcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise reading would begin at the end of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the test's class loader, getParcelableExtra could not find the app's model
        // classes while unparcelling.
        copy.setExtrasClassLoader(ParcelTest.class.getClassLoader());
        return copy;
    }

    @Test
    public void stopWithItsRoutesStopsAndArrivals() {
        // Only some fields are set, so the assertions show the set values surviving next to
        // default ones.
        Stops stop = new Stops();
        stop.setSTOP_ID(101);
        stop.setSTOP_DESCR("Omonia");
        stop.setSTOP_LAT(37.9841);
        stop.setFavorite(true);
        Routes route = new Routes();
        route.setROUTE_ID(2001);
        RouteStop routeStop = new RouteStop();
        routeStop.setStop(stop);
        routeStop.setROUTSTOP_ORDER(2);
        route.setRoute_Stops(new ArrayList<>(Collections.singletonList(routeStop)));
        // The assertions show that 415 comes back as VEH_CODE and 7 as BTime2.
        route.getRoute_Arrivals().add(new Arrivals(415, 7));
        Stops withRoutes = new Stops();
        withRoutes.setSTOP_ID(101);
        withRoutes.setArrivingRoutes(new ArrayList<>(Collections.singletonList(route)));

        // The same kind of Arrivals is sent both nested and as a top-level extra.
        Intent copy = throughParcel(new Intent().putExtra("Stop", withRoutes).putExtra("ArrivingBus", new Arrivals(415, 7)));
        Routes routeCopy = ((Stops) copy.getParcelableExtra("Stop")).getArrivingRoutes().get(0);
        assertEquals(2001, routeCopy.getROUTE_ID());
        assertEquals(7, routeCopy.getRoute_Arrivals().get(0).getBTime2());
        assertEquals("Omonia", routeCopy.getRoute_Stops().get(0).getStop().getSTOP_DESCR());
        // The favourite flag must survive three levels down.
        assertEquals(true, routeCopy.getRoute_Stops().get(0).getStop().isFavorite());
        assertEquals(415, ((Arrivals) copy.getParcelableExtra("ArrivingBus")).getVEH_CODE());
    }

    @Test
    public void transitServerItinerary() {
        EsavlDirectionsRequest request = new EsavlDirectionsRequest();
        request.setMethod(3);
        Location start = new Location("p1");
        start.setLatitude(37.98);
        request.setStart(start);
        EsavlDirectionsResponseSegment walk = new EsavlDirectionsResponseSegment();
        walk.setConn_type(2);
        walk.setStepguide("Walk to the stop Omonia");
        EsavlDirectionsResponse response = new EsavlDirectionsResponse();
        response.setRequest(request);
        response.setSegments(new ArrayList<>(Collections.singletonList(walk)));
        // initData runs before the trip, and the copy is then expected to report time-based.
        response.initData();

        EsavlDirectionsResponse copy = throughParcel(new Intent().putExtra("resultAsJson", response)).getParcelableExtra("resultAsJson");
        assertEquals(true, copy.isTimeBased());
        // A delta of 0 requires the latitude to come back exactly.
        assertEquals(37.98, copy.getRequest().getStart().getLatitude(), 0);
        assertEquals("Walk to the stop Omonia", copy.getSegments().get(0).getStepguide());
    }
}
