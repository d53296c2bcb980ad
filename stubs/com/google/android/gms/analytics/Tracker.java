// Stand-in for Google Analytics (Play services): takes the screen names and hits the app sends
// and drops them, as there is no Analytics service here.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
