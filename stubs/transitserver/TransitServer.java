// Stand-in for the city's transit server and for the HERE and Google directions services, which
// can't be reached here. It serves the made-up network of network.json over HTTP on this machine,
// in the shapes the app parses, and computes every reply from that data, the request and the
// clock. Tests and the start run it in-process; it also runs alone: java transitserver.TransitServer PORT
package transitserver;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * Answers HTTP on the loopback address from one in-memory Network. Requests are routed by path:
 * names ending in the HERE or Google routing paths go to here and google, and getStopArrivals
 * paths go to stopArrivals. Every other request is chosen by the first slash-separated word of the
 * act query parameter. Unknown acts and absent data give a 404, and any RuntimeException gives a
 * 500 that carries its text. Both routing answers are built from the same single-ride itinerary of
 * Network.plan, so each reply holds at most one route with one bus leg. Reminders live in a
 * TreeMap keyed by an id counter and last only as long as the process.
 */
public class TransitServer {

    private final Network network = Network.load();
    private final HttpServer server;
    private final Map<Integer, Map<String, Object>> reminders = new TreeMap<>();
    private int nextReminderId = 1;

    private TransitServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "application/json", json(error(e.toString())), false);
                }
            }
        });
        server.start();
    }

    /**
     * Starts a server on the port (0 for any free port).
     */
    public static TransitServer start(int port) throws IOException {
        return new TransitServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The address the app's Api.WebServer takes.
     */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public String hereUrl() {
        return "http://127.0.0.1:" + port() + "/routing/7.2/calculateroute.json?";
    }

    public String googleUrl() {
        return "http://127.0.0.1:" + port() + "/maps/api/directions/json?";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TransitServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Transit server at " + server.apiUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String rawQuery = String.valueOf(exchange.getRequestURI().getRawQuery());
        if (path.endsWith("/calculateroute.json")) {
            sendJson(exchange, here(query));
            return;
        }
        if (path.endsWith("/directions/json")) {
            sendJson(exchange, google(query));
            return;
        }
        if (path.contains("/getStopArrivals/")) {
            String[] parts = path.substring(path.indexOf("/getStopArrivals/") + 17).split("/");
            Network.Stop stop = network.stop(Integer.parseInt(parts[0]));
            if (stop == null) {
                send(exchange, 404, "application/json", json(error("unknown stop")), false);
            } else {
                sendJson(exchange, stopArrivals(stop));
            }
            return;
        }
        int actAt = rawQuery.indexOf("act=");
        if (actAt < 0) {
            send(exchange, 404, "application/json", json(error("no act")), false);
            return;
        }
        String act = URLDecoder.decode(rawQuery.substring(actAt + 4).split("&")[0], "UTF-8");
        String[] args = act.split("/", -1);
        boolean english = !"el".equals(query.get("lang")) && !path.contains("/el");
        Object reply;
        switch (args[0]) {
            case "getUVersions":
                reply = versions();
                break;
            case "getLines":
            case "getStopsW":
            case "getRoutes":
            case "getRouteStops":
            case "getMasterlines":
            case "getMasterlinesDetails":
            case "getSched_Cats":
            case "getSched_entriesW":
            case "getSched_line_cats":
            case "getSched_series":
                send(exchange, 200, "text/plain; charset=UTF-8", table(args[0]), true);
                return;
            case "getStopArrivalsAlt":
                reply = stopArrivalsAlt(network.stop(intArg(query.get("p1"))));
                break;
            case "getBusLocation":
                reply = busLocations(network.route(intArg(query.get("p1"))));
                break;
            case "getRouteDetailPerRoute":
                reply = routeDetail(network.route(intArg(query.get("p1"))));
                break;
            case "getDailyScheduleMobile":
                reply = dailySchedule(network.line(intArg(query.get("line_code"))));
                break;
            case "getSchedules":
                reply = schedules(network.route(intArg(args[1])), english);
                break;
            case "getAnnouncement":
                reply = announcement(english, exchange);
                break;
            case "getNewsList":
                reply = newsList(english);
                break;
            case "getNews":
                Network.News news = news(intArg(query.get("p2")));
                if (news == null) {
                    send(exchange, 404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>", false);
                } else {
                    send(exchange, 200, "text/html; charset=UTF-8", "<html><body><h1>" + Network.name(news.title, english)
                            + "</h1><p>" + news.date + "</p><p>" + Network.name(news.body, english) + "</p></body></html>", false);
                }
                return;
            case "arrivalReminder":
                reply = addReminder(query.get("p1").split("/", -1));
                break;
            case "reminderSelect":
                reply = selectReminders(query.get("p1"));
                break;
            case "reminderDelete":
                reply = reminders.remove(intArg(args[1]));
                break;
            case "arrivalReminderById":
                reply = reminders.get(intArg(args[1]));
                break;
            case "getEsavlDirections":
                reply = esavlDirections(args, !english);
                break;
            default:
                reply = null;
        }
        if (reply == null) {
            send(exchange, 404, "application/json", json(error("not found: " + act)), false);
        } else {
            sendJson(exchange, reply);
        }
    }

    private static int intArg(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return query;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", message);
        return error;
    }

    private static String json(Object value) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(value);
    }

    private void sendJson(HttpExchange exchange, Object reply) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json(reply), false);
    }

    private static void send(HttpExchange exchange, int status, String type, String body, boolean gzip) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------- transit data

    private static final String[] TABLES = {"LINES", "STOPS", "ROUTES", "ROUTE STOPS", "MASTERLINES", "MASTERLINES_DETAIL",
            "SCHED_CATS", "SCHED_SERIES", "SCHED_ENTRIES"};

    /**
     * Every table the app downloads by its own version. Schedule line categories ride along with
     * the other schedule tables, so they have none here.
     */
    private List<Object> versions() {
        List<Object> versions = new ArrayList<>();
        for (String table : TABLES) {
            versions.add(map("UV_DESCR", table, "UV_LASTUPDATELONG", network.version));
        }
        return versions;
    }

    private static String sql(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    private static String tuples(List<Object[]> rows) {
        StringBuilder text = new StringBuilder();
        for (Object[] row : rows) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append('(');
            for (int i = 0; i < row.length; i++) {
                text.append(i > 0 ? "," : "").append(sql(row[i]));
            }
            text.append(')');
        }
        return text.toString();
    }

    /**
     * A table as SQL value tuples in the column order of the app's insert for it.
     */
    String table(String act) {
        List<Object[]> rows = new ArrayList<>();
        Map<Network.Line, List<Network.Route>> lines = network.routesByLine();
        switch (act) {
            case "getLines":
                for (Network.Line line : lines.keySet()) {
                    Object[] row = new Object[18];
                    Network.Route outbound = lines.get(line).get(0);
                    row[0] = line.id;
                    row[1] = line.code;
                    row[2] = outbound.descr(false);
                    row[3] = outbound.descr(true);
                    for (int day = 0; day < 7; day++) {
                        row[4 + day * 2] = line.routes[0];
                        row[5 + day * 2] = line.routes[1];
                    }
                    rows.add(row);
                }
                break;
            case "getStopsW":
                for (Network.Stop stop : network.stops) {
                    StringBuilder terminals = new StringBuilder();
                    StringBuilder terminalsEng = new StringBuilder();
                    for (Network.Route route : network.routesAt(stop)) {
                        Network.Stop last = route.stops.get(route.stops.size() - 1);
                        if (last != stop) {
                            terminals.append('|').append(Network.name(last.name, false));
                            terminalsEng.append('|').append(Network.name(last.name, true));
                        }
                    }
                    rows.add(new Object[]{stop.id, stop.code, stop.name[0], stop.name[1], stop.street[0], stop.street[1],
                            stop.heading, stop.lng, stop.lat, 0, 0, terminals.toString(), terminalsEng.toString()});
                }
                break;
            case "getRoutes":
                for (Network.Route route : network.routes) {
                    rows.add(new Object[]{route.id, route.line.id, route.descr(false), route.descr(true), route.direction,
                            routeMetres(route)});
                }
                break;
            case "getRouteStops":
                for (Network.Route route : network.routes) {
                    for (int i = 0; i < route.stops.size(); i++) {
                        rows.add(new Object[]{route.id * 100 + i + 1, route.id, route.stops.get(i).id, i + 1});
                    }
                }
                break;
            case "getMasterlines":
                for (Network.Line line : lines.keySet()) {
                    Network.Route outbound = lines.get(line).get(0);
                    rows.add(new Object[]{line.ml, line.code, outbound.descr(false), outbound.descr(true), 0});
                }
                break;
            case "getMasterlinesDetails":
                for (Network.Line line : lines.keySet()) {
                    rows.add(new Object[]{line.ml, line.ml, line.id, 1});
                }
                break;
            case "getSched_Cats":
                for (Network.DayType type : network.dayTypes) {
                    rows.add(new Object[]{type.id, type.name[0], type.name[1], type.week, "111111111111"});
                }
                break;
            case "getSched_line_cats":
                for (Network.Line line : lines.keySet()) {
                    for (Network.DayType type : network.dayTypes) {
                        rows.add(new Object[]{line.ml, type.id, "111111111111"});
                    }
                }
                break;
            case "getSched_series":
                for (Network.Line line : lines.keySet()) {
                    rows.add(new Object[]{line.ml, "S" + line.code, line.ml});
                }
                break;
            case "getSched_entriesW":
                int id = 1;
                for (Network.Line line : lines.keySet()) {
                    Network.Route outbound = lines.get(line).get(0);
                    Network.Route back = lines.get(line).get(1);
                    int duration = network.duration(outbound);
                    for (Network.DayType type : network.dayTypes) {
                        List<Integer> go = network.departures(outbound, type.id);
                        List<Integer> come = network.departures(back, type.id);
                        for (int k = 0; k < go.size(); k++) {
                            rows.add(new Object[]{id++, type.id, line.ml, k + 1,
                                    line.id, 0, Network.hhmm(go.get(k)), Network.hhmm(go.get(k) + duration),
                                    line.id, 0, Network.hhmm(come.get(k)), Network.hhmm(come.get(k) + duration),
                                    k, k, remark(go.get(k)), remark(come.get(k))});
                        }
                    }
                }
                break;
            default:
                throw new IllegalArgumentException(act);
        }
        return tuples(rows);
    }

    private static int routeMetres(Network.Route route) {
        int metres = 0;
        for (int i = 0; i + 1 < route.stops.size(); i++) {
            Network.Stop a = route.stops.get(i);
            Network.Stop b = route.stops.get(i + 1);
            metres += (int) Math.round(Network.metres(a.lat, a.lng, b.lat, b.lng));
        }
        return metres;
    }

    private String remark(int departure) {
        return departure < network.nightServiceUntil ? network.nightServiceRemark : null;
    }

    // ---------------------------------------------------------------- live data

    private Object stopArrivalsAlt(Network.Stop stop) {
        if (stop == null) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        List<Object> routes = new ArrayList<>();
        for (Network.Route route : network.routesAt(stop)) {
            List<Object> arrivals = new ArrayList<>();
            for (Network.Arrival arrival : network.arrivals(route, stop, now)) {
                arrivals.add(map("veh", String.valueOf(arrival.trip.vehicleCode()), "time", String.valueOf((int) arrival.minutes)));
            }
            routes.add(map("route", route.id, "next", network.nextDeparture(route, now), "arrivals", arrivals));
        }
        return map("routes", routes);
    }

    private Object stopArrivals(Network.Stop stop) {
        Calendar now = Calendar.getInstance();
        List<Object> arrivals = new ArrayList<>();
        for (Network.Route route : network.routesAt(stop)) {
            for (Network.Arrival arrival : network.arrivals(route, stop, now)) {
                arrivals.add(map("route_code", route.id, "veh_code", arrival.trip.vehicleCode(), "btime2", (int) arrival.minutes));
            }
        }
        return arrivals;
    }

    private Object busLocations(Network.Route route) {
        if (route == null) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        List<Object> buses = new ArrayList<>();
        for (Network.Trip trip : network.trips(route, now)) {
            double[] position = network.position(trip, now);
            if (position != null) {
                buses.add(map("VEH_NO", trip.vehicleNumber(), "CS_LAT", position[0], "CS_LNG", position[1]));
            }
        }
        return buses;
    }

    private Object routeDetail(Network.Route route) {
        if (route == null) {
            return null;
        }
        List<Object> points = new ArrayList<>();
        for (Network.Stop stop : route.stops) {
            points.add(map("x", stop.lng, "y", stop.lat));
        }
        return points;
    }

    // ---------------------------------------------------------------- timetables, news

    private Object dailySchedule(Network.Line line) {
        if (line == null) {
            return null;
        }
        int dayType = network.dayType(Calendar.getInstance());
        Map<String, Object> schedule = new LinkedHashMap<>();
        for (Network.Route route : network.routesByLine().get(line)) {
            List<Object> entries = new ArrayList<>();
            for (int departure : network.departures(route, dayType)) {
                String remark = remark(departure);
                entries.add(map("time", Network.hhmm(departure), "msg", remark == null ? "" : remark));
            }
            schedule.put(route.direction == 1 ? "go" : "come", entries);
        }
        return schedule;
    }

    private Object schedules(Network.Route route, boolean english) {
        if (route == null) {
            return null;
        }
        int today = network.dayType(Calendar.getInstance());
        List<Object> entries = new ArrayList<>();
        for (Network.DayType type : network.dayTypes) {
            for (int departure : network.departures(route, type.id)) {
                entries.add(map("line_id_gr", route.line.code, "line_code", route.line.id, "sdc_code", type.id,
                        "sdc_desc", Network.name(type.name, english), "cd", type.id == today ? 1 : 0,
                        "sde_start1", Network.hhmm(departure)));
            }
        }
        return entries;
    }

    private Network.News news(int code) {
        for (Network.News news : network.news) {
            if (news.code == code) {
                return news;
            }
        }
        return null;
    }

    private Object announcement(boolean english, HttpExchange exchange) {
        Network.News news = news(network.announcement.newsCode);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/";
        return map("msg", Network.name(news.title, english),
                "url", base + "?lang=" + (english ? "en" : "el") + "&act=getNews&p1=&p2=" + news.code);
    }

    private Object newsList(boolean english) {
        List<Object> list = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        List<Network.News> newest = new ArrayList<>(network.news);
        Collections.reverse(newest);
        for (Network.News news : newest) {
            try {
                list.add(map("n_code", news.code, "n_title", Network.name(news.title, english),
                        "n_date_added", day.parse(news.date).getTime() / 1000));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- reminders

    /**
     * p1 holds unique/pntoken/platform/stop/route/days/hour/minute/minutes_before.
     */
    private synchronized Object addReminder(String[] p) {
        if (p.length < 9 || network.stop(intArg(p[3])) == null || network.route(intArg(p[4])) == null) {
            return null;
        }
        int id = nextReminderId++;
        reminders.put(id, map("mobileapp_arrival_reminder_id", id, "mobileapp_arrival_reminder_unique", p[0],
                "mobileapp_arrival_reminder_pntoken", p[1], "mobileapp_arrival_reminder_platform", p[2],
                "mobileapp_arrival_reminder_stop", intArg(p[3]), "mobileapp_arrival_reminder_route", intArg(p[4]),
                "mobileapp_arrival_reminder_day", p[5], "mobileapp_arrival_reminder_hour", intArg(p[6]),
                "mobileapp_arrival_reminder_minute", intArg(p[7]), "mobileapp_arrival_reminder_minutes_before", intArg(p[8])));
        return map("mobileapp_arrival_reminder_id", id);
    }

    private synchronized Object selectReminders(String unique) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> reminder : reminders.values()) {
            if (reminder.get("mobileapp_arrival_reminder_unique").equals(unique)) {
                list.add(reminder);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- itineraries

    private static String decimal(double value) {
        return String.valueOf(value).replace('.', ',');
    }

    /**
     * args: getEsavlDirections/ptype/method/maxwalk/startLng/startLat/endLng/endLat. Method 3
     * counts seconds, any other metres.
     */
    private Object esavlDirections(String[] args, boolean greek) {
        boolean timeBased = intArg(args[2]) == 3;
        Network.Itinerary it = network.plan(Double.parseDouble(args[5]), Double.parseDouble(args[4]),
                Double.parseDouble(args[7]), Double.parseDouble(args[6]), Calendar.getInstance(), intArg(args[3]));
        List<Object> segments = new ArrayList<>();
        if (it == null) {
            return segments;
        }
        boolean english = !greek;
        String board = Network.name(it.board.name, english);
        String alight = Network.name(it.alight.name, english);
        int[] lengths = timeBased
                ? new int[]{(int) Math.round(it.walkTo / Network.WALKING_METRES_PER_SECOND), it.rideStops() * network.minutesBetweenStops * 60,
                (int) Math.round(it.walkFrom / Network.WALKING_METRES_PER_SECOND)}
                : new int[]{it.walkTo, it.rideMetres(), it.walkFrom};
        String[] guides = english
                ? new String[]{"Walk to the stop " + board, "Take line " + it.route.line.code + " (" + it.route.descr(true) + ") from " + board + " to " + alight, "Walk from the stop " + alight + " to your destination"}
                : new String[]{"Περπατήστε ως τη στάση " + board, "Πάρτε τη γραμμή " + it.route.line.code + " (" + it.route.descr(false) + ") από " + board + " ως " + alight, "Περπατήστε από τη στάση " + alight + " ως τον προορισμό σας"};
        double[][] points = {{it.fromLng, it.fromLat, it.board.lng, it.board.lat}, {it.board.lng, it.board.lat, it.alight.lng, it.alight.lat},
                {it.alight.lng, it.alight.lat, it.toLng, it.toLat}};
        int sum = 0;
        for (int i = 0; i < 3; i++) {
            sum += lengths[i];
            boolean ride = i == 1;
            segments.add(map("conn_type", ride ? 1 : 2, "distance", lengths[i], "sumdistance", sum, "stepguide", guides[i],
                    "stopcode1", i == 2 ? it.alight.id : it.board.id, "stopcode2", i == 0 ? it.board.id : it.alight.id,
                    "route_code", ride ? it.route.id : null,
                    "wait", ride ? (int) Math.round((it.boardAt - it.leave) * 60 - it.walkTo / Network.WALKING_METRES_PER_SECOND) : null,
                    "stepfrom_x", decimal(points[i][0]), "stepfrom_y", decimal(points[i][1]),
                    "stepto_x", decimal(points[i][2]), "stepto_y", decimal(points[i][3])));
        }
        return segments;
    }

    private static final int MAX_WALK_METRES = 1500;

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static Calendar at(String departure) {
        Calendar time = Calendar.getInstance();
        if (departure != null && !"now".equals(departure)) {
            try {
                time.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(departure));
            } catch (ParseException e) {
                throw new IllegalArgumentException(departure);
            }
        }
        return time;
    }

    /**
     * The clock time of minutes after the day's midnight, on the day of the calendar.
     */
    private static Calendar clock(Calendar day, double minutes) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.SECOND, (int) Math.round(minutes * 60));
        return time;
    }

    private static List<String> shape(double[]... points) {
        List<String> shape = new ArrayList<>();
        for (double[] point : points) {
            shape.add(point[0] + "," + point[1]);
        }
        return shape;
    }

    private static Map<String, Object> position(double lat, double lng) {
        return map("latitude", lat, "longitude", lng);
    }

    /**
     * A HERE public transport routing answer for waypoint0 to waypoint1.
     */
    private Object here(Map<String, String> query) {
        // The HERE 7.2 service needs app credentials and a mode parameter, but this reads neither.
        // Any request with two waypoints gets a public transport answer. A missing waypoint makes
        // latLng throw here, so the reply is a 500 rather than a HERE error object.
        double[] from = latLng(query.get("waypoint0"));
        double[] to = latLng(query.get("waypoint1"));
        String language = query.get("language");
        boolean english = language == null || !language.startsWith("el");
        Calendar leaving = at(query.get("departure"));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        List<Object> routes = new ArrayList<>();
        Network.Itinerary it = network.plan(from[0], from[1], to[0], to[1], leaving, MAX_WALK_METRES);
        if (it != null) {
            String board = Network.name(it.board.name, english);
            String alight = Network.name(it.alight.name, english);
            List<double[]> ridden = new ArrayList<>();
            for (int i = it.route.stops.indexOf(it.board); i <= it.route.stops.indexOf(it.alight); i++) {
                ridden.add(new double[]{it.route.stops.get(i).lat, it.route.stops.get(i).lng});
            }
            int walkToSeconds = (int) Math.round(it.walkTo / Network.WALKING_METRES_PER_SECOND);
            int walkFromSeconds = (int) Math.round(it.walkFrom / Network.WALKING_METRES_PER_SECOND);
            int rideSeconds = (int) Math.round((it.alightAt - it.boardAt) * 60);
            List<Object> maneuvers = Arrays.<Object>asList(
                    map("id", "M1", "action", "depart", "instruction", (english ? "Walk to " : "Περπατήστε ως ") + board,
                            "travelTime", walkToSeconds, "length", it.walkTo, "time", iso.format(clock(leaving, it.leave).getTime()),
                            "position", position(it.fromLat, it.fromLng), "shape", shape(new double[]{it.fromLat, it.fromLng}, new double[]{it.board.lat, it.board.lng})),
                    map("id", "M2", "action", "enter", "instruction", (english ? "Take line " : "Πάρτε τη γραμμή ") + it.route.line.code,
                            "travelTime", rideSeconds, "length", it.rideMetres(), "time", iso.format(clock(leaving, it.boardAt).getTime()),
                            "stopName", board, "line", "L1", "stopCount", it.rideStops(), "position", position(it.board.lat, it.board.lng),
                            "shape", shape(ridden.toArray(new double[0][]))),
                    map("id", "M3", "action", "leave", "instruction", (english ? "Get off at " : "Κατεβείτε στη στάση ") + alight,
                            "travelTime", 0, "length", 0, "time", iso.format(clock(leaving, it.alightAt).getTime()),
                            "stopName", alight, "position", position(it.alight.lat, it.alight.lng)),
                    map("id", "M4", "action", "arrive", "instruction", english ? "Walk to your destination" : "Περπατήστε ως τον προορισμό σας",
                            "travelTime", walkFromSeconds, "length", it.walkFrom, "time", iso.format(clock(leaving, it.alightAt).getTime()),
                            "position", position(it.alight.lat, it.alight.lng), "shape", shape(new double[]{it.alight.lat, it.alight.lng}, new double[]{it.toLat, it.toLng})));
            List<String> legShape = new ArrayList<>();
            for (Object maneuver : maneuvers) {
                Object points = ((Map<?, ?>) maneuver).get("shape");
                if (points != null) {
                    for (Object point : (List<?>) points) {
                        legShape.add((String) point);
                    }
                }
            }
            int length = it.walkTo + it.rideMetres() + it.walkFrom;
            int travelTime = (int) Math.round((it.arrive - it.leave) * 60);
            routes.add(map(
                    "waypoints", Arrays.asList(map("label", english ? "Start" : "Αφετηρία", "mappedPosition", position(from[0], from[1])),
                            map("label", english ? "Destination" : "Προορισμός", "mappedPosition", position(to[0], to[1]))),
                    "legs", Collections.singletonList(map("travelTime", travelTime, "length", length, "maneuvers", maneuvers, "shape", legShape)),
                    "summary", map("travelTime", travelTime, "distance", length, "departure", iso.format(clock(leaving, it.leave).getTime())),
                    "maneuverGroups", Arrays.asList(
                            map("firstManeuver", "M1", "lastManeuver", "M1", "mode", "pedestrian", "summaryDescription", (english ? "Walk to " : "Περπατήστε ως ") + board),
                            map("firstManeuver", "M2", "lastManeuver", "M3", "mode", "publicTransport",
                                    "summaryDescription", (english ? "Take line " : "Πάρτε τη γραμμή ") + it.route.line.code + " " + it.route.descr(english),
                                    "arrivalDescription", (english ? "Get off at " : "Κατεβείτε στη στάση ") + alight),
                            map("firstManeuver", "M4", "lastManeuver", "M4", "mode", "pedestrian", "summaryDescription", english ? "Walk to your destination" : "Περπατήστε ως τον προορισμό σας")),
                    "publicTransportLines", Collections.singletonList(map("id", "L1", "lineName", it.route.line.code,
                            "companyName", network.agency, "type", "trolley".equals(it.route.line.vehicle) ? "railLight" : "busPublic",
                            "lineBackground", it.route.line.color))));
        }
        return map("response", map("language", language, "routes", routes, "sourceAttribution", map("attribution", network.agency)));
    }

    private static Map<String, Object> valueText(long value, String text) {
        return map("value", value, "text", text);
    }

    private static Map<String, Object> latLngJson(double lat, double lng) {
        return map("lat", lat, "lng", lng);
    }

    /**
     * Google's encoded polyline of the points.
     */
    static String encode(double[]... points) {
        StringBuilder text = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    text.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                text.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return text.toString();
    }

    /**
     * A Google directions answer (transit mode) for origin to destination.
     */
    private Object google(Map<String, String> query) {
        // Google's directions service refuses a request without a key and uses driving mode when
        // mode is absent. This ignores both key and mode and always answers in transit mode.
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        boolean english = !"el".equals(query.get("language"));
        Calendar leaving = Calendar.getInstance();
        // Google also accepts departure_time=now, but here only epoch seconds parse. A value of
        // now throws NumberFormatException, and the handler turns that into a 500 reply.
        if (query.get("departure_time") != null) {
            leaving.setTimeInMillis(Long.parseLong(query.get("departure_time")) * 1000);
        }
        List<Object> routes = new ArrayList<>();
        Network.Itinerary it = network.plan(from[0], from[1], to[0], to[1], leaving, MAX_WALK_METRES);
        if (it != null) {
            String board = Network.name(it.board.name, english);
            String alight = Network.name(it.alight.name, english);
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
            long leaveSeconds = clock(leaving, it.leave).getTimeInMillis() / 1000;
            long boardSeconds = clock(leaving, it.boardAt).getTimeInMillis() / 1000;
            long arriveSeconds = clock(leaving, it.arrive).getTimeInMillis() / 1000;
            List<double[]> ridden = new ArrayList<>();
            for (int i = it.route.stops.indexOf(it.board); i <= it.route.stops.indexOf(it.alight); i++) {
                ridden.add(new double[]{it.route.stops.get(i).lat, it.route.stops.get(i).lng});
            }
            int walkToSeconds = (int) Math.round(it.walkTo / Network.WALKING_METRES_PER_SECOND);
            int walkFromSeconds = (int) Math.round(it.walkFrom / Network.WALKING_METRES_PER_SECOND);
            int rideSeconds = (int) Math.round((it.alightAt - it.boardAt) * 60);
            List<Object> steps = Arrays.<Object>asList(
                    map("start_location", latLngJson(it.fromLat, it.fromLng), "end_location", latLngJson(it.board.lat, it.board.lng),
                            "distance", valueText(it.walkTo, it.walkTo + " m"), "duration", valueText(walkToSeconds, (walkToSeconds + 59) / 60 + " min"),
                            "travel_mode", "WALKING", "html_instructions", (english ? "Walk to <b>" : "Περπατήστε ως <b>") + board + "</b>",
                            "polyline", map("points", encode(new double[]{it.fromLat, it.fromLng}, new double[]{it.board.lat, it.board.lng}))),
                    map("start_location", latLngJson(it.board.lat, it.board.lng), "end_location", latLngJson(it.alight.lat, it.alight.lng),
                            "distance", valueText(it.rideMetres(), it.rideMetres() + " m"), "duration", valueText(rideSeconds, rideSeconds / 60 + " min"),
                            "travel_mode", "TRANSIT", "html_instructions", (english ? "Bus towards " : "Λεωφορείο προς ") + Network.name(it.route.stops.get(it.route.stops.size() - 1).name, english),
                            "polyline", map("points", encode(ridden.toArray(new double[0][]))),
                            "transit_details", map(
                                    "arrival_stop", map("location", latLngJson(it.alight.lat, it.alight.lng), "name", alight),
                                    "departure_stop", map("location", latLngJson(it.board.lat, it.board.lng), "name", board),
                                    "departure_time", valueText(boardSeconds, hm.format(clock(leaving, it.boardAt).getTime())),
                                    "headsign", Network.name(it.route.stops.get(it.route.stops.size() - 1).name, english),
                                    "num_stops", it.rideStops(),
                                    "line", map("name", it.route.descr(english), "short_name", it.route.line.code, "color", it.route.line.color,
                                            "vehicle", map("type", "trolley".equals(it.route.line.vehicle) ? "TROLLEYBUS" : "BUS"),
                                            "agencies", Collections.singletonList(map("name", network.agency))))),
                    map("start_location", latLngJson(it.alight.lat, it.alight.lng), "end_location", latLngJson(it.toLat, it.toLng),
                            "distance", valueText(it.walkFrom, it.walkFrom + " m"), "duration", valueText(walkFromSeconds, (walkFromSeconds + 59) / 60 + " min"),
                            "travel_mode", "WALKING", "html_instructions", english ? "Walk to your destination" : "Περπατήστε ως τον προορισμό σας",
                            "polyline", map("points", encode(new double[]{it.alight.lat, it.alight.lng}, new double[]{it.toLat, it.toLng}))));
            int length = it.walkTo + it.rideMetres() + it.walkFrom;
            int duration = (int) (arriveSeconds - leaveSeconds);
            // Google's routes also carry bounds and an overview_polyline, and its Time objects
            // carry a time_zone. These answers have none of them, and the transit step's details
            // give no arrival_time.
            routes.add(map("copyrights", network.agency, "warnings", new ArrayList<Object>(),
                    "legs", Collections.singletonList(map(
                            "start_address", english ? "Start" : "Αφετηρία", "end_address", english ? "Destination" : "Προορισμός",
                            "duration", valueText(duration, (duration + 59) / 60 + " min"), "distance", valueText(length, length + " m"),
                            "departure_time", valueText(leaveSeconds, hm.format(clock(leaving, it.leave).getTime())),
                            "arrival_time", valueText(arriveSeconds, hm.format(clock(leaving, it.arrive).getTime())),
                            "start_location", latLngJson(it.fromLat, it.fromLng), "end_location", latLngJson(it.toLat, it.toLng),
                            "steps", steps))));
        }
        return map("status", routes.isEmpty() ? "ZERO_RESULTS" : "OK", "routes", routes);
    }
}
