package com.directions.route;

import android.content.Context;

/**
 * Hands a routing service's keys to a listener: HERE takes {app_id, app_code}, Google
 * {directions key}.
 */
public interface RoutingKeysSupplier {

    void receiveKeys(Context context, RoutingKeysListener listener);

    interface RoutingKeysListener {
        void onRoutingKeysReceived(String[] keys);

        void onRoutingFailure();
    }
}
