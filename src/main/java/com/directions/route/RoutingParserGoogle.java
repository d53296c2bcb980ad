/*
 * Builds a transit-mode request URL for the Google Directions API and turns its JSON reply into
 * Route objects. constructUrl reads only the two locations and the departure or arrival time from
 * RoutingParams, and takes language and region from the device locale. routesFromJson reads at
 * most three routes and only the first leg of each. Each step becomes a Segment with inner steps,
 * a decoded polyline and, for transit steps, stop and line details. The distance field and one
 * Segment instance are refilled for every step, so calls on one parser must not overlap.
 */
package com.directions.route;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutingParserGoogle implements RoutingParser {

    /**
     * The URL ends with '?', so constructUrl appends the first parameter, origin, without a
     * leading '&'.
     */
    public static String BASE_URL = "https://maps.googleapis.com/maps/api/directions/json?";

    /**
     * Running total, in meters, of the step distances of the route being parsed. It is reset at
     * the start of each route.
     */
    private int distance;
    /**
     * Appended as the key parameter exactly as given, with no URL encoding.
     */
    private String googleMapsKey;
    
    public RoutingParserGoogle(String googleMapsKey) {
        this.googleMapsKey = googleMapsKey;
    }

    @Override
    public String constructUrl(RoutingParams params) {
        // Both locations must be non-null, because their fields are read directly. Coordinates go
        // in as plain decimal text, e.g. origin=37.98,23.72.
        LatLng departureLocation = params.getDepartureLocation();
        LatLng arrivalLocation = params.getArrivalLocation();
        //Use this for directions api from Google
        StringBuffer url = new StringBuffer(BASE_URL);
        url.append("origin=").append( departureLocation.latitude ).append( ',' ).append( departureLocation.longitude );

        url.append("&destination=").append( arrivalLocation.latitude ).append( ',' ) .append( arrivalLocation.longitude );
        url.append("&sensor=true&mode=TRANSIT");// add transport mode

        // times are sent in seconds since the epoch
        if (params.getDepartureTime() != null) {
            // The departure time wins when both times are set. Integer division drops the
            // milliseconds, e.g. a Date of 90,500 ms is sent as 90.
            url.append("&departure_time=").append(params.getDepartureTime().getTime() / 1000L);
        } else if (params.getArrivalTime() != null) {
            url.append("&arrival_time=").append(params.getArrivalTime().getTime() / 1000L);
        }
        // Alternatives are requested, but routesFromJson keeps only the first three.
        url.append("&alternatives=true");
        // The language is the default locale up to "_", e.g. "en_US" gives "en", and the region
        // is its country, "US". params.getLanguage() is not used here.
        url.append("&language=" + Locale.getDefault().toString().split("_")[0]);
        url.append("&region=" + Locale.getDefault().getCountry());
        url.append("&key=" + googleMapsKey);
        return url.toString();
    }

    @Override
    public List<Route> routesFromJson(String jsonStr) {
        if (jsonStr == null) return null;
        final JSONObject json;
        final List<Route> routes = new ArrayList<Route>();
        // One Segment is refilled for every step, and its copy() result is what gets added to the
        // route. So every field must be set or reset on each step, or a value from the previous
        // step carries over.
        Segment segment = new Segment();
        try {
            json = new JSONObject( jsonStr );
            JSONArray routeArray = json.getJSONArray( "routes" );
            int numOfRoutes = routeArray.length();
            for (int i = 0; i < numOfRoutes; i++) {
                Route route = new Route();
                // The segment distance adds up the steps of this route alone.
                distance = 0;
                // This check runs after distance is reset. Indices 0 to 2 pass, so at most three
                // routes are returned.
                if (i > 2) break;

                JSONObject jsonRoute = routeArray.getJSONObject( i );
                JSONArray legs = jsonRoute.getJSONArray( "legs" );
                // Only the first leg is read; any later legs are ignored.
                JSONObject leg = legs.getJSONObject( 0 );

                JSONArray steps  = leg.getJSONArray( "steps" );
                int step_count = steps.length();
                route.setName(leg.getString( "start_address" ) + " to " + leg.getString( "end_address" ));
                route.setCopyright(jsonRoute.getString( "copyrights" ));
                route.setStart_address( leg.getString( "start_address" ) );
                route.setEnd_address( leg.getString( "end_address" ) );
                route.setDuration(leg.getJSONObject( "duration" ).getInt( "value" ) );
                route.setDurationText(leg.getJSONObject( "duration" ).getString( "text" ) );
                route.setDistanceText(leg.getJSONObject( "distance" ).getString( "text" ) );
                if (leg.has( "arrival_time" )) {
                    // The service gives epoch seconds; multiplying by 1000 stores milliseconds,
                    // e.g. 1,000 becomes 1,000,000.
                    route.setArrival_time( leg.getJSONObject( "arrival_time" ).getLong( "value" )*1000);
                    route.setArrivalTimeText(leg.getJSONObject( "arrival_time" ).getString( "text" ));
                }
                if (leg.has( "departure_time" )) {
                    route.setDepartureTimeText( leg.getJSONObject( "departure_time" ).getString( "text" ) );
                    route.setDeparture_time( leg.getJSONObject( "departure_time" ).getLong( "value" )*1000 );
                }
                route.setLength(leg.getJSONObject( "distance" ).getInt( "value" ));
                route.setStart_location( new LatLng( leg.getJSONObject( "start_location" ).getDouble( "lat" ),
                        leg.getJSONObject( "start_location" ).getDouble( "lng" ) ) );
                route.setEnd_location( new LatLng( leg.getJSONObject( "end_location" ).getDouble( "lat" ),
                        leg.getJSONObject( "end_location" ).getDouble( "lng" ) ) );

                JSONArray warnings = jsonRoute.getJSONArray( "warnings" );
                // isNull(0) is also true for an empty array, so a route without warnings leaves
                // the warning unset.
                if (!warnings.isNull( 0 )) {
                    route.setWarning(jsonRoute.getJSONArray( "warnings" ).getString( 0 ));
                }

                for (int k = 0; k < step_count; k++) {
                    JSONObject step = steps.getJSONObject( k );
                    JSONObject jStart = step.getJSONObject( "start_location" );
                    JSONObject jEnd   = step.getJSONObject( "end_location" );
                    LatLng loc_start = new LatLng( jStart.getDouble( "lat" ), jStart.getDouble( "lng" ) );
                    segment.setPoint( loc_start );
                    segment.setStart(loc_start);
                    segment.setEnd(new LatLng( jEnd.getDouble( "lat" ), jEnd.getDouble( "lng" ) ) );
                    int length = step.getJSONObject( "distance" ).getInt( "value" );
                    // Distance accumulates meters across the route's steps, and setDistance
                    // receives whole kilometers by integer division. For steps of 800 m and 900 m,
                    // the second segment gets 1,700 / 1000 = 1.
                    distance += length;
                    segment.setLength(length );
                    segment.setDistance(distance/1000);
                    segment.setDuration(step.getJSONObject( "duration" ).getInt( "value" ));
                    segment.setDurationText(step.getJSONObject( "duration" ).getString( "text" ));
                    segment.setDistanceText(step.getJSONObject( "distance" ).getString( "text" ));
                    segment.setTransportMode(TransportMode.fromGoogleIdentifier( step.getString( "travel_mode" ) ));
                    segment.setInstruction(step.getString( "html_instructions" ));
                    // Each step's polyline is decoded and appended to the route's points in step
                    // order, building one continuous path for the whole route.
                    route.getPoints().addAll(decodePolyLine( step.getJSONObject( "polyline" ).getString( "points" ) ));
                    try {
                        // A fresh list for each step, so the previous step's inner steps are not
                        // carried over to this one.
                        segment.setSteps( new ArrayList<Segment>() );
                        if (step.has( "steps" )) {
                            JSONArray innerSteps = step.getJSONArray( "steps" );
                            int num_inner_steps = innerSteps.length();

                            for (int j = 0; j < num_inner_steps; j++) {
                                JSONObject innerStep = innerSteps.getJSONObject( j );
                                Segment s = new Segment();
                                if (innerStep.has( "html_instructions" )) s.setInstruction(innerStep.getString("html_instructions"));
                                if (innerStep.has( "maneuver" )) s.setManeuver(innerStep.getString("maneuver"));
                                // Inner steps are optional. A missing instruction, maneuver or
                                // polyline key is skipped rather than thrown.
                                if (innerStep.has( "polyline" )) s.addPoints(decodePolyLine( innerStep.getJSONObject( "polyline" ).getString( "points" ) ));
                                segment.getSteps().add( s.copy() );
                            }

                        }
                    } catch (JSONException e) {
                        // A JSON error among the inner steps is only logged. The step keeps the
                        // inner steps parsed before the failure, and parsing goes on with the
                        // transit details.
                        Log.d( "RoutingParserGoogle", e.toString() );
                        e.printStackTrace();
                    }
                    // Steps other than transit carry no transit details.
                    segment.setTransitDetails(null);
                    // A transit step must have transit_details, both stops, departure_time,
                    // headsign, num_stops, line, vehicle and at least one agency; a missing one
                    // throws, and the whole call returns null. short_name and color are optional.
                    if (segment.getTransportMode()== TransportMode.PublicTransporation){
                        JSONObject td = step.getJSONObject( "transit_details" );
                        final TransitDetails transitDetails = new TransitDetails();
                        final TransitStop arrival_stop = new TransitStop();
                        arrival_stop.setLocation(new LatLng(  td.getJSONObject( "arrival_stop" ).getJSONObject( "location" ).getDouble( "lat" )
                                ,td.getJSONObject( "arrival_stop" ).getJSONObject( "location" ).getDouble( "lng" ) ));
                        arrival_stop.setName(td.getJSONObject( "arrival_stop" ).getString( "name" ));
                        final TransitStop departure_stop = new TransitStop();
                        departure_stop.setLocation(new LatLng( td.getJSONObject( "departure_stop" ).getJSONObject( "location" ).getDouble( "lat" )
                                , td.getJSONObject( "departure_stop" ).getJSONObject( "location" ).getDouble( "lng" ) ) );
                        departure_stop.setName(td.getJSONObject( "departure_stop" ).getString( "name" ));
                        transitDetails.setDeparture_stop( departure_stop );
                        transitDetails.setArrival_stop( arrival_stop );
                        transitDetails.setDepartuteTimeText(td.getJSONObject( "departure_time" ).getString( "text" ) );
                        // Converted from epoch seconds to milliseconds, as for the route times.
                        transitDetails.setDeparture_time(td.getJSONObject( "departure_time" ).getLong( "value" )*1000 );
                        transitDetails.setHeadsign(td.getString( "headsign" ));
                        transitDetails.setNum_stops(td.getInt( "num_stops" ));
                        final JSONObject transitLine = td.getJSONObject( "line" );
                        final TransitLine tl = new TransitLine();
                        tl.setName(transitLine.getString( "name" ));
                        if (transitLine.has( "short_name" ))tl.setShort_name(transitLine.getString( "short_name" ));
                        if (transitLine.has( "color" )) tl.setColor(transitLine.getString( "color" ));
                        // Unknown vehicle types map to TransitType.Other.
                        tl.setType(TransitType.fromGoogleIdentifier( transitLine.getJSONObject( "vehicle" ).getString( "type" ) ));
                        tl.setAgencyName(transitLine.getJSONArray( "agencies" ).getJSONObject( 0 ).getString( "name" ));
                        transitDetails.setTransitLine( tl );
                        segment.setTransitDetails( transitDetails );
                    }
                    route.addSegment(segment.copy());
                }
                routes.add( route );
            }

        } catch (JSONException e) {

            // The message is logged under a different tag from the inner-step errors.
            Log.e("Routing Error", e.getMessage());
            return null;
        }

        return routes;
    }

    /**
     * Decodes the Google encoded polyline format. Each coordinate is a delta from the previous
     * point, stored as a zigzag-signed integer split into 5-bit chunks, in units of 1e-5 degrees.
     * The string must hold complete latitude/longitude pairs; a truncated one runs charAt past the
     * end and throws.
     */
    private List<LatLng> decodePolyLine(final String poly) {
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<LatLng>();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 is a 6-bit chunk. The low 5 bits are data, least
                // significant chunk first, and bit 0x20 means another chunk follows. E.g. '_' is
                // 95 - 63 = 32: data 0, with more to come.
                b = poly.charAt( index++ ) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag decoding: an odd result is negative. A result of 3 gives ~(1) = -2, and a
            // result of 4 gives 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // lat and lng accumulate deltas, so each point is an offset from the one before it.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = poly.charAt( index++ ) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Dividing by 1e5 restores degrees, e.g. 3798000 becomes 37.98.
            LatLng p = new LatLng( (((double)lat / 1E5)),
                    (((double)lng / 1E5) ) );
            decoded.add( p );
        }
        return decoded;
    }
}
