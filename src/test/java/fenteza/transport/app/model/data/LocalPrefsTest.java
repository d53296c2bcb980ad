/*
 * Checks two once-a-day flags kept in the default shared preferences. The main announcement shows
 * until it is hidden, then stays hidden until the stored day is earlier than today. An update
 * check is due until one is recorded, and is due again once the stored time is cleared.
 * Robolectric gives each test a fresh application, so both checks start with empty preferences.
 */
package fenteza.transport.app.model.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenteza.transport.app.helpers.DateHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void announcementHiddenForTheRestOfTheDayOnly() {
        assertTrue(LocalPrefs.shouldShowMainAnnouncement(context));
        LocalPrefs.setMainAnnouncementHidden(context);
        assertFalse(LocalPrefs.shouldShowMainAnnouncement(context));
        // Writing yesterday's day number under the same key the class reads stands in for a day
        // passing, so the test needs no clock change.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(LocalPrefs.MAIN_NOTIFICATION_DISPLAYED_LAST_DATE, DateHelpers.getCurrentDay() - 1).apply();
        assertTrue(LocalPrefs.shouldShowMainAnnouncement(context));
    }

    @Test
    public void updateCheckIsDueOncePerDay() {
        assertTrue(LocalPrefs.needToCheckforUpdate(context));
        LocalPrefs.setLongCheckForUpdate(context);
        assertFalse(LocalPrefs.needToCheckforUpdate(context));
        LocalPrefs.setLongCheckForUpdateNUll(context);
        assertTrue(LocalPrefs.needToCheckforUpdate(context));
    }
}
