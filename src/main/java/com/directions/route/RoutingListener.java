package com.directions.route;

import java.util.List;

/**
 * Told when a Routing request starts and how it ends.
 */
public interface RoutingListener {
    void onRoutingFailure();

    void onRoutingStart();

    void onRoutingSuccess(List<Route> routes, String usedApi);
}
