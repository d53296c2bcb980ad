package fenteza.transport.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.att.android.tfa.R;

import com.directions.route.RoutingApi;
import com.directions.route.RoutingParserGoogle;
import com.directions.route.RoutingParserHere;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.events.EsavlUpdateEvents;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.services.EsavlUpdater;
import fenteza.transport.app.ui.activity.ActivityHome;
import transitserver.TransitServer;
import utils.MyUtils;

/**
 * Does the host's part for a test: runs the transit server replacement, points the app's settings
 * at it, hands enqueued work to the updater service as the system would, and runs the main
 * looper while the app waits for its answers. Each test starts from a fresh app: the app's
 * singletons are dropped between tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWorkJobScheduler.class, ShadowHostGeocoder.class})
public abstract class HostTest {

    protected TransitServer server;
    protected Application app;
    /**
     * Drives the lifecycle of the home screen that startHome started.
     */
    protected ActivityController<ActivityHome> homeController;

    @Before
    public void startHost() throws Exception {
        clear(DatabaseManager.class, "instance");
        clear(ApplicationController.class, "sInstance");
        clear(MyUtils.class, "instance");
        Field queue = VolleyRequestSingletton.class.getDeclaredField("instance");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            requestQueue((VolleyRequestSingletton) queue.get(null)).stop();
            queue.set(null, null);
        }
        ApplicationController.routingApi = RoutingApi.Here;
        ApplicationController.isReminderEnabled = false;
        ShadowWorkJobScheduler.work.clear();
        ShadowHostGeocoder.addresses.clear();
        server = TransitServer.start(0);
        Api.WebServer = server.apiUrl();
        RoutingParserHere.BASE_URL = server.hereUrl();
        RoutingParserGoogle.BASE_URL = server.googleUrl();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /**
     * The Volley queue the app's requests go through.
     */
    public static RequestQueue requestQueue(VolleyRequestSingletton volley) throws Exception {
        Field field = VolleyRequestSingletton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        return (RequestQueue) field.get(volley);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, its clock going on 50 ms a turn, until the condition holds, for 10 s
     * at most.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Hears how updates end: completed (also after a failure) or not needed.
     */
    public static class UpdateEnds {
        public int ended;

        public void onEvent(EsavlUpdateEvents event) {
            if (event.isCompleted() || event.isNotNeedUpdate()) {
                ended++;
            }
        }
    }

    /**
     * Runs the work enqueued for the updater, one after the other, each on a thread of its own as
     * JobScheduler would, and checks that each update has ended when its work returns, as the
     * job then ends.
     */
    public void runEnqueuedUpdates() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        UpdateEnds ends = new UpdateEnds();
        EventBus.getDefault().register(ends);
        try {
            while (!ShadowWorkJobScheduler.work.isEmpty()) {
                Intent work = ShadowWorkJobScheduler.work.remove(0);
                int before = ends.ended;
                EsavlUpdater service = Robolectric.setupService(EsavlUpdater.class);
                Method onHandleWork = EsavlUpdater.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                Thread job = new Thread(() -> {
                    try {
                        onHandleWork.invoke(service, work);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                job.start();
                waitFor("the work to return", () -> !job.isAlive());
                shadowOf(Looper.getMainLooper()).idle();
                if (ends.ended == before) {
                    fail("the work returned before its update ended");
                }
            }
        } finally {
            EventBus.getDefault().unregister(ends);
        }
    }

    /**
     * Whether the fragment on screen is of the class and its list shows some stops.
     */
    public static boolean listsStops(ActivityHome home, Class<?> fragment) {
        return fragment.isInstance(home.getFragmentManager().findFragmentById(R.id.container))
                && ((ListView) home.findViewById(R.id.listView_stops)).getAdapter() instanceof HeaderViewListAdapter
                && !((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.listView_stops)).getAdapter()).getWrappedAdapter().isEmpty();
    }

    /**
     * The stops the list of the fragment on screen shows, once it shows some.
     */
    public static List<Stops> listed(ActivityHome home, Class<?> fragment) {
        waitFor("stops listed", () -> listsStops(home, fragment));
        ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.listView_stops)).getAdapter()).getWrappedAdapter();
        List<Stops> stops = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            stops.add((Stops) adapter.getItem(i));
        }
        return stops;
    }

    /**
     * Gives the app location permission and puts the device at the place, now.
     */
    public void setDeviceLocation(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
    }

    /**
     * Installs an app on the device that views links of the scheme.
     */
    public void installViewer(String packageName, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ComponentName viewer = new ComponentName(packageName, packageName + ".View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Starts the app from its launcher intent, plus the extras given, and lets the first-start
     * download finish.
     */
    public ActivityHome startHome(Intent extras) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            launcher.putExtras(extras);
        }
        homeController = Robolectric.buildActivity(ActivityHome.class, launcher).setup();
        runEnqueuedUpdates();
        return homeController.get();
    }

    /**
     * The app's data as a first start downloads it.
     */
    public void downloadData() throws Exception {
        EsavlUpdater.enqueueWork(app, EsavlUpdater.UpdateCause.FirstTime, false, false);
        runEnqueuedUpdates();
    }
}
