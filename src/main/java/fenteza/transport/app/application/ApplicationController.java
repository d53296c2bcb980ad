/*
 * Application subclass that sets up the app once per process and holds shared static settings.
 * onCreate sets up multidex, the default Calligraphy font, version-bound preference setup, Stetho,
 * a receiver for connectivity changes and, from API 26, the notification channel. Analytics
 * trackers are created on first request and then cached. The rest are static switches, database
 * settings and web service operation names.
 */
package fenteza.transport.app.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.att.android.tfa.R;
import com.directions.route.RoutingApi;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.receivers.NetworkChangeReceiver;
import fenteza.transport.app.services.EsavlUpdater;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ApplicationController extends MultiDexApplication {

    public static enum TrackerName {
        APP_TRACKER;
    }

    /**
     * Routing provider used by default; the field is public and static, so any code can switch it
     * at runtime.
     */
    public static RoutingApi routingApi = RoutingApi.Here;

    public final String TAG = getClass().getSimpleName();

    private RequestQueue mRequestQueue;

    /**
     * Cache of one tracker per enum value. Only getAppTracker reads it, under this instance's
     * lock.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public LocalPrefs localPrefs;

    public static int lineToCheck = 799;

    public static boolean isOASTH = false;

    public static boolean isOASA = true;

    public static boolean isReminderEnabled = false;

    public static boolean GCMENabled = false;

    private static ApplicationController sInstance;

    private boolean firstInstall;

    /**
     * Set by onCreate, or by the constructor that takes a Context, so getContext returns null
     * until one of them runs.
     */
    private static Context mContext;

    public static boolean MasterLinesNotUsedForUI = true;

    public synchronized Tracker getAppTracker() {
        return getTracker(TrackerName.APP_TRACKER);
    }

    private Tracker getTracker(TrackerName appTracker) {
        // On the first request this builds the tracker from the R.xml.app_tracker configuration
        // and turns on automatic activity reports. Later calls return the cached object. An enum
        // value other than APP_TRACKER would cache null.
        if (!mTrackers.containsKey(appTracker)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAutoActivityReports(this);
            Tracker t = null;
            if (appTracker == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            }


            mTrackers.put(appTracker, t);

        }
        return mTrackers.get(appTracker);
    }

    /**
     * The application itself, reached on the first call through the context given, so an Activity
     * passed in is not retained. Later calls ignore the argument.
     */
    public static ApplicationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = (ApplicationController) context.getApplicationContext();
        }
        return sInstance;
    }

    public String font = "fonts/Arimo-Regular.ttf";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the preferences call below, which receives this same context.
        mContext = this;
        MultiDex.install(this);
        CalligraphyConfig.initDefault(font, R.attr.fontPath);
        LocalPrefs.setInitializedForCurrentVersionOnce(mContext);
        initializeStetho();

        //Network Broadcast Start
        final IntentFilter intentFilter = new IntentFilter();

        // Registered at runtime on the application itself, so the receiver stays in place for the
        // life of the process.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkChangeReceiver r = new NetworkChangeReceiver();
        this.registerReceiver(r, intentFilter);
        //Network Broadcast End

        createNotificationChannel();

    }

    public ApplicationController() {

    }

    public void initializeStetho() {
        Stetho.initializeWithDefaults(this);
    }


    /**
     * Only writes the static context; sInstance is still filled only through getInstance.
     */
    public ApplicationController(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    // Notification channels exist only from Android 8.0 (API 26) on
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // Uses the channel id from EsavlUpdater, so that service's notifications post to this
            // channel. High importance lets them show as heads-up alerts.
            NotificationChannel channel = new NotificationChannel(EsavlUpdater.NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Schema version and file name of the local database.
     */
    public static final int DATABASE_VERSION = 6;

    //The database file name
    public static final String DATABASE_NAME = "tfa.db";


    //Web service base address
    public static final String WebServer = "https://telematics.oasa.gr/api/";

   /**
    * Names of web service operations. Some values differ from the constant name: getSched_entries
    * and getStops map to names ending in W.
    */
   public static final String getLines = "getLines";
    public static final String getMasterlines = "getMasterlines";
    public static final String getMasterlinesDetails = "getMasterlinesDetails";
    public static final String getRouteStops = "getRouteStops";
    public static final String getRoutes = "getRoutes";
    public static final String getRoute_Detail = "getRoute_Detail";
    public static final String getSched_Cats = "getSched_Cats";
    public static final String getSched_entries = "getSched_entriesW";
    public static final String getSched_line_cats = "getSched_line_cats";
    public static final String getSched_series = "getSched_series";
    public static final String getStops = "getStopsW";

    /**
     * Compile-time switches, so code guarded by them is fixed when the app is built.
     */
    public static final boolean directionsInHouse = false;

    public static final boolean directionsEnabled = true;

    public static boolean MasterLineConceptWithLine = true;

    public static boolean TimetablesMustIncludeLineSelectionAsChania = true;
}
