/*
 * Exercises the trip planner page of the home activity from input to results. It covers filling
 * the arrival from a stop passed in the starting intent, picking a departure from search
 * suggestions, handing the trip to an external maps app, in-app routing through the suggestions,
 * steps and map screens, recent searches, and routing with the API set to EsAvl. Two helpers build
 * the shared setup in order: plannerToPiraeus downloads data and opens the planner for stop 108,
 * and plannerFromOmoniaToPiraeus adds a departure on top of it. Routing is triggered by calling
 * initRouting on the fragment, and each result screen is built from the intent the screen before
 * it recorded.
 */
package fenteza.transport.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.att.android.tfa.R;
import com.directions.route.Route;
import com.directions.route.RoutingApi;
import com.directions.route.TransportMode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.ShadowHostGeocoder;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActivityEsavlRoutingDirections;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRoutingDirections;
import fenteza.transport.app.ui.activity.ActivityRoutingDirectionsMap;
import fenteza.transport.app.ui.activity.ActivityRoutingSuggestions;
import fenteza.transport.app.ui.views.ClearableAutoCompleteTextView;

public class FragmentRoutingInputTest extends HostTest {

    /**
     * The trip planner as "directions to this stop" opens it for Piraeus.
     */
    private ActivityHome plannerToPiraeus() throws Exception {
        // Data is downloaded first, since getStop(108) reads it from the local database.
        downloadData();
        // The startAtFragment 4 extra together with a stop extra must open the planner with that
        // stop as the arrival, shown as "To: Piraeus (108)".
        Intent toStop = new Intent().putExtra("startAtFragment", 4).putExtra("stop", DatabaseManager.getInstance(app).getStop(108));
        ActivityHome home = startHome(toStop);
        waitFor("the planner", () -> home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentRoutingInput);
        ClearableAutoCompleteTextView arrival = home.findViewById(R.id.input_arrival);
        assertEquals("To: Piraeus (108)", arrival.getText().toString());
        return home;
    }

    /**
     * The trip planner for Piraeus, with Omonia picked as the departure.
     */
    private ActivityHome plannerFromOmoniaToPiraeus() throws Exception {
        ActivityHome home = plannerToPiraeus();
        ClearableAutoCompleteTextView departure = home.findViewById(R.id.input_departure);
        departure.setText("omonia");
        // Typing fills the suggestions asynchronously; the first match must be a stop-code result,
        // and clicking position 0 through the listener sets the departure.
        waitFor("the stops matching", () -> departure.getAdapter() != null && departure.getAdapter().getCount() > 0);
        assertEquals(SearchResults.SearchType.StopCode, ((SearchResults) departure.getAdapter().getItem(0)).getType());
        departure.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(departure.getText().toString().startsWith("From: Omonia"));
        return home;
    }

    @Test
    public void findDirectionsHandsTheTripToTheMapsApp() throws Exception {
        // A viewer for the maps package and the https scheme is installed so that the trip intent
        // has an app to go to.
        installViewer("com.google.android.apps.maps", "https");
        ActivityHome home = plannerFromOmoniaToPiraeus();

        // Swap exchanges departure and arrival; pressing it twice restores the original order
        // before find directions is pressed.
        home.findViewById(R.id.swap_input).performClick();
        assertTrue(((ClearableAutoCompleteTextView) home.findViewById(R.id.input_departure)).getText().toString().startsWith("From: Piraeus"));
        home.findViewById(R.id.swap_input).performClick();
        home.findViewById(R.id.find_directions).performClick();

        // The trip must go to the maps package with the two stops' coordinates at six decimals and
        // transit as the travel mode.
        Intent opened = shadowOf(home).getNextStartedActivity();
        Uri trip = opened.getData();
        assertEquals("com.google.android.apps.maps", opened.getPackage());
        assertEquals("37.984100,23.728000", trip.getQueryParameter("origin"));
        assertEquals("37.942000,23.646500", trip.getQueryParameter("destination"));
        assertEquals("transit", trip.getQueryParameter("travelmode"));
    }

    @Test
    public void inAppRoutingShowsSuggestionsStepsAndTheItineraryMap() throws Exception {
        ActivityHome home = plannerFromOmoniaToPiraeus();
        ((FragmentRoutingInput) home.getFragmentManager().findFragmentById(R.id.container)).initRouting();
        // The suggestions activity is started only once routing returns, so the test waits for a
        // started intent before taking it.
        waitFor("the suggestions", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent suggestions = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityRoutingSuggestions.class.getName(), suggestions.getComponent().getClassName());
        List<Route> routes = new Gson().fromJson(suggestions.getStringExtra("routesAsJson"), new TypeToken<List<Route>>() {
        }.getType());
        Route route = routes.get(0);
        assertEquals(3, route.getSegments().size());
        assertEquals(TransportMode.PublicTransporation, route.getSegments().get(1).getTransportMode());
        assertEquals("040", route.getSegments().get(1).getTransitDetails().getTransitLine().getName());
        assertEquals(7, route.getSegments().get(1).getTransitDetails().getNum_stops());

        // The list shows a single itinerary; clicking it opens the steps with one row per segment,
        // and clicking segment 1 opens the itinerary map.
        ActivityRoutingSuggestions list = Robolectric.buildActivity(ActivityRoutingSuggestions.class, suggestions).setup().get();
        ListView itineraries = list.findViewById(R.id.transit_routes);
        assertEquals(1, itineraries.getAdapter().getCount());
        itineraries.performItemClick(null, 0, 0);
        ActivityRoutingDirections steps = Robolectric.buildActivity(ActivityRoutingDirections.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView segments = steps.findViewById(R.id.transit_routes);
        assertEquals(3, segments.getAdapter().getCount());
        segments.performItemClick(null, 1, 0);
        ActivityRoutingDirectionsMap onMap = Robolectric.buildActivity(ActivityRoutingDirectionsMap.class,
                shadowOf(steps).getNextStartedActivity()).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) onMap.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map draws one polyline per segment; the second has 8 points, and the camera bounds
        // reach north to latitude 37.9863 within 1e-6.
        waitFor("the itinerary", () -> map[0] != null && map[0].getPolylines().size() == 3);
        assertEquals(8, map[0].getPolylines().get(1).getPoints().size());
        assertEquals(37.9863, map[0].getCameraBounds().northeast.latitude, 1e-6);
    }

    @Test
    public void recentTripsComeBackAsTheyWereEntered() throws Exception {
        // The address is registered with ShadowHostGeocoder before the planner opens, so that
        // typing "Athinas 5" can offer "Athinas 50, Athens".
        ShadowHostGeocoder.add("Athinas 50, Athens", 37.9800, 23.7270);
        ActivityHome home = plannerToPiraeus();
        ClearableAutoCompleteTextView departure = home.findViewById(R.id.input_departure);
        departure.setText("Athinas 5");
        waitFor("the address", () -> departure.getAdapter() != null && indexOf(departure, "Athinas 50, Athens") >= 0);
        // The address is located by keyword through indexOf, so the test does not depend on its
        // position in the adapter.
        departure.getOnItemClickListener().onItemClick(null, null, indexOf(departure, "Athinas 50, Athens"), 0);
        ((FragmentRoutingInput) home.getFragmentManager().findFragmentById(R.id.container)).initRouting();
        // After routing, the recent searches must hold two entries, the second being the address
        // that was picked.
        waitFor("the trip among the recent searches", () -> home.recentSearchResults != null && home.recentSearchResults.size() == 2);
        assertEquals(SearchResults.SearchType.Address, home.recentSearchResults.get(1).getType());

        // the stop the planner was opened for has no search entry; picking it clears the input
        departure.setText("");
        // Emptying the text makes the input offer recent searches, among them the arrival stop.
        waitFor("the recent searches", () -> indexOf(departure, "Piraeus (108)") >= 0);
        departure.getOnItemClickListener().onItemClick(null, null, indexOf(departure, "Piraeus (108)"), 0);
        assertEquals("", departure.getText().toString());
    }

    /**
     * Returns the adapter position of the first result whose keyword equals keyword exactly, or -1
     * if none does; a null adapter throws.
     */
    private static int indexOf(ClearableAutoCompleteTextView input, String keyword) {
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            if (((SearchResults) input.getAdapter().getItem(i)).getKeyword().equals(keyword)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void transitServerRoutingShowsItsSteps() throws Exception {
        ActivityHome home = plannerFromOmoniaToPiraeus();
        // The static routingApi is set to EsAvl and the toggle is checked before initRouting, and
        // the result arrives as a parcelable under the resultAsJson extra.
        ApplicationController.routingApi = RoutingApi.EsAvl;
        ((ToggleButton) home.findViewById(R.id.toggletype)).setChecked(true);
        ((FragmentRoutingInput) home.getFragmentManager().findFragmentById(R.id.container)).initRouting();
        waitFor("the itinerary", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent result = shadowOf(home).getNextStartedActivity();
        EsavlDirectionsResponse response = result.getParcelableExtra("resultAsJson");
        assertTrue(response.isTimeBased());
        assertEquals(3, response.getSegments().size());
        // The transit leg has conn_type 1 and a distance equal to 7 * 2 * 60 as written.
        assertEquals(1, response.getSegments().get(1).getConn_type());
        assertEquals(7 * 2 * 60, response.getSegments().get(1).getDistance());
        ActivityEsavlRoutingDirections steps = Robolectric.buildActivity(ActivityEsavlRoutingDirections.class, result).setup().get();
        ListView segments = steps.findViewById(R.id.transit_routes);
        assertEquals(3, segments.getAdapter().getCount());
        assertTrue(((android.widget.TextView) segments.getAdapter().getView(1, null, segments).findViewById(R.id.html_instructions))
                .getText().toString().startsWith("Take line 040"));
    }
}
