/*
 * Covers the stop screen under Robolectric: arrivals in order and refreshed, and routes that still
 * load after a pause. Further cases are a route action opening bus locations, the stop favourite,
 * and Street View with directions. openStop fills the database with downloadData() and opens the
 * stop given as the "Stop" parcelable extra. Background results are awaited with waitFor, and
 * AsyncTask work is held in a list where timing matters.
 */
package fenteza.transport.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.att.android.tfa.R;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.adapter.AdapterRoutes;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;

public class ActivityStopTest extends HostTest {

    /**
     * Reads the stop from the downloaded data so the activity gets the stored record with its
     * coordinates.
     */
    private ActivityStop openStop(int stopId) throws Exception {
        downloadData();
        Stops stop = DatabaseManager.getInstance(app).getStop(stopId);
        return Robolectric.buildActivity(ActivityStop.class, new Intent(app, ActivityStop.class).putExtra("Stop", stop)).setup().get();
    }

    private static ListView arrivals(ActivityStop activity) {
        ListView routes = activity.findViewById(R.id.listView_routes);
        // Waits until the route list has rows and its first row carries arrivals, then returns the
        // list.
        waitFor("the arrivals", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0
                && ((AdapterRoutes.RouteInfo) routes.getAdapter().getItem(0)).hasArrivals());
        return routes;
    }

    /**
     * Taps the Street View button; the panorama it shows.
     */
    private static StreetViewPanorama streetView(ActivityStop stop) {
        // Taps the button, waits for the panorama fragment's view to become visible, then fetches
        // the panorama through its async callback.
        stop.findViewById(R.id.more36).performClick();
        StreetViewPanoramaFragment panorama = (StreetViewPanoramaFragment) stop.getFragmentManager().findFragmentById(R.id.streetView);
        waitFor("the panorama", () -> panorama.getView().getVisibility() == View.VISIBLE);
        StreetViewPanorama[] shown = new StreetViewPanorama[1];
        panorama.getStreetViewPanoramaAsync(p -> shown[0] = p);
        waitFor("the panorama", () -> shown[0] != null);
        return shown[0];
    }

    @Test
    public void arrivalsAreListedSoonestFirstAndRefreshed() throws Exception {
        ActivityStop stop = openStop(100);
        ListView routes = arrivals(stop);
        // Syntagma is served by six routes; the one that starts there is left out
        assertEquals(5, routes.getAdapter().getCount());
        // Starting at -1 lets the first route pass. Each route's first arrival time must be no
        // smaller than the previous route's, so the list is ordered soonest first.
        int previous = -1;
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            AdapterRoutes.RouteInfo route = (AdapterRoutes.RouteInfo) routes.getAdapter().getItem(i);
            assertTrue(route.getRouteId() != 2001);
            int first = route.getArrivals().get(0).getBTime2();
            assertTrue(first >= previous);
            previous = first;
        }
        // The adapter is cleared and 30 seconds of main-looper time pass; arrivals() then waits
        // for a refresh to fill the list again.
        routes.setAdapter(null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        arrivals(stop);
    }

    @Test
    public void routesLoadAfterAPauseWhileTheyLoad() throws Exception {
        downloadData();
        List<Runnable> held = new ArrayList<>();
        // Tasks are held from here, so the test decides when the stop and its routes load.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent intent = new Intent(app, ActivityStop.class).putExtra("Stop", DatabaseManager.getInstance(app).getStop(100));
        ActivityController<ActivityStop> controller = Robolectric.buildActivity(ActivityStop.class, intent).setup();
        // the stop loads, then the screen pauses while its routes load
        held.remove(0).run();
        // Idling the main looper delivers the stop result, which queues the routes load. The
        // screen then pauses and resumes while that task is still held. After that the executor is
        // restored and the held tasks run, and the arrivals must still show.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        ShadowPausedAsyncTask.overrideExecutor(null);
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        arrivals(controller.get());
    }

    @Test
    public void routeActionOpensTheBusLocationsOfThatRoute() throws Exception {
        ActivityStop stop = openStop(113);
        ListView routes = arrivals(stop);
        AdapterRoutes.RouteInfo first = (AdapterRoutes.RouteInfo) routes.getAdapter().getItem(0);
        // Tapping a route opens a bottom sheet with two actions; the first must start the route
        // screen for bus locations.
        routes.performItemClick(null, 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> actions = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        assertEquals(2, actions.getAdapter().getCount());
        actions.performItemClick(null, 0, actions.getAdapter().getItemId(0));
        waitFor("the route screen", () -> shadowOf(stop).peekNextStartedActivity() != null);
        Intent busLocations = shadowOf(stop).getNextStartedActivity();
        assertEquals("showBusLocations", busLocations.getStringExtra("actionToTake"));
        // The intent carries the tapped route's line and the first arriving vehicle.
        assertEquals(first.getLineId(), ((Lines) busLocations.getExtras().get("showSpecificLine")).getLINE_ID());
        assertEquals(first.getArrivals().get(0).getVEH_CODE(), ((Arrivals) busLocations.getExtras().get("ArrivingBus")).getVEH_CODE());
    }

    @Test
    public void stopFavouriteIsListedWithItsArrivals() throws Exception {
        ActivityStop stop = openStop(101);
        // Starring stop 101 stores it as a favourite.
        stop.onOptionsItemSelected(new RoboMenuItem(R.id.add_fav));
        assertTrue(DatabaseManager.getInstance(app).getStop(101).isFavorite());

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.listView_stops);
        // The favourites list must show Omonia as its only row with arrivals filled in. The
        // location button starts ActStopsMap, and that start is recorded on the application. The
        // arrivals stay in place, and the textView is gone while the list has a row.
        waitFor("the favourite with its arrivals", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.arrivals_container)).getChildCount() > 0);
        assertEquals("Omonia", ((Stops) list.getAdapter().getItem(0)).getSTOP_DESCR());
        list.getAdapter().getView(0, null, list).findViewById(R.id.show_loc).performClick();
        assertEquals(ActStopsMap.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.arrivals_container)).getChildCount() > 0);
        assertEquals(View.GONE, favorites.findViewById(R.id.textView).getVisibility());

        // Selecting add_fav again removes the favourite, leaving none.
        stop.onOptionsItemSelected(new RoboMenuItem(R.id.add_fav));
        assertTrue(DatabaseManager.getInstance(app).getFavoritesStops().isEmpty());

        // routes without arrivals keep their order when the arrivals are sorted
        List<Routes> routes = DatabaseManager.getInstance(app).getRoutes(101);
        // Every route gets an empty arrivals list. Collections.sort is stable, so an unchanged
        // order shows that routes without arrivals compare as equal.
        for (Routes route : routes) {
            route.setRoute_Arrivals(new ArrayList<>());
        }
        List<Routes> sorted = new ArrayList<>(routes);
        Collections.sort(sorted);
        assertEquals(routes, sorted);
    }

    @Test
    public void streetViewShowsTheStopAndDirectionsLeadToIt() throws Exception {
        ActivityStop stop = openStop(108);
        StreetViewPanorama shown = streetView(stop);
        // The panorama is placed at stop 108's stored coordinates.
        assertEquals(37.9420, shown.getPosition().latitude, 1e-9);
        assertEquals(23.6465, shown.getPosition().longitude, 1e-9);

        // The directions button opens home at fragment 4 with stop 108 as the "stop" extra.
        stop.findViewById(R.id.more35).performClick();
        Intent toStop = shadowOf(stop).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), toStop.getComponent().getClassName());
        assertEquals(4, toStop.getIntExtra("startAtFragment", 0));
        assertEquals(108, ((Stops) toStop.getParcelableExtra("stop")).getSTOP_ID());

        // a stop that the data no longer holds keeps its place
        Stops missing = DatabaseManager.getInstance(app).getStop(108);
        missing.setSTOP_ID(999);
        ActivityStop missingStop = Robolectric.buildActivity(ActivityStop.class, new Intent(app, ActivityStop.class).putExtra("Stop", missing)).setup().get();
        waitFor("the routes", () -> ((ListView) missingStop.findViewById(R.id.listView_routes)).getAdapter() != null);
        assertEquals(37.9420, streetView(missingStop).getPosition().latitude, 1e-9);
    }
}
