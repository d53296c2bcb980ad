/*
 * Covers the route detail screen reached from the line lists in the home drawer. pickLine opens a
 * drawer entry, checks that the line's row starts its letter section, taps it and returns the
 * intent started. The tab opened depends on the entry: 5 opens timetables, 3 the route stops and 2
 * the bus map. Timetables combine live day types with stored ones, and the route stops come in
 * order. The bus map draws the route, its stops and its buses. The tests also cover the line
 * favourite, a cut-short line list load, and the separate route map activity.
 */
package fenteza.transport.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.Spinner;

import com.att.android.tfa.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.adapter.AdapterScheds;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.fragment.FragmentSelectLine;

public class ActivityRouteDetailTest extends HostTest {

    /**
     * Picks the line with the code from the line list of a drawer entry; the intent it starts.
     */
    private Intent pickLine(int drawerPosition, String code) throws Exception {
        // Starts home, switches to the drawer entry and waits until the line list fragment has its
        // adapter; all three stored lines must be listed.
        ActivityHome home = startHome(null);
        home.changeFragment(drawerPosition);
        waitFor("the lines", () -> home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentSelectLine
                && ((ListView) home.findViewById(R.id.listView_stops)).getAdapter() != null);
        ListView lines = home.findViewById(R.id.listView_stops);
        assertEquals(3, lines.getAdapter().getCount());
        SectionIndexer index = (SectionIndexer) lines.getAdapter();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            if (((Lines) lines.getAdapter().getItem(i)).getLINE_CODE().equals(code)) {
                // The section for the code's first character must point at this row, so the row is
                // the first line in its section.
                assertEquals(i, index.getPositionForSection(indexOf(index.getSections(), code.substring(0, 1))));
                lines.performItemClick(null, i, 0);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no line " + code);
    }

    /**
     * Linear search over the section objects; -1 when the section is absent.
     */
    private static int indexOf(Object[] sections, String section) {
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(section)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * setup() runs the activity through create, start, resume and visible before it is returned.
     */
    private ActivityRouteDetail open(Intent intent) {
        return Robolectric.buildActivity(ActivityRouteDetail.class, intent).setup().get();
    }

    @Test
    public void pickingALineOpensItsTimetablesWithLiveAndStoredDayTypes() throws Exception {
        Intent intent = pickLine(5, "224");
        assertEquals("showTimetables", intent.getStringExtra("actionToTake"));
        assertEquals("224", ((MasterLine) intent.getExtras().get("showTimetables")).getCode());
        assertEquals(812, ((Lines) intent.getExtras().get("showSpecificLine")).getLINE_ID());

        ActivityRouteDetail detail = open(intent);
        assertEquals(0, detail.pager.getCurrentItem());
        Spinner dayTypes = detail.findViewById(R.id.spinner_cats);
        // The spinner holds four entries; the loop below reads the day types from entries 1 to 3.
        waitFor("the day types", () -> dayTypes.getAdapter() != null && dayTypes.getAdapter().getCount() == 4);
        ListView go = detail.findViewById(R.id.list_fromScheds);
        waitFor("today's live timetable", () -> go.getAdapter() != null && go.getAdapter().getCount() > 0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Departures span the whole day at one headway: weekdays 20 minutes give 24*60/20 = 72,
        // Saturday 30 gives 48 and Sunday 40 gives 36.
        int headway = today == Calendar.SUNDAY ? 40 : today == Calendar.SATURDAY ? 30 : 20;
        assertEquals(24 * 60 / headway, go.getAdapter().getCount());
        // Exactly one departure is flagged as the nearest to now.
        assertEquals(1, highlighted(go.getAdapter()));

        SchedulesCats first = (SchedulesCats) dayTypes.getAdapter().getItem(1);
        // The first day type listed is the one for today.
        assertEquals(today == Calendar.SUNDAY ? "Sunday" : today == Calendar.SATURDAY ? "Saturday" : "Weekdays", first.getSdc_desc());
        int saturday = -1;
        for (int i = 1; i < 4; i++) {
            if (((SchedulesCats) dayTypes.getAdapter().getItem(i)).getSdc_desc().equals("Saturday")) {
                saturday = i;
            }
        }
        dayTypes.setSelection(saturday);
        ListView back = detail.findViewById(R.id.list_toScheds);
        // Saturday's stored timetable has 48 departures each way, matching the 30-minute headway
        // above.
        waitFor("Saturday's timetable", () -> go.getAdapter().getCount() == 48 && back.getAdapter().getCount() == 48);
        assertEquals("00:10 *", ((android.widget.TextView) back.getAdapter().getView(0, null, back).findViewById(R.id.title)).getText().toString());
    }

    /**
     * Counts the rows whose ScheduleInfo is flagged as nearest to now.
     */
    private static int highlighted(ListAdapter schedule) {
        int count = 0;
        for (int i = 0; i < schedule.getCount(); i++) {
            if (((AdapterScheds.ScheduleInfo) schedule.getItem(i)).isNearestTimeToNow()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void lineListShowsAfterItsLoadWasCutShort() throws Exception {
        // Home starts first so the drawer switch can be made. Its line load is held, then the
        // screen is stopped, the task dropped and the executor restored. After the restart, the
        // fragment must load again and show its content instead of the progress view.
        ActivityHome home = startHome(null);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        home.changeFragment(2);
        waitFor("the lines to load", () -> home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentSelectLine
                && !held.isEmpty());
        homeController.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.clear();
        homeController.restart().resume();
        View content = home.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.content);
        waitFor("the list in place of the progress", () -> content.getVisibility() == View.VISIBLE);
    }

    @Test
    public void routeStopsTabListsTheRouteInOrder() throws Exception {
        // Entry 3 opens the route stops tab, page 1; the line has two directions.
        ActivityRouteDetail detail = open(pickLine(3, "040"));
        assertEquals(1, detail.pager.getCurrentItem());
        Spinner directions = detail.findViewById(R.id.spinner_directions);
        waitFor("the routes", () -> directions.getAdapter() != null && directions.getAdapter().getCount() == 2);
        directions.setSelection(1);
        ListView stops = detail.findViewById(R.id.listView_stops);
        // The return direction lists 9 stops, starting at stop 108, with orders 1 to 9, and ends
        // at Syntagma.
        waitFor("the stops of the return route", () -> stops.getAdapter() != null && stops.getAdapter().getCount() == 9
                && ((RouteStop) stops.getAdapter().getItem(0)).getSTOP_ID() == 108);
        for (int i = 0; i < 9; i++) {
            assertEquals(i + 1, ((RouteStop) stops.getAdapter().getItem(i)).getROUTSTOP_ORDER());
        }
        assertEquals("Syntagma", ((RouteStop) stops.getAdapter().getItem(8)).getStop().getSTOP_DESCR());
    }

    @Test
    public void busLocationsTabDrawsTheRouteItsStopsAndItsBuses() throws Exception {
        // Entry 2 opens the bus locations tab, page 2.
        ActivityRouteDetail detail = open(pickLine(2, "11"));
        assertEquals(2, detail.pager.getCurrentItem());
        // A one-slot array receives the map from the async callback so the lambda can set it.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("the route on the map", () -> map[0] != null && map[0].getPolylines().size() == 1
                && map[0].getMarkers().size() > 7);
        // The route is one polyline of 7 points. Markers with the "Trolley" snippet are buses with
        // three-character titles; the rest are the 7 stops, so the total is 7 plus the buses.
        assertEquals(7, map[0].getPolylines().get(0).getPoints().size());
        int buses = 0;
        for (Marker marker : map[0].getMarkers()) {
            if (marker.getSnippet() != null && marker.getSnippet().equals("Trolley")) {
                buses++;
                assertTrue(marker.getTitle(), marker.getTitle().length() == 3);
            }
        }
        assertTrue(buses > 0);
        assertEquals(7 + buses, map[0].getMarkers().size());
    }

    @Test
    public void starAddsAndRemovesTheLineFavourite() throws Exception {
        ActivityRouteDetail detail = open(pickLine(5, "040"));
        DatabaseManager db = DatabaseManager.getInstance(app);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.add_fav));
        assertEquals(1, db.getFavoritesLines().size());
        assertTrue(db.getLine(799).isFavorite());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.add_fav));
        assertFalse(db.getLine(799).isFavorite());
    }

    @Test
    public void routeMapShowsTheStopsInOrderAndTheLineThroughThem() throws Exception {
        downloadData();
        // The route map activity is opened directly with route 2011 as its extra. Stop markers are
        // titled with their order and name, from "1. Kaisariani" to "7. Kypseli", and one 7-point
        // polyline runs through them.
        Routes route = DatabaseManager.getInstance(app).getRoute(-1, 2011).get(0);
        ActRouteMap map = Robolectric.buildActivity(ActRouteMap.class, new Intent(app, ActRouteMap.class).putExtra("Route", route)).setup().get();
        GoogleMap[] shown = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.map)).getMapAsync(m -> shown[0] = m);
        waitFor("the route", () -> shown[0] != null && !shown[0].getPolylines().isEmpty());
        assertEquals(7, shown[0].getMarkers().size());
        assertEquals("1. Kaisariani", shown[0].getMarkers().get(0).getTitle());
        assertEquals("7. Kypseli", shown[0].getMarkers().get(6).getTitle());
        assertEquals(7, shown[0].getPolylines().get(0).getPoints().size());
    }
}
