/*
 * Contract for a routing service: build its request URL, then parse the JSON reply into routes.
 */
package com.directions.route;

import java.util.List;

public interface RoutingParser {

    String constructUrl(RoutingParams params);

    List<Route> routesFromJson(String jsonResponse);
}
