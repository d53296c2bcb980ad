package fenteza.transport.app.network;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenteza.transport.app.events.ArrivalReminderSentEvents;
import fenteza.transport.app.model.Announcement;
import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.EsavlDirectionsRequest;
import fenteza.transport.app.model.News;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.fragment.AnnouncementListener;

import utils.MyUtils;

/**
 * This class contains all the api calls to the backend server.
 */
public class Api {

    /**
     * These statics are public and mutable, and every URL builder below reads them when it is
     * called.
     */
    public static String EncryptionKey = "ENCRYPTION_KEY_PLACEHOLDER",
            EncryptionSalt = "ENCRYPTION_SALT_PLACEHOLDER";
    //server static url base
    public static String WebServer = "https://telematics.oasa.gr/api/";

    public static String getNewsListURL(String lang) {
        // lang is concatenated without encoding, so callers must pass a URL-safe value such as
        // "el" or "en".
        return WebServer + "?lang=" + lang + "&act=getNewsList";
    }

    public static String getNews(String lang, News selectedNews) {
        // p1 is sent empty and the news code goes in p2, e.g. code 12 gives
        // "...&act=getNews&p1=&p2=12".
        return WebServer + "?lang=" + lang + "&act=getNews&p1=&p2=" + selectedNews.getN_code();
    }

    /**
     * Get the schledule for specific route ,day and direction
     *
     * @param lang            the user language preference
     * @param selectedLineId  the route id)
     * @param selectedTripdir the route direction
     * @param selectedDay     the day
     * @return String that contains the request for the server
     */
    public static String getSchedules(String lang, int selectedLineId, int selectedTripdir, String selectedDay) {
        return WebServer + "?lang=" + lang + "&act=getSchedules/" + selectedLineId + "/" + selectedTripdir + "/" + selectedDay;

    }

    /**
     * Gets the ESAVL suggestion for between start and end
     *
     * @param esavlDirectionsRequest request parameters
     * @return String that contains the request for the server
     */
    public static String getEsavlDirections(EsavlDirectionsRequest esavlDirectionsRequest) {
        // Overwrites the request's locale as a side effect, so the caller sees "en" or "el"
        // afterwards whatever it set before.
        if (MyUtils.isNotGreek()){
            esavlDirectionsRequest.setLocale("en");
        }else{
            esavlDirectionsRequest.setLocale("el");

        }

        // The segment order is ptype, method, maxwalk, then start and end points, each with
        // longitude before latitude.
        return WebServer + "?lang=" + esavlDirectionsRequest.getLocale() + "&act=getEsavlDirections/" + esavlDirectionsRequest.getPtype() + "/"
                + esavlDirectionsRequest.getMethod() + "/"
                + esavlDirectionsRequest.getMaxwalk() + "/"
                + esavlDirectionsRequest.getStart().getLongitude() + "/"
                + esavlDirectionsRequest.getStart().getLatitude() + "/"
                + esavlDirectionsRequest.getEnd().getLongitude() + "/"
                + esavlDirectionsRequest.getEnd().getLatitude();
    }

    /**
     * Get the reminder url based on it's id
     *
     * @param id the id of the reminder
     * @return the url
     */
    public static String getReminderUrl(int id) {
        // The language is fixed to "el" here regardless of the user's preference.
        return WebServer + "?lang=el&act=arrivalReminderById/" + id;
    }

    /**
     * Sends a web request to delete a reminder
     *
     * @param mReminder - the reminder that will be deleted
     * @param context   The context
     */
    public static void deleteReminders(final ArrivalReminder mReminder, Context context) {
        // Instantiate the RequestQueue.
        final String url = WebServer + "?lang=el&act=reminderDelete/" + mReminder.getMobileapp_arrival_reminder_id();
        // One event instance is posted from whichever callback runs, and it carries the reminder,
        // so subscribers know which reminder the result refers to.
        final EventBus bus = EventBus.getDefault();
        final ArrivalReminderSentEvents event = new ArrivalReminderSentEvents();
        event.setReminder(mReminder);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On failure the flag is set to null rather than false, so subscribers
                        // reading it must handle null.
                        event.setIsDeletedEvent(true);
                        bus.post(event);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                event.setIsDeletedEvent(null);
                bus.post(event);
            }
        });
        // Tags the request with this method's name, so queued requests can be cancelled by that tag.
        stringRequest.setTag("deleteReminders");
        // Add the request to the RequestQueue.
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * @param context  the context
     * @param listener This interface is used for notifying the caller when an announcement has been loaded
     */
    public static void mainAnnouncement(Context context, final AnnouncementListener listener) {
        // Instantiate the RequestQueue.
        final String currentLang = MyUtils.getCurrentLang();
        final String str = "%s?act=getAnnouncement&lang=%s";
        final String url = String.format(str, WebServer, currentLang);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        // Any parse failure is swallowed, so the listener is not called when the
                        // body is not a valid Announcement.
                        try {
                            Gson gson = new Gson();
                            Announcement announcement = gson.fromJson(response, Announcement.class);
                            if (listener != null) {
                                listener.onAnnouncement(announcement);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, so the listener gets no callback when the request fails.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Add the request to the RequestQueue.
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Send a web request to retrieve the current reminders that exist on the server.
     *
     * @param reminder_unique The id that binds the reminders to the device
     * @param context The context
     */
    public static void getReminders(String reminder_unique, final Context context) {
        final ArrivalReminderSentEvents event = new ArrivalReminderSentEvents();
        final EventBus bus = EventBus.getDefault();
        final List<ArrivalReminder> reminders = new ArrayList<>();
        // Instantiate the RequestQueue.
        final String url = WebServer + "?lang=el&act=reminderSelect&p1=" + reminder_unique;
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Passes the application context, so the database manager is not handed
                        // the caller's context.
                        DatabaseManager dataManager = DatabaseManager.getInstance(context.getApplicationContext());
                        try {
                            // A JSONException stops parsing at that element, but the reminders
                            // parsed before it are still posted.
                            JSONArray jsonArrayReminder = new JSONArray(response);
                            for (int i = 0; i < jsonArrayReminder.length(); i++) {
                                JSONObject jsonObject = jsonArrayReminder.getJSONObject(i);
                                ArrivalReminder reminder = new ArrivalReminder();
                                reminder.setMobileapp_arrival_reminder_id(jsonObject.getInt("mobileapp_arrival_reminder_id"));
                                // Takes the first matching route; a route missing from the local
                                // data stops parsing here, as a JSONException does.
                                reminder.setRoute(dataManager.getRoute(-1, jsonObject.getInt("mobileapp_arrival_reminder_route")).get(0));
                                reminder.setStop(dataManager.getStop(jsonObject.getInt("mobileapp_arrival_reminder_stop")));
                                reminder.setHour(jsonObject.getInt("mobileapp_arrival_reminder_hour"));
                                // Days arrive as a comma-separated string, e.g. "1,3,5" becomes
                                // [1, 3, 5], the same format addReminder sends.
                                String [] split= jsonObject.getString("mobileapp_arrival_reminder_day").split(",");
                                ArrayList<Integer> day = new ArrayList<Integer>();
                                for (int j=0;j< split.length;j++){
                                    // A non-numeric day stops parsing too.
                                    day.add(Integer.parseInt(split[j]));
                                }
                                reminder.setDay(day);
                                reminder.setMinute(jsonObject.getInt("mobileapp_arrival_reminder_minute"));
                                reminder.setMinutes_before(jsonObject.getInt("mobileapp_arrival_reminder_minutes_before"));
                                reminders.add(reminder);
                            }
                        } catch (JSONException | RuntimeException e) {
                            e.printStackTrace();
                        }
                        event.setReminders(reminders);
                        bus.post(event);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            event.setReminder(null);
                bus.post(event);
            }
        });
        stringRequest.setTag("getReminders");

        // Add the request to the RequestQueue.
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends a web request in order to add a new reminder to the server.
     *
     * @param reminder the ArrivalReminder object
     * @param activity the activity
     */
    public static void addReminder(final ArrivalReminder reminder, Activity activity) {
        int index = 0;
        String day = "";

        // Joins the days without a trailing comma: [1, 3, 5] gives "1,3,5". An empty list gives an
        // empty segment, leaving "//" in the URL.
        for (Integer i : reminder.getDay()) {
            day += i;
            index++;
            if (index != reminder.getDay().size()) {
                day += ",";
            }
        }
        // After p1 the path order is unique id, push token, platform, stop, route, days, hour,
        // minute and minutes before.
        final ArrivalReminderSentEvents event = new ArrivalReminderSentEvents();
        final EventBus bus = EventBus.getDefault();
        // Instantiate the RequestQueue.
        final String url = WebServer + "?lang=el&act=arrivalReminder&p1=" + reminder.getReminder_unique() + "/" + reminder.getPntoken() + "/" + reminder.getPlatform() +
                "/" + reminder.getStop().getSTOP_ID() + "/" + reminder.getRoute().getROUTE_ID() + "/" + day + "/" + reminder.getHour() + "/" + reminder.getMinute() + "/" + reminder.getMinutes_before();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success posts the reminder that was passed in. The response body is not
                        // read, so no server-assigned id is set on it.
                        event.setReminder(reminder);
                        bus.post(event);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null reminder tells subscribers that the add failed.
                event.setReminder(null);
                bus.post(event);
            }
        });
        stringRequest.setTag("addReminder");
        // Add the request to the RequestQueue.
        VolleyRequestSingletton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Opens a TLSv1.2 connection to the server that trusts the bundled certificate
     * and writes the response to the standard output.
     */
    public static void trustEveryone() {
        try {
            // The relative path is resolved against the process working directory.
            InputStream fis = new FileInputStream("../sslcert/certificate_oasa_telematics.crt");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate ca = (X509Certificate) cf.generateCertificate(fis);
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(algorithm);

            // The key store starts empty, so the only certificate chains accepted on this
            // connection are those ending at the one loaded CA, not the system CAs.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Create an empty trustStore
            trustStore.load(null);
            // Add CA to the trustStore
            trustStore.setCertificateEntry("caCert", ca);

            // Creates a TrustManager that trusts CAs in trustStore
            trustFactory.init(trustStore);


            // Now get an SSLContext that uses trustFactory:
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, trustFactory.getTrustManagers(), null);
            // This URL is written out again here, so changing WebServer does not affect it.
            URL url = new URL("https://telematics.oasa.gr/api/");
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setSSLSocketFactory(sslContext.getSocketFactory());
            InputStream is = con.getInputStream();
            byte[] buf = new byte[4096];
            int len;

            // Copies the body in chunks of up to 4096 bytes until read returns -1 at the end of
            // the stream.
            while ((len = is.read(buf)) != -1) {
                System.out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
