// Part of the stand-in for the transit server and the routing services (see TransitServer): the
// made-up network of network.json and what follows from it by the clock: timetables, the
// vehicles on the routes, their arrivals at stops, and itineraries.
package transitserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Network {

    static class Stop {
        int id;
        String code;
        String[] name;
        String[] street;
        double lat;
        double lng;
        double heading;
    }

    static class DayType {
        int id;
        String[] name;
        String week;
    }

    static class Line {
        int id;
        int ml;
        String code;
        String vehicle;
        String color;
        int[] stops;
        int[] routes;
        Map<String, Integer> headway;
        int returnOffset;
    }

    static class News {
        int code;
        String date;
        String[] title;
        String[] body;
    }

    static class Announcement {
        int newsCode;
    }

    long version;
    String agency;
    List<Stop> stops;
    List<DayType> dayTypes;
    List<Line> lines;
    int minutesBetweenStops;
    int nightServiceUntil;
    String nightServiceRemark;
    Announcement announcement;
    List<News> news;

    /**
     * A line in one direction (1 outbound, 2 return).
     */
    static class Route {
        int id;
        Line line;
        int direction;
        List<Stop> stops = new ArrayList<>();

        String descr(boolean english) {
            return Network.name(stops.get(0).name, english) + " - " + Network.name(stops.get(stops.size() - 1).name, english);
        }
    }

    /**
     * A vehicle's run along a route, leaving its first stop at departure minutes after today's
     * midnight (negative for yesterday's runs).
     */
    static class Trip {
        Route route;
        int departure;

        int vehicleCode() {
            int number = 100 + Math.floorMod(route.id * 31 + departure, 900);
            return "trolley".equals(route.line.vehicle) ? 5000 + number : number;
        }

        String vehicleNumber() {
            return String.format("%04d", vehicleCode());
        }
    }

    static class Arrival {
        Trip trip;
        double minutes;
    }

    final List<Route> routes = new ArrayList<>();

    static Network load() {
        try (Reader in = new InputStreamReader(Network.class.getResourceAsStream("network.json"), StandardCharsets.UTF_8)) {
            Network network = new Gson().fromJson(in, Network.class);
            network.buildRoutes();
            return network;
        } catch (Exception e) {
            throw new IllegalStateException("network.json can't be read", e);
        }
    }

    private void buildRoutes() {
        for (Line line : lines) {
            for (int direction = 1; direction <= 2; direction++) {
                Route route = new Route();
                route.id = line.routes[direction - 1];
                route.line = line;
                route.direction = direction;
                for (int stopId : line.stops) {
                    route.stops.add(stop(stopId));
                }
                if (direction == 2) {
                    Collections.reverse(route.stops);
                }
                routes.add(route);
            }
        }
    }

    static String name(String[] greekAndEnglish, boolean english) {
        return greekAndEnglish[english ? 1 : 0];
    }

    Stop stop(int id) {
        for (Stop stop : stops) {
            if (stop.id == id) {
                return stop;
            }
        }
        return null;
    }

    Route route(int id) {
        for (Route route : routes) {
            if (route.id == id) {
                return route;
            }
        }
        return null;
    }

    Line line(int id) {
        for (Line line : lines) {
            if (line.id == id) {
                return line;
            }
        }
        return null;
    }

    /**
     * The day type in force on the calendar's day.
     */
    int dayType(Calendar day) {
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        for (DayType type : dayTypes) {
            if (type.week.charAt(weekday - 1) == '1') {
                return type.id;
            }
        }
        return dayTypes.get(0).id;
    }

    int duration(Route route) {
        return (route.stops.size() - 1) * minutesBetweenStops;
    }

    /**
     * Departures from the route's first stop on a day of that type, in minutes after midnight.
     */
    List<Integer> departures(Route route, int dayType) {
        int headway = route.line.headway.get(String.valueOf(dayType));
        List<Integer> departures = new ArrayList<>();
        for (int minute = route.direction == 1 ? 0 : route.line.returnOffset; minute < 24 * 60; minute += headway) {
            departures.add(minute);
        }
        return departures;
    }

    static int minutesOfDay(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    static double exactMinutesOfDay(Calendar time) {
        return minutesOfDay(time) + time.get(Calendar.SECOND) / 60.0;
    }

    static String hhmm(int minutes) {
        int m = Math.floorMod(minutes, 24 * 60);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    /**
     * The route's runs of yesterday, today and tomorrow, by today's clock.
     */
    List<Trip> trips(Route route, Calendar now) {
        List<Trip> trips = new ArrayList<>();
        for (int dayOffset = -1; dayOffset <= 1; dayOffset++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_MONTH, dayOffset);
            for (int departure : departures(route, dayType(day))) {
                Trip trip = new Trip();
                trip.route = route;
                trip.departure = departure + dayOffset * 24 * 60;
                trips.add(trip);
            }
        }
        return trips;
    }

    List<Route> routesAt(Stop stop) {
        List<Route> result = new ArrayList<>();
        for (Route route : routes) {
            if (route.stops.contains(stop)) {
                result.add(route);
            }
        }
        return result;
    }

    /**
     * The vehicles of the route that reach the stop within the next hour, soonest first. A vehicle
     * ends its run at the route's last stop, so it doesn't arrive at the first again.
     */
    List<Arrival> arrivals(Route route, Stop stop, Calendar now) {
        List<Arrival> arrivals = new ArrayList<>();
        int index = route.stops.indexOf(stop);
        double nowMinutes = exactMinutesOfDay(now);
        for (Trip trip : trips(route, now)) {
            double minutes = trip.departure + index * minutesBetweenStops - nowMinutes;
            if (minutes >= 0 && minutes <= 60) {
                Arrival arrival = new Arrival();
                arrival.trip = trip;
                arrival.minutes = minutes;
                arrivals.add(arrival);
            }
        }
        Collections.sort(arrivals, new Comparator<Arrival>() {
            @Override
            public int compare(Arrival a, Arrival b) {
                return Double.compare(a.minutes, b.minutes);
            }
        });
        return arrivals;
    }

    /**
     * Where the run's vehicle is now, between two stops of its route, or null off its run.
     */
    double[] position(Trip trip, Calendar now) {
        double elapsed = exactMinutesOfDay(now) - trip.departure;
        if (elapsed < 0 || elapsed > duration(trip.route)) {
            return null;
        }
        int from = Math.min((int) (elapsed / minutesBetweenStops), trip.route.stops.size() - 2);
        double fraction = (elapsed - from * minutesBetweenStops) / minutesBetweenStops;
        Stop a = trip.route.stops.get(from);
        Stop b = trip.route.stops.get(from + 1);
        return new double[]{a.lat + (b.lat - a.lat) * fraction, a.lng + (b.lng - a.lng) * fraction};
    }

    /**
     * The route's next departure from its first stop today, "HH:mm", or "-".
     */
    String nextDeparture(Route route, Calendar now) {
        int nowMinutes = minutesOfDay(now);
        for (int departure : departures(route, dayType(now))) {
            if (departure >= nowMinutes) {
                return hhmm(departure);
            }
        }
        return "-";
    }

    /**
     * Lines in code order with their routes, keyed by line.
     */
    Map<Line, List<Route>> routesByLine() {
        Map<Line, List<Route>> result = new LinkedHashMap<>();
        for (Route route : routes) {
            if (!result.containsKey(route.line)) {
                result.put(route.line, new ArrayList<Route>());
            }
            result.get(route.line).add(route);
        }
        return result;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static final double WALKING_METRES_PER_SECOND = 1.2;

    /**
     * A trip: walk to a stop, ride one route to another stop, walk on. Times are minutes after
     * today's midnight; distances are metres.
     */
    static class Itinerary {
        double fromLat, fromLng, toLat, toLng;
        Route route;
        Stop board;
        Stop alight;
        int walkTo;
        int walkFrom;
        double leave;
        double boardAt;
        double alightAt;
        double arrive;
        Trip trip;

        int rideStops() {
            return route.stops.indexOf(alight) - route.stops.indexOf(board);
        }

        int rideMetres() {
            int metres = 0;
            for (int i = route.stops.indexOf(board); i < route.stops.indexOf(alight); i++) {
                Stop a = route.stops.get(i);
                Stop b = route.stops.get(i + 1);
                metres += (int) Math.round(Network.metres(a.lat, a.lng, b.lat, b.lng));
            }
            return metres;
        }
    }

    /**
     * The trip that arrives soonest, leaving at the given time, with walks of at most maxWalk
     * metres at each end; null if no route joins the two places.
     */
    Itinerary plan(double fromLat, double fromLng, double toLat, double toLng, Calendar leaving, int maxWalk) {
        Itinerary best = null;
        double leave = exactMinutesOfDay(leaving);
        for (Route route : routes) {
            for (int i = 0; i < route.stops.size(); i++) {
                Stop board = route.stops.get(i);
                double walkTo = metres(fromLat, fromLng, board.lat, board.lng);
                if (walkTo > maxWalk) {
                    continue;
                }
                for (int j = i + 1; j < route.stops.size(); j++) {
                    Stop alight = route.stops.get(j);
                    double walkFrom = metres(alight.lat, alight.lng, toLat, toLng);
                    if (walkFrom > maxWalk) {
                        continue;
                    }
                    double atStop = leave + walkTo / WALKING_METRES_PER_SECOND / 60;
                    Trip caught = null;
                    for (Trip trip : trips(route, leaving)) {
                        double passes = trip.departure + i * minutesBetweenStops;
                        if (passes >= atStop && (caught == null || passes < caught.departure + i * minutesBetweenStops)) {
                            caught = trip;
                        }
                    }
                    if (caught == null) {
                        continue;
                    }
                    double arrive = caught.departure + j * minutesBetweenStops + walkFrom / WALKING_METRES_PER_SECOND / 60;
                    if (best == null || arrive < best.arrive) {
                        best = new Itinerary();
                        best.fromLat = fromLat;
                        best.fromLng = fromLng;
                        best.toLat = toLat;
                        best.toLng = toLng;
                        best.route = route;
                        best.board = board;
                        best.alight = alight;
                        best.walkTo = (int) Math.round(walkTo);
                        best.walkFrom = (int) Math.round(walkFrom);
                        best.leave = leave;
                        best.boardAt = caught.departure + i * minutesBetweenStops;
                        best.alightAt = caught.departure + j * minutesBetweenStops;
                        best.arrive = arrive;
                        best.trip = caught;
                    }
                }
            }
        }
        return best;
    }
}
