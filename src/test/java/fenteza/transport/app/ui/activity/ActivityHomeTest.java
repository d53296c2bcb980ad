/*
 * Drives the home activity under Robolectric. Startup shows the home fragment, six service rows
 * and nine drawer entries, also after recreation and when launched from a VIEW link. The other
 * tests cover the daily announcement and its link, accent-blind Greek search with recent searches,
 * address search that pages nearby stops across a stop and restart, and a change log shown once.
 * Background results arrive later, so each check polls its condition with waitFor. Where timing
 * matters, AsyncTask work is held in a list and run only when the test chooses.
 */
package fenteza.transport.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.att.android.tfa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.ShadowHostGeocoder;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentNewsList;
import fenteza.transport.app.ui.fragment.FragmentSearchStops;

public class ActivityHomeTest extends HostTest {

    /**
     * Reads the text of a TextView found by id in the given activity.
     */
    private static CharSequence text(ActivityHome home, int id) {
        return ((TextView) home.findViewById(id)).getText();
    }

    @Test
    public void startShowsHomeWithServicesAndDrawer() throws Exception {
        ActivityHome home = startHome(null);
        // The fragment transaction and data load finish after startHome returns, hence the polling
        // wait.
        waitFor("home", () -> home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
        assertEquals("City Transit", ((TextView) home.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        ListView services = home.findViewById(R.id.PageList);
        assertEquals(6, services.getAdapter().getCount());
        assertEquals(9, home.left_menu.length);

        // turned, home's service rows still open their screens
        homeController.recreate();
        // After recreate the controller returns the new instance, so the click goes to the rebuilt
        // list; row 5 must open the news list.
        ActivityHome turned = homeController.get();
        ((ListView) turned.findViewById(R.id.PageList)).performItemClick(null, 5, 0);
        waitFor("the news", () -> turned.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentNewsList);

        // A VIEW intent carrying an https link must still land on the home fragment.
        ActivityHome linked = Robolectric.buildActivity(ActivityHome.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"), app, ActivityHome.class)).setup().get();
        waitFor("home from a link", () -> linked.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    @Test
    public void announcementOpensItsLinkAndClosesForTheDay() throws Exception {
        // An app that handles http links is installed so the announcement's link has an activity
        // to start.
        installViewer("org.example.browser", "http");
        ActivityHome home = startHome(null);
        waitFor("the announcement", () -> home.findViewById(R.id.home_notification_container).getVisibility() == View.VISIBLE);
        assertEquals("Holiday timetable", text(home, R.id.notification_text).toString());
        // Leaving and returning without closing the announcement keeps it visible.
        reopenHome(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_notification_container).getVisibility());

        home.findViewById(R.id.notification_more).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The link holds the API address with getNews, the English language code and item 3.
        assertEquals(server.apiUrl() + "?lang=en&act=getNews&p1=&p2=3", opened.getDataString());

        // Closing hides the announcement at once; the reopen below checks that it stays hidden for
        // the rest of the day.
        home.findViewById(R.id.notification_close_button).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.home_notification_container).getVisibility());
        reopenHome(home);
        assertEquals(View.GONE, home.findViewById(R.id.home_notification_container).getVisibility());
    }

    /**
     * Leaves the home screen and comes back, and waits until the new home screen has handled the
     * announcement reply.
     */
    private static void reopenHome(ActivityHome home) throws Exception {
        // The listener marks any finished request whose URL asks for the announcement. The array
        // lets the lambda set the flag, and |= keeps it true once set. Switching to drawer entry 1
        // and back to 0 makes a new home fragment ask again. The listener is removed afterwards so
        // it does not stay on the shared queue.
        RequestQueue queue = requestQueue(VolleyRequestSingletton.getInstance(home));
        boolean[] handled = {false};
        RequestQueue.RequestFinishedListener<Object> listener = request -> handled[0] |= request.getUrl().contains("act=getAnnouncement");
        queue.addRequestFinishedListener(listener);
        home.changeFragment(1);
        home.changeFragment(0);
        waitFor("the announcement reply", () -> handled[0]);
        queue.removeRequestFinishedListener(listener);
    }

    @Test
    @Config(qualifiers = "el")
    public void searchMatchesGreekWithoutAccentsAndKeepsRecents() throws Exception {
        ActivityHome home = startHome(null);
        home.findViewById(R.id.search_icon).performClick();
        waitFor("the search data", () -> home.searchBox.getAdapter() != null);
        // Lowercase input without accents must match the accented name "Ομόνοια".
        home.searchBox.setText("ομονοια");
        waitFor("matches", () -> home.searchBox.getAdapter().getCount() > 0);
        ListAdapter matches = home.searchBox.getAdapter();
        SearchResults first = (SearchResults) matches.getItem(0);
        assertTrue(first.getKeyword(), first.getKeyword().startsWith("Ομόνοια"));

        // Input of digits only yields line results and no stops.
        home.searchBox.setText("04");
        waitFor("lines", () -> home.searchBox.getAdapter().getCount() > 0);
        for (int i = 0; i < home.searchBox.getAdapter().getCount(); i++) {
            assertEquals(SearchResults.SearchType.Line, ((SearchResults) home.searchBox.getAdapter().getItem(i)).getType());
        }

        home.searchBox.setText("ομονοια");
        waitFor("matches", () -> home.searchBox.getAdapter().getCount() > 0);
        // Picking the first suggestion opens the stop search list with exactly one matching stop.
        home.searchBox.performCompletion();
        home.searchBox.getOnItemClickListener().onItemClick(null, null, 0, 0);
        List<Stops> found = listed(home, FragmentSearchStops.class);
        assertEquals(1, found.size());
        assertEquals("Ομόνοια", found.get(0).getSTOP_DESCR());

        home.findViewById(R.id.search_icon).performClick();
        // Empty input shows the recent searches; exactly one, since one search was chosen above.
        home.searchBox.setText("");
        waitFor("recent searches", () -> home.searchBox.getAdapter().getCount() == 1);
        assertTrue(((SearchResults) home.searchBox.getAdapter().getItem(0)).getKeyword().startsWith("Ομόνοια"));
    }

    @Test
    public void addressSearchListsTheStopsNearTheAddress() throws Exception {
        // Registers the address with its coordinates for the geocoder used in the test, so the
        // partial input "Athinas 5" can resolve to it; the address suggestion is the last row.
        ShadowHostGeocoder.add("Athinas 50, Athens", 37.9800, 23.7270);
        ActivityHome home = startHome(null);
        home.findViewById(R.id.search_icon).performClick();
        waitFor("the search data", () -> home.searchBox.getAdapter() != null);
        home.searchBox.setText("Athinas 5");
        waitFor("the address", () -> home.searchBox.getAdapter().getCount() > 0);
        SearchResults address = (SearchResults) home.searchBox.getAdapter().getItem(home.searchBox.getAdapter().getCount() - 1);
        assertEquals(SearchResults.SearchType.Address, address.getType());
        // the app's background work runs when the test lets it, up to the first page
        List<Runnable> held = new ArrayList<>();
        // From here AsyncTasks are queued, not run. Each poll below runs everything queued, until
        // the stop list shows its first page.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        home.searchBox.getOnItemClickListener().onItemClick(null, null, home.searchBox.getAdapter().getCount() - 1, 0);
        waitFor("the first page", () -> {
            if (listsStops(home, FragmentSearchStops.class)) {
                return true;
            }
            while (!held.isEmpty()) {
                held.remove(0).run();
            }
            return false;
        });
        List<Stops> near = listed(home, FragmentSearchStops.class);
        // The first page holds 8 stops ordered by distance, nearest first, and Omonia is nearest.
        assertEquals(8, near.size());
        assertEquals("Omonia", near.get(0).getSTOP_DESCR());
        for (int i = 1; i < near.size(); i++) {
            assertTrue(near.get(i - 1).getDistance() <= near.get(i).getDistance());
        }

        // the screen stops while the next page loads; back on it, the next page comes
        ListView list = home.findViewById(R.id.listView_stops);
        // Scrolling to the bottom asks for the next page, seen as a new held task. The screen is
        // stopped with that task still held, then the task is dropped, the normal executor is
        // restored and the screen restarts. Scrolling up and down must ask again, and the wrapped
        // adapter (counted without header or footer views) reaches 16 rows, two pages of 8.
        waitFor("the next page to be asked for", () -> {
            list.scrollListBy(list.getHeight());
            return !held.isEmpty();
        });
        homeController.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.clear();
        homeController.restart().resume();
        waitFor("the next page", () -> {
            list.scrollListBy(-list.getHeight());
            list.scrollListBy(list.getHeight());
            return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= 16;
        });
    }

    @Test
    public void changeLogShowsOncePerVersion() throws Exception {
        ActivityHome home = startHome(null);
        DialogFragment changeLog = (DialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(changeLog);
        AlertDialog dialog = (AlertDialog) changeLog.getDialog();
        // The dialog text must equal the string resource looked up by this name at run time.
        assertEquals(app.getString(app.getResources().getIdentifier("cl_3.2.2", "string", app.getPackageName())),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        // A second start finds no "dialog" fragment, so the change log is not shown again once
        // confirmed.
        ActivityHome again = startHome(null);
        assertNull(again.getFragmentManager().findFragmentByTag("dialog"));
    }
}
