/*
 * Thin wrappers that send screen-view and event hits to the tracker they are given.
 */
package utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and events to the app's analytics tracker.
 */
public class GoogleAnalyticsHelper {

    public static void sendScreenName(Tracker tracker, String screenName) {
        // The screen name stays set on the tracker, so later hits sent through it carry that name
        // too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(Tracker tracker, String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
