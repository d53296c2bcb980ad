/*
 * Maps a decoded public transport routing answer onto the app's transit model. Gson fills the
 * nested Json* classes by field name, so these names must match the answer's keys.
 * maneuversOfGroup gathers one maneuver group's maneuvers across the route's legs into a
 * JsonManeuvers list. That list sums lengths and travel times and joins shapes into points. It
 * also finds the "enter" and "leave" maneuvers, which become TransitStop values, and resolves the
 * boarded JsonLine, which becomes a TransitLine.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a HERE public transport routing answer (lower camel case, plural array names).
 * A route's maneuver groups name the first and last of its legs' maneuvers by id.
 */
public class HereRoutingJsonResponse {

    JsonResponse response;

    static class JsonResponse {
        String language;
        List<JsonRoute> routes;
        JsonSourceAttribution sourceAttribution;
    }

    static class JsonSourceAttribution {
        String attribution;
    }

    static class JsonPosition {
        double latitude;
        double longitude;

        LatLng toLatLng() {
            return new LatLng(latitude, longitude);
        }
    }

    static class JsonSummary {
        int travelTime;
        int distance;
        String departure;
    }

    static class JsonRoute {
        JsonLeg[] legs;
        JsonWayPoint[] waypoints;
        JsonSummary summary;
        List<JsonManeuverGroup> maneuverGroups;
        List<JsonLine> publicTransportLines;

        /**
         * The maneuvers from the group's first to its last, with the route's lines to resolve
         * theirs.
         */
        JsonManeuvers maneuversOfGroup(JsonManeuverGroup group) {
            // The list keeps the route's lines so that getLine can resolve the boarded line
            // without a reference back to the route.
            JsonManeuvers maneuvers = new JsonManeuvers(publicTransportLines);
            boolean inGroup = false;
            for (JsonLeg leg : legs) {
                for (JsonManeuver maneuver : leg.maneuvers) {
                    // The id check comes before the add, so the first maneuver is itself
                    // collected; with first "m3" and last "m5" over m1..m6, the result is m3, m4,
                    // m5.
                    if (maneuver.id.equals(group.firstManeuver)) {
                        inGroup = true;
                    }
                    if (inGroup) {
                        maneuvers.add(maneuver);
                    }
                    // This is checked after the add, so the last maneuver is included, and
                    // returning here stops the scan across later legs. When first and last share
                    // an id, the group holds just that maneuver.
                    if (maneuver.id.equals(group.lastManeuver)) {
                        return maneuvers;
                    }
                }
            }
            // Reached when lastManeuver is never met: the list then runs from the first maneuver
            // to the route's end, or stays empty if firstManeuver isn't found either.
            return maneuvers;
        }
    }

    static class JsonLeg {
        int travelTime;
        int length;
        List<JsonManeuver> maneuvers;
        List<String> shape;

        JsonShape getShapeLocations() {
            // A leg without shape gives null here, unlike JsonManeuver.getShapeLocations, which
            // gives an empty shape.
            return shape == null ? null : new JsonShape(shape);
        }
    }

    static class JsonWayPoint {
        String label;
        JsonPosition mappedPosition;
    }

    /**
     * A shape given as "latitude,longitude" texts.
     */
    static class JsonShape {
        private final List<String> points;

        JsonShape(List<String> points) {
            this.points = points;
        }

        List<LatLng> getLocations() {
            List<LatLng> locations = new ArrayList<LatLng>();
            for (String point : points) {
                // Only the first two comma parts are read, so "37.98,23.72" gives LatLng(37.98,
                // 23.72) and any further part is ignored.
                String[] latLng = point.split(",");
                locations.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
            }
            return locations;
        }
    }

    static class JsonManeuverGroup {
        String firstManeuver;
        String lastManeuver;
        String mode;
        String summaryDescription;
        String arrivalDescription;

        TransportMode getTransportMode() {
            return TransportMode.fromHereIdentifier(mode);
        }

        String getInstructions() {
            // With no arrival text the summary stands alone; otherwise the two are joined by one
            // space.
            return arrivalDescription == null ? summaryDescription : summaryDescription + " " + arrivalDescription;
        }
    }

    /**
     * Where a ride is boarded or left.
     */
    static class JsonStop {
        String stopName;
        JsonPosition position;

        TransitStop toTransitStop() {
            TransitStop stop = new TransitStop();
            stop.setName(stopName);
            stop.setLocation(position.toLatLng());
            return stop;
        }
    }

    /**
     * One maneuver. A ride's "enter" and "leave" maneuvers are its stops; "enter" names the line
     * and the number of stops ridden.
     */
    static class JsonManeuver extends JsonStop {
        String id;
        String instruction;
        String action;
        int travelTime;
        int length;
        String time;
        String line;
        int stopCount;
        List<String> shape;

        JsonShape getShapeLocations() {
            return new JsonShape(shape == null ? new ArrayList<String>() : shape);
        }
    }

    /**
     * The maneuvers of one group, in order.
     */
    static class JsonManeuvers extends ArrayList<JsonManeuver> {
        private final List<JsonLine> lines;

        JsonManeuvers(List<JsonLine> lines) {
            this.lines = lines;
        }

        LatLng getStartLocation() {
            return isEmpty() ? null : get(0).position.toLatLng();
        }

        LatLng getEndLocation() {
            List<LatLng> shape = getShapeLocations().getLocations();
            // The end is the last point of all maneuver shapes joined. It falls back to the last
            // maneuver's position when no maneuver carries a shape, and is null for an empty
            // group.
            return shape.isEmpty() ? (isEmpty() ? null : get(size() - 1).position.toLatLng()) : shape.get(shape.size() - 1);
        }

        int getDistance() {
            int distance = 0;
            for (JsonManeuver maneuver : this) {
                // Values add up as given: maneuvers of 120 and 380 give 500.
                distance += maneuver.length;
            }
            return distance;
        }

        int getDuration() {
            int duration = 0;
            for (JsonManeuver maneuver : this) {
                duration += maneuver.travelTime;
            }
            return duration;
        }

        String getTimeText() {
            return isEmpty() ? null : get(0).time;
        }

        JsonShape getShapeLocations() {
            List<String> shape = new ArrayList<String>();
            for (JsonManeuver maneuver : this) {
                if (maneuver.shape != null) {
                    shape.addAll(maneuver.shape);
                }
            }
            return new JsonShape(shape);
        }

        private JsonManeuver withAction(String action) {
            for (JsonManeuver maneuver : this) {
                // The literal is compared first, so a maneuver whose action is null is passed
                // over. The first match wins when several maneuvers share the action.
                if (action.equals(maneuver.action)) {
                    return maneuver;
                }
            }
            return null;
        }

        JsonStop getFirstLineStop() {
            return withAction("enter");
        }

        JsonStop getLastLineStop() {
            return withAction("leave");
        }

        JsonLine getLine() {
            JsonManeuver enter = withAction("enter");
            if (enter == null || lines == null) {
                return null;
            }
            for (JsonLine line : lines) {
                // The "enter" maneuver names its line by id. The result is null when no line has
                // that id.
                if (line.id.equals(enter.line)) {
                    return line;
                }
            }
            return null;
        }

        int getLineStopoCount() {
            JsonManeuver enter = withAction("enter");
            // A group without an "enter" maneuver reports zero stops.
            return enter == null ? 0 : enter.stopCount;
        }
    }

    static class JsonLine {
        String id;
        String lineName;
        String companyName;
        String type;
        String lineBackground;

        TransitLine toTransitLine() {
            TransitLine line = new TransitLine();
            line.setName(lineName);
            // The line name serves as both full and short name, and the type text maps through
            // TransitType.fromHereIdentifier.
            line.setShort_name(lineName);
            line.setAgencyName(companyName);
            line.setColor(lineBackground);
            line.setType(TransitType.fromHereIdentifier(type));
            return line;
        }
    }
}
