/*
 * Builds a request URL for the HERE calculateroute service and maps its Gson-parsed reply onto the
 * same Route, Segment and TransitDetails model the Google parser fills. routesFromJson passes the
 * raw JSON through Gson to jsonResponseToRoutes. That method reads each route's first leg,
 * waypoints and summary, then turns every maneuver group into a Segment. Each Segment gets its own
 * maneuver steps and, for public transport, stops, line and departure time. Times are read as
 * local clock minutes, durations and distances become text through RouteDictionary in the
 * response's language, and routes come back sorted by total duration.
 */
package com.directions.route;

import com.directions.route.HereRoutingJsonResponse.JsonLeg;
import com.directions.route.HereRoutingJsonResponse.JsonLine;
import com.directions.route.HereRoutingJsonResponse.JsonManeuver;
import com.directions.route.HereRoutingJsonResponse.JsonManeuverGroup;
import com.directions.route.HereRoutingJsonResponse.JsonManeuvers;
import com.directions.route.HereRoutingJsonResponse.JsonResponse;
import com.directions.route.HereRoutingJsonResponse.JsonRoute;
import com.directions.route.HereRoutingJsonResponse.JsonShape;
import com.directions.route.HereRoutingJsonResponse.JsonStop;
import com.directions.route.HereRoutingJsonResponse.JsonWayPoint;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RoutingParserHere implements RoutingParser {

    /**
     * The URL ends with '?', so the first parameter, app_id, has no leading '&'.
     */
    public static String BASE_URL = "https://route.api.here.com/routing/7.2/calculateroute.json?";

    // number of additional alternative routes
    private static final int ALTERNATIVES = 2;

    private String appIdKey;

    private String appCodeKey;

    public RoutingParserHere(String appIdKey, String appCodeKey) {
        this.appIdKey = appIdKey;
        this.appCodeKey = appCodeKey;
    }

    @Override
    public String constructUrl(final RoutingParams params) {
        LatLng departureLocation = params.getDepartureLocation();
        LatLng arrivalLocation = params.getArrivalLocation();

        final StringBuffer url = new StringBuffer(BASE_URL);
        try {
            // The credentials go in unencoded; only the mode, the waypoints and the attribute
            // lists below are URL-encoded.
            url.append("app_id=").append(appIdKey);
            url.append("&app_code=").append(appCodeKey);

            final String transpMode = "fastest;publicTransportTimeTable";
            // The one-argument encode uses the platform default charset. The semicolon becomes
            // %3B, giving fastest%3BpublicTransportTimeTable.
            final String transpModeEncoded = URLEncoder.encode(transpMode);

            url.append("&mode=" + transpModeEncoded);

            String representation = "navigation";
            url.append("&representation=").append(representation);

            url.append("&waypoint0=");
            final StringBuffer dLoc = new StringBuffer("");
            dLoc.append(departureLocation.latitude).append(",").append(departureLocation.longitude);
            // Coordinates are joined with a comma and encoded, so 37.98,23.72 becomes
            // 37.98%2C23.72. The two-argument encode declares UnsupportedEncodingException, which
            // makes constructUrl return null.
            final String dLocEncoded = URLEncoder.encode(dLoc.toString(), "utf-8");
            url.append(dLocEncoded);

            final StringBuffer aLoc = new StringBuffer("");
            aLoc.append(arrivalLocation.latitude).append(",").append(arrivalLocation.longitude);
            final String aLocEncoded = URLEncoder.encode(aLoc.toString(), "utf-8");
            url.append("&waypoint1=").append(aLocEncoded);

            url.append("&routeattributes=" + URLEncoder.encode("waypoints,summary,shape,legs"));
            url.append("&maneuverattributes=" + URLEncoder.encode("direction,action"));

            // Unlike the Google parser, this sends the caller's language from RoutingParams.
            url.append("&language=").append(params.getLanguage());

            if (params.getDepartureTime() != null) {
                // The departure is formatted in the device's default time zone, with no offset in
                // the text. An arrival time in params is never sent.
                final String timeFormatted =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(params
                                .getDepartureTime());
                url.append("&departure=").append(timeFormatted);
            } else {
                url.append("&departure=now");
            }
            url.append("&instructionFormat=text");
            url.append("&combineChange=true");

            url.append("&alternatives=" + ALTERNATIVES);
            url.append("&jsonAttributes=49");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return url.toString();
    }

    private Date utcDateTimeToDate(String utcDateTime) {
        if (utcDateTime == null) return null;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            final Date dt = sdf.parse(utcDateTime);
            sdf.setTimeZone(TimeZone.getDefault());
            final String formatted = sdf.format(dt);
            final Date local = sdf.parse(formatted);
            return local;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only the leading yyyy-MM-dd'T'HH:mm in the default time zone. Parsing stops there, so
     * trailing seconds or an offset are ignored and the clock time is taken as local. Returns null
     * for null or unparsable text.
     */
    private Date isoDateTimeToDate(String utcDateTime) {
        if (utcDateTime == null) return null;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        sdf.setTimeZone(TimeZone.getDefault());
        try {
            final Date dt = sdf.parse(utcDateTime);
            return dt;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null date passes through as null, so a missing departure gives a missing arrival. E.g.
     * 08:15 plus 2,700 seconds gives 09:00.
     */
    private static Date addSeconds(Date dateTime, Integer seconds) {
        if (dateTime == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    /**
     * Formats 24-hour hours and minutes only, in the default zone; null in gives null out.
     */
    private static String timePartText(Date dateTime) {
        if (dateTime == null) return null;
        final SimpleDateFormat tm = new SimpleDateFormat("HH:mm");
        return tm.format(dateTime);
    }

    /**
     * Returns null when the wrapper or its response is null; otherwise returns a list, possibly
     * empty, ordered by sort. Routes with no legs or a null first leg are skipped, and a route is
     * added only when it has maneuver groups.
     */
    public List<Route> jsonResponseToRoutes(final HereRoutingJsonResponse jsonResponse) {
        // Guards..
        if (jsonResponse == null) {
            return null;
        }

        final JsonResponse response = jsonResponse.response;
        if (response == null) {
            return null;
        }

        final List<Route> routes = new ArrayList<Route>();

        // The response language selects the wording of the duration and distance texts, for routes
        // and for segments.
        final String language = response.language;
        for (final JsonRoute route : response.routes) {
            final Route r = new Route();

            JsonWayPoint wpFrom = null;
            JsonWayPoint wpTo = null;

            if (route.legs == null || route.legs.length == 0) {
                continue;
            }
            JsonLeg leg = route.legs[0];
            if (leg == null) {
                continue;
            }

            // Start and end come from the first and last waypoint labels; with a single waypoint,
            // both come from that one.
            if (route.waypoints != null) {
                if (route.waypoints.length > 0) {
                    wpFrom = route.waypoints[0];
                    wpTo = route.waypoints[route.waypoints.length - 1];
                    r.setStart_address(wpFrom.label);
                    r.setEnd_address(wpTo.label);
                }
                r.setName(r.getStart_address() + " to " + r.getEnd_address());
            }

            if (response.sourceAttribution != null) {
                r.setCopyright(response.sourceAttribution.attribution);
            }

            int durationSeconds = 0;
            int distance = 0;
            // Summary totals take precedence. Without a summary, the first leg's travelTime and
            // length are used, so any later legs are not counted.
            if (route.summary != null) {
                durationSeconds = route.summary.travelTime;
                distance = route.summary.distance;
            } else {
                durationSeconds = leg.travelTime;
                distance = leg.length;
            }
            r.setDuration(durationSeconds);
            r.setDurationText(RouteDictionary.durationSecondsToText(durationSeconds, language));

            String distanceText = RouteDictionary.distanceMetersToText(distance, language);
            r.setDistanceText(distanceText);
            // Times are set only when there is a summary. The arrival is derived, not read: a
            // departure of 08:15 with 2,700 s of travel gives 09:00. A departure that fails to
            // parse leaves null texts and zero epoch times.
            if (route.summary != null) {
                final Date departure = isoDateTimeToDate(route.summary.departure);
                final Date arrival = addSeconds(departure, durationSeconds);
                String depTimeText = timePartText(departure);
                String arrivalTimeText = timePartText(arrival);

                r.setDepartureTimeText(depTimeText);
                r.setDeparture_time(departure == null ? 0 : departure.getTime());
                r.setArrivalTimeText(arrivalTimeText);
                r.setArrival_time(arrival == null ? 0 : arrival.getTime());
            }

            // The route's path comes from the first leg's shape only.
            final JsonShape shapes = leg.getShapeLocations();

            if (shapes != null) {
                r.addPoints(shapes.getLocations());
            }

            r.setLength(distance);

            if (wpFrom != null) {
                if (wpFrom.mappedPosition != null) {
                    r.setStart_location(wpFrom.mappedPosition.toLatLng());
                }
            }

            if (wpTo != null) {
                if (wpTo.mappedPosition != null) {
                    r.setEnd_location(wpTo.mappedPosition.toLatLng());
                }
            }


            // segments

            if (route.maneuverGroups != null) {
                for (final JsonManeuverGroup man : route.maneuverGroups) {
                    final Segment seg = new Segment();
                    // The group's maneuvers supply its start, end, length, duration and time, as
                    // well as its points and inner steps.
                    final JsonManeuvers jMans = route.maneuversOfGroup(man);

                    final LatLng waypointsOrigin = jMans.getStartLocation();
                    final LatLng waypointsDestination = jMans.getEndLocation();

                    final int groupSegsLength = jMans.getDistance();
                    final int groupSegsDuration = jMans.getDuration();
                    String groupSegsTimeText = jMans.getTimeText();
                    // The time text is parsed and shortened to HH:mm; if parsing fails, it becomes
                    // null.
                    if (groupSegsTimeText != null) {
                        final Date groupSegsTime =
                                isoDateTimeToDate(groupSegsTimeText);
                        groupSegsTimeText = timePartText(groupSegsTime);
                    }

                    seg.setStart(waypointsOrigin);
                    seg.setEnd(waypointsDestination);
                    seg.setPoint(waypointsOrigin);
                    seg.setTime(groupSegsTimeText);
                    seg.setLength(groupSegsLength);
                    // Whole kilometers: meters are rounded to the nearest 100, then integer
                    // division drops the fraction. 1,449 m gives round(14.49) = 14 and 14 / 10 =
                    // 1; 950 m gives 10 / 10 = 1; 949 m gives 0.
                    seg.setDistance(Math.round(groupSegsLength / 100.0) / 10);
                    seg.setDistanceText(RouteDictionary.distanceMetersToText(groupSegsLength, language));
                    seg.setDuration(groupSegsDuration);
                    seg.setDurationText(RouteDictionary.durationSecondsToText(groupSegsDuration, language));

                    final TransportMode segTransportMode = man.getTransportMode();
                    seg.setTransportMode(segTransportMode);
                    seg.setInstruction(man.getInstructions());
                    // group points
                    seg.addPoints(jMans.getShapeLocations().getLocations());

                    // Each maneuver in the group becomes an inner step holding its instruction,
                    // action and shape, mirroring the Google parser's inner steps.
                    final List<Segment> steps = new ArrayList<Segment>();
                    for (final JsonManeuver iStep : jMans) {
                        final Segment stepSeg = new Segment();
                        stepSeg.setInstruction(iStep.instruction);
                        stepSeg.setManeuver(iStep.action);
                        stepSeg.addPoints(iStep.getShapeLocations().getLocations());
                        steps.add(stepSeg);
                    }

                    seg.setSteps(steps);

                    // Stops come from the group's first and last line stop. Each stop and the line
                    // may be absent, leaving the matching field of TransitDetails unset.
                    if (man.getTransportMode() == TransportMode.PublicTransporation) {
                        final TransitDetails transitDetails = new TransitDetails();
                        final JsonStop departureStop = jMans.getFirstLineStop();
                        final JsonStop arrivalStop = jMans.getLastLineStop();
                        final JsonLine jLine = jMans.getLine();

                        if (departureStop != null) {
                            final TransitStop aDepartureStop = departureStop.toTransitStop();
                            transitDetails.setDeparture_stop(aDepartureStop);
                        }

                        if (arrivalStop != null) {
                            final TransitStop aArrivalStop = arrivalStop.toTransitStop();
                            transitDetails.setArrival_stop(aArrivalStop);
                        }

                        String transitTimeText = jMans.getTimeText(); // Format: yyyy-MM-dd'T'HH:mm
                        Date transitTime = null;
                        if (transitTimeText != null) {
                            transitTime = isoDateTimeToDate(transitTimeText);
                            transitTimeText = timePartText(transitTime);
                        }
                        transitDetails.setDepartuteTimeText(transitTimeText);
                        // The departure epoch time is set only when the text parsed.
                        if (transitTime != null) {
                            transitDetails.setDeparture_time(transitTime.getTime());
                        }
                        transitDetails.setNum_stops(jMans.getLineStopoCount());

                        if (jLine != null) {
                            final TransitLine aLine = jLine.toTransitLine();
                            transitDetails.setTransitLine(aLine);
                        }
                        seg.setTransitDetails(transitDetails);
                    }
                    r.addSegment(seg);
                }
                routes.add(r);
            }


        }
        return sort(routes);
    }

    /**
     * Sorts in place and returns the same list. Shorter total duration comes first, then shorter
     * walking duration. Collections.sort is stable, so full ties keep the service's order. E.g.
     * two 1,800 s routes with 300 s and 600 s of walking come out in that order.
     */
    List<Route> sort(final List<Route> routes) {
        Collections.sort(routes, new Comparator<Route>() {
            @Override
            public int compare(Route a, Route b) {
                final int ad = a.getDuration();
                final int bd = b.getDuration();
                if (ad < bd) {
                    return -1;
                } else if (ad > bd) {
                    return 1;
                } else {
                    // Sort by total walking duration, if there's a tie.
                    final int aw = a.getWalkingDuration();
                    final int bw = b.getWalkingDuration();
                    if (aw < bw) {
                        return -1;
                    } else if (aw > bw) {
                        return 1;
                    }
                }
                // Likely equal.
                return 0;
            }
        });
        return routes;
    }

    @Override
    public List<Route> routesFromJson(final String jsonRoutes) {
        final Gson gson = new Gson();
        final HereRoutingJsonResponse jsonResponse =
                gson.fromJson(jsonRoutes, HereRoutingJsonResponse.class);

        return jsonResponseToRoutes(jsonResponse);
    }


}
