/*
 * Drives the home screen's page list and navigation drawer under Robolectric to check the news,
 * settings, about and reminder screens end to end. Each test starts the home activity through the
 * inherited startHome helper and clicks an entry by position. Robolectric records started
 * activities instead of launching them, so the test then builds the next activity itself from the
 * recorded intent. Asynchronous loads are awaited with waitFor before anything is asserted. The
 * reminders test sets ApplicationController.isReminderEnabled first, which gives a ten-entry menu
 * in which position 7 opens the reminders list; the settings test finds the settings screen at
 * that same position.
 */
package fenteza.transport.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.tfa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.News;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentNewsList;
import fenteza.transport.app.ui.fragment.NavigationDrawerFragment;

public class DrawerEntriesTest extends HostTest {

    /**
     * Returns the drawer fragment's root view as a ListView so that tests can click drawer entries
     * by position; if no fragment is attached under R.id.navigation_drawer, the call fails with a
     * NullPointerException.
     */
    private static ListView drawer(ActivityHome home) {
        return (ListView) ((NavigationDrawerFragment) home.getFragmentManager().findFragmentById(R.id.navigation_drawer)).getView();
    }

    /**
     * Position 5 of the home page list opens the news fragment, which loads its list
     * asynchronously, so the test waits for both the view and its adapter before reading them.
     */
    @Test
    public void newsListOpensAnItemAndBackReturnsHome() throws Exception {
        ActivityHome home = startHome(null);
        ((ListView) home.findViewById(R.id.PageList)).performItemClick(null, 5, 0);
        waitFor("the news", () -> home.findViewById(R.id.listView_news) != null
                && ((ListView) home.findViewById(R.id.listView_news)).getAdapter() != null);
        ListView news = home.findViewById(R.id.listView_news);
        // The served feed holds three items; the first is checked by its title, and its row
        // subtitle by the formatted date.
        assertEquals(3, news.getAdapter().getCount());
        assertEquals("Holiday timetable", ((News) news.getAdapter().getItem(0)).getN_title());
        assertEquals("10/12/2026", ((TextView) news.getAdapter().getView(0, null, news).findViewById(R.id.subtitle)).getText().toString());
        // Clicking the third item shows it in the WebView on the same screen, not in a new
        // activity.
        news.performItemClick(null, 2, 0);
        WebView item = home.findViewById(R.id.news_item);
        assertEquals(View.VISIBLE, item.getVisibility());
        // The loaded URL is compared whole, so any change to its parameters or their order fails
        // the test.
        assertEquals(server.apiUrl() + "?lang=en&act=getNews&p1=&p2=1", shadowOf(item).getLastLoadedUrl());
        // Back from the item view must put FragmentHome back in the container, which happens
        // asynchronously and is awaited.
        home.onBackPressed();
        waitFor("home", () -> home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    /**
     * Drawer position 7 starts SettingsActivity, which is rebuilt from the recorded intent; its
     * preference list is then clicked by position, 0 for the automatic-update checkbox and 2 for
     * update now.
     */
    @Test
    public void settingsTurnAutomaticUpdateOffAndUpdateNow() throws Exception {
        ActivityHome home = startHome(null);
        drawer(home).performItemClick(null, 7, 0);
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        CheckBoxPreference automatic = (CheckBoxPreference) preferences.findPreference(LocalPrefs.auto_update_enabled);
        assertTrue(automatic.isChecked());
        // LINES is set to version 1 so that any update which runs shows up as a changed value.
        DatabaseManager.getInstance(app).updateUVersions("LINES", 1L);
        // Clicking position 0 turns the checkbox from on to off, which is stored in LocalPrefs.
        preferences.getPreferenceScreen().onItemClick(null, null, 0, 0);
        assertFalse(LocalPrefs.getauto_update_enabled(app));
        // With automatic updates off, running the queued work must leave LINES at 1.
        runEnqueuedUpdates();
        assertEquals(1L, versionOf("LINES"));

        // The last-update time is zeroed so that the summary read after the update can only show a
        // time written by this run.
        LocalPrefs.setLast_updated_at_DateTime(0, app);
        preferences.getPreferenceScreen().onItemClick(null, null, 2, 0);
        runEnqueuedUpdates();
        // Update now replaces LINES with the value it fetched.
        assertEquals(1765900800000L, versionOf("LINES"));
        // A fresh SettingsActivity is built so that the summary is bound again from stored state;
        // it must begin with today's date in the device's date format.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        CharSequence updated = ((PreferenceFragment) reopened.getFragmentManager().findFragmentById(R.id.container))
                .findPreference("update_now").getSummary();
        assertTrue(String.valueOf(updated).startsWith(DateFormat.getDateFormat(app).format(new Date())));
    }

    /**
     * Scans every UVersions row for the one whose description equals table and returns its
     * LASTUPDATE; if no row matches, the test fails with an AssertionError naming the table rather
     * than getting a default.
     */
    private long versionOf(String table) {
        for (fenteza.transport.app.model.UVersions version : DatabaseManager.getInstance(app).getUVersions()) {
            if (version.getDescr().equals(table)) {
                return version.getLASTUPDATE();
            }
        }
        throw new AssertionError(table);
    }

    /**
     * Drawer position 8 starts GeneralActivity, which must show the app name and the version
     * string given literally here.
     */
    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        ActivityHome home = startHome(null);
        drawer(home).performItemClick(null, 8, 0);
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("City Transit", ((TextView) general.findViewById(R.id.about_name)).getText().toString());
        assertEquals("3.2.2", ((TextView) general.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void remindersAreAddedListedAndDeleted() throws Exception {
        // The static flag is set before startHome so that the menu is built with the reminders
        // entry, for ten entries.
        ApplicationController.isReminderEnabled = true;
        ActivityHome home = startHome(null);
        assertEquals(10, home.left_menu.length);
        DatabaseManager db = DatabaseManager.getInstance(app);
        // The add screen gets route 2002 and stop 101 as extras; getRoute(-1, 2002) must return at
        // least one route, or get(0) throws.
        Intent add = new Intent(app, ActivityReminderAdd.class).putExtra("route", db.getRoute(-1, 2002).get(0)).putExtra("Stop", db.getStop(101));
        ActivityReminderAdd adding = Robolectric.buildActivity(ActivityReminderAdd.class, add).setup().get();
        // Children 1 and 3 of the day row are ticked, and the list later shows them as Monday,
        // Wednesday.
        LinearLayout days = adding.findViewById(R.id.reminder_days);
        ((CheckBox) days.getChildAt(1)).setChecked(true);
        ((CheckBox) days.getChildAt(3)).setChecked(true);
        adding.findViewById(R.id.reminder_add).performClick();
        // Adding ends with the activity finishing, which is what the test waits for.
        waitFor("the reminder to be added", adding::isFinishing);

        drawer(home).performItemClick(null, 7, 0);
        ActivityReminders reminders = Robolectric.buildActivity(ActivityReminders.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = reminders.findViewById(R.id.transit_routes);
        // The list loads asynchronously; exactly one row is awaited.
        waitFor("the reminders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Omonia", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("040: Piraeus - Syntagma", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Monday, Wednesday", ((TextView) row.findViewById(R.id.details2)).getText().toString());
        // The row's delete button must empty the list, which is awaited.
        row.findViewById(R.id.action_delete_button).performClick();
        waitFor("the reminder to be deleted", () -> list.getAdapter().getCount() == 0);

        // a reminder whose route the local data no longer holds is left out
        adding = Robolectric.buildActivity(ActivityReminderAdd.class, add).setup().get();
        ((CheckBox) ((LinearLayout) adding.findViewById(R.id.reminder_days)).getChildAt(1)).setChecked(true);
        adding.findViewById(R.id.reminder_add).performClick();
        waitFor("the reminder to be added", adding::isFinishing);
        // Route 2002 is deleted straight from the database after the second reminder is saved, and
        // the openDatabase call is paired with closeDatabase.
        db.openDatabase().execSQL("DELETE FROM Routes WHERE ROUTE_ID = 2002");
        db.closeDatabase();
        // A new ActivityReminders built from the first list's intent reads the data after the
        // deletion; only a non-null adapter is awaited, and then zero rows are asserted.
        ListView again = Robolectric.buildActivity(ActivityReminders.class, reminders.getIntent()).setup().get().findViewById(R.id.transit_routes);
        waitFor("the reminders", () -> again.getAdapter() != null);
        assertEquals(0, again.getAdapter().getCount());
    }
}
