package com.directions.route;

/**
 * The services that can compute an itinerary: the transit server itself, HERE and Google.
 */
public enum RoutingApi {
    EsAvl,
    Here,
    Google
}
