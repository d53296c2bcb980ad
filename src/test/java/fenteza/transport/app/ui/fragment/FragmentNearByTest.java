/*
 * Checks the nearby-stops page of the home activity. It covers stops ordered by distance from a
 * set device location, paging as the list scrolls, the map item in the options menu, the map
 * screen it opens, and location requests that follow the activity's lifecycle. Each test sets a
 * location or grants permissions through inherited helpers, switches the home to page 1 with
 * changeFragment, and reads the listed stops through listed. Maps are obtained with getMapAsync
 * and awaited through waitFor, and started activities are read from Robolectric's record of
 * started intents.
 */
package fenteza.transport.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.tfa.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;

public class FragmentNearByTest extends HostTest {

    @Test
    public void nearbyStopsComeNearestFirstPageByPageAndShowOnAMap() throws Exception {
        // A location near Syntagma is set before the home starts, so the first list is already
        // sorted against it.
        setDeviceLocation(37.9757, 23.7350);
        ActivityHome home = startHome(null);
        home.changeFragment(1);
        List<Stops> stops = listed(home, FragmentNearBy.class);
        // Twelve stops are listed with Syntagma first, and the loop checks that each stop is no
        // farther than the one after it.
        assertEquals(12, stops.size());
        assertEquals("Syntagma", stops.get(0).getSTOP_DESCR());
        for (int i = 1; i < stops.size(); i++) {
            assertTrue(stops.get(i - 1).getDistance() <= stops.get(i).getDistance());
        }
        // The action bar's custom subtitle must begin with the number of stops shown.
        assertTrue(((TextView) home.getActionBar().getCustomView().findViewById(R.id.subTitle)).getText().toString().startsWith("12 stops at"));

        ListView list = home.findViewById(R.id.listView_stops);
        // Scrolling by the list height ten times reaches the end and loads the next page; the
        // adapter must then hold 19 + 1 rows.
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(list.getHeight());
        }
        waitFor("the next page", () -> list.getAdapter().getCount() == 19 + 1);

        FragmentNearBy nearby = (FragmentNearBy) home.getFragmentManager().findFragmentById(R.id.container);
        // the menu opened twice holds its map item once
        home.openOptionsMenu();
        home.closeOptionsMenu();
        home.openOptionsMenu();
        waitFor("the menu", () -> nearby.menu != null);
        // Counts the items whose id is map_view; exactly one must exist.
        int mapItems = 0;
        for (int i = 0; i < nearby.menu.size(); i++) {
            mapItems += nearby.menu.getItem(i).getItemId() == R.id.map_view ? 1 : 0;
        }
        assertEquals(1, mapItems);
        // Selecting the item on the fragment directly starts ActStopsMap, which is built from the
        // recorded intent.
        nearby.onOptionsItemSelected(nearby.menu.findItem(R.id.map_view));
        Intent map = shadowOf(home).getNextStartedActivity();
        ActStopsMap stopsMap = Robolectric.buildActivity(ActStopsMap.class, map).setup().get();
        GoogleMap[] shown = new GoogleMap[1];
        ((MapView) stopsMap.findViewById(R.id.map)).getMapAsync(m -> shown[0] = m);
        waitFor("the map", () -> shown[0] != null && !shown[0].getMarkers().isEmpty());
        // The map holds as many markers as the paged list has rows, with Syntagma first.
        assertEquals(19 + 1, shown[0].getMarkers().size());
        assertEquals("Syntagma", shown[0].getMarkers().get(0).getTitle());
        // Clicking the first marker's info window starts a screen for that stop, and its Stop
        // extra must carry id 100.
        shown[0].clickInfoWindow(shown[0].getMarkers().get(0));
        assertEquals(100, ((Stops) shadowOf(stopsMap).getNextStartedActivity().getParcelableExtra("Stop")).getSTOP_ID());
    }

    @Test
    public void nearbyWaitsForAFixOnlyWhileShown() throws Exception {
        // Permissions are granted and GPS is enabled but no location is set, so the page must
        // register a GPS listener and wait for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityHome home = startHome(null);
        home.changeFragment(1);
        waitFor("the fix to be asked for", () -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Pausing and stopping the home must remove the listener; after a restart and resume, a
        // fix set only then must still fill the list.
        homeController.pause().stop();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        homeController.restart().resume();
        setDeviceLocation(37.9757, 23.7350);
        assertEquals("Syntagma", listed(home, FragmentNearBy.class).get(0).getSTOP_DESCR());
    }
}
