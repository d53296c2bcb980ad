/*
 * Drives the routing library against HostTest's transit server replacement and checks the results.
 * The Google and Here answers become walk, ride and walk routes, Here's empty and failed answers
 * are told apart, and texts and type mappings follow the answer's language and identifiers. route
 * waits for the asynchronous answer by turning the main looper.
 */
package com.directions.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fenteza.transport.app.HostTest;

public class RoutingTest extends HostTest {

    /**
     * Runs a Routing request as FragmentRoutingInput does; the routes, or null on failure.
     */
    private List<Route> route(RoutingApi api, LatLng from, LatLng to) {
        // Holders the anonymous listeners can write to, since they may capture only effectively
        // final locals.
        List<List<Route>> result = new ArrayList<>();
        boolean[] failed = new boolean[1];
        // Keys come first and the Routing is built inside their callback. Failure at either stage
        // sets the same flag.
        RoutingFactory.KeysSupplierFromApi(api).receiveKeys(app, new RoutingKeysSupplier.RoutingKeysListener() {
            @Override
            public void onRoutingKeysReceived(String[] keys) {
                Routing routing = new Routing(new RoutingParams(from, to, new Date(), null, "en-us"), RoutingFactory.fromRoutingApi(api, keys));
                routing.registerListener(new RoutingListener() {
                    @Override
                    public void onRoutingFailure() {
                        failed[0] = true;
                    }

                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingSuccess(List<Route> routes, String usedApi) {
                        // The success names the service that answered, and it must be the one
                        // asked.
                        assertEquals(api.name(), usedApi);
                        result.add(routes);
                    }
                });
                routing.execute();
            }

            @Override
            public void onRoutingFailure() {
                failed[0] = true;
            }
        });
        // waitFor turns the main looper so the answers reach the listeners, and fails the test
        // after 10 s.
        waitFor("the routing", () -> failed[0] || !result.isEmpty());
        // Null means failure, which lets callers tell it from an empty list of routes.
        return failed[0] ? null : result.get(0);
    }

    @Test
    public void googleAnswerBecomesWalkRideWalk() {
        List<Route> routes = route(RoutingApi.Google, new LatLng(37.9685, 23.7481), new LatLng(38.0012, 23.7383));
        Route route = routes.get(0);
        assertEquals(3, route.getSegments().size());
        Segment ride = route.getSegments().get(1);
        assertEquals(TransportMode.PublicTransporation, ride.getTransportMode());
        assertEquals("224", ride.getTransitDetails().getTransitLine().getShort_name());
        assertEquals(TransitType.Bus, ride.getTransitDetails().getTransitLine().getType());
        assertEquals("Pangrati", ride.getTransitDetails().getDeparture_stop().getName());
        assertEquals(5, ride.getTransitDetails().getNum_stops());
        // The last segment is a walk, so it has no transit details.
        assertNull(route.getSegments().get(2).getTransitDetails());
        // The route's polyline ends at the destination latitude, within 1e-5.
        assertEquals(38.0012, route.getPoints().get(route.getPoints().size() - 1).latitude, 1e-5);
        assertTrue(route.getDeparture_time() < route.getArrival_time());
    }

    @Test
    public void hereRoutesAreSortedAndTimedAndErrorsFail() {
        List<Route> routes = route(RoutingApi.Here, new LatLng(37.9685, 23.7830), new LatLng(37.9641, 23.7241));
        Route route = routes.get(0);
        Segment ride = route.getSegments().get(1);
        assertEquals(TransitType.Trolley, ride.getTransitDetails().getTransitLine().getType());
        assertEquals("#EF6C00", ride.getTransitDetails().getTransitLine().getColor());
        // Walking time is the sum of the two walks around the ride.
        assertEquals(route.getSegments().get(0).getDuration() + route.getSegments().get(2).getDuration(), route.getWalkingDuration());
        assertTrue(route.getDuration() >= route.getWalkingDuration() + ride.getDuration());
        assertTrue(ride.getTime().matches("\\d\\d:\\d\\d"));

        // A destination with no route gives an empty list, not a failure.
        assertTrue(route(RoutingApi.Here, new LatLng(37.9685, 23.7830), new LatLng(38.4, 24.2)).isEmpty());
        // HostTest resets BASE_URL before each test, so this change does not reach other tests.
        RoutingParserHere.BASE_URL = server.apiUrl() + "?act=nothing&";
        assertNull(route(RoutingApi.Here, new LatLng(37.9685, 23.7830), new LatLng(37.9641, 23.7241)));

        // Parsed directly with no departure times; travelTime 600 s becomes "10 min".
        List<Route> untimed = new RoutingParserHere("id", "code").routesFromJson(
                "{\"response\":{\"language\":\"en-us\",\"routes\":[{\"legs\":[{}],\"maneuverGroups\":[],\"summary\":{\"travelTime\":600,\"distance\":900}}]}}");
        assertEquals("10 min", untimed.get(0).getDurationText());
    }

    @Test
    public void textsFollowTheAnswerLanguage() {
        assertEquals("25 min", RouteDictionary.durationSecondsToText(1500, "en-us"));
        // 3900 s is 1 h and 5 min. In Greek, 1230 m shows one decimal with a comma.
        assertEquals("1 ώρ. 5 λεπτά", RouteDictionary.durationSecondsToText(3900, "el-gr"));
        assertEquals("850 m", RouteDictionary.distanceMetersToText(850, "en-us"));
        assertEquals("1,2 χλμ", RouteDictionary.distanceMetersToText(1230, "el-gr"));
    }

    @Test
    public void transitTypesOfBothServices() {
        assertEquals(TransitType.Trolley, TransitType.fromGoogleIdentifier("trolleybus"));
        // An unknown Google type maps to Other, and an unknown Here mode maps to Walking.
        assertEquals(TransitType.Other, TransitType.fromGoogleIdentifier("FERRY"));
        assertEquals(TransitType.Bus, TransitType.fromHereIdentifier("busPublic"));
        assertEquals(TransitType.Subway, TransitType.fromHereIdentifier("railMetro"));
        assertEquals(TransitType.Train, TransitType.fromHereIdentifier("trainHighSpeed"));
        assertEquals(TransportMode.Walking, TransportMode.fromHereIdentifier("something"));
    }
}
