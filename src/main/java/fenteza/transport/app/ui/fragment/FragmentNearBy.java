/*
 * Shows a paged list of the stops nearest the device, found in the local database from a fresh
 * location fix. Each load-more request from the paging list runs initStart. It checks that a
 * location provider is on, or else offers the settings screen. It then gets location permission,
 * tries the cached fix, and falls back to live updates. onLocationAquired stores the fix and
 * starts AsyncDbStopsLoad. That task fetches the page at offset starter, appends it to stops and
 * calls loadStops, which rebuilds the adapter. The fix, stops, starter and searchingForLocation
 * are shared across the lifecycle callbacks and both threads of the task.
 */
package fenteza.transport.app.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.att.android.tfa.R;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentNearBy extends Fragment {
    /**
     * Key under which newInstance stores the section number that onAttach later reports to the
     * home activity.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Receives location updates from the fused location provider
     */
    LocationCallback locationCallback;

    private SensorManager mSensorManager;


    /**
     * Last device location
     */
    Location location;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Holds every page loaded so far: onPostExecute appends each new page, and nothing in this
     * class removes entries.
     */
    private List<Stops> stops;
    /**
     * Set again in setupFields, once the fragment has an activity; the constructor runs before
     * attachment.
     */
    fenteza.transport.app.ui.activity.ActivityHome parent;
    private PagingListView stopsListView;
    MyUtils utils_2 = new MyUtils();
    Handler mHandler = new Handler();
    private int pager = 0;
    /**
     * True while live location updates are requested; onResume uses it to ask again for updates
     * that onStop removed, and the load task clears it when it ends or is cancelled.
     */
    public boolean searchingForLocation;
    AdapterListViewStops adapter2;
    /**
     * start position of search
     */
    private int starter = 0;
    /**
     * number of loaded stops per page
     */
    private int itemsPerPage = 12;
    private View rootView;
    RequestQueue queue;
    /**
     * First visible row, captured before the adapter is rebuilt so the list reopens at the same
     * place.
     */
    int scrollPosition;
    AsyncDbStopsLoad asyncDbStops;
    boolean alreadyshownInternetMessage = false;
    float devide_degree;
    SensorEventListener sensor_listener;
    public Menu menu;


    public static FragmentNearBy newInstance(int sectionNumber) {
        FragmentNearBy fragment = new FragmentNearBy();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentNearBy() {
        parent = (ActivityHome) getActivity();
        stops = new ArrayList<>();
    }

    MyUtils myUtils = new MyUtils();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~Nearby");

        // The client must exist before requestLocation, onLocationAquired or onStop use it.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // A result may hold several fixes; only the newest is used.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                onLocationAquired(locationResult.getLastLocation());
            }
        };

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is prepared again each time it opens, so its item is added only once.
        if (menu.findItem(R.id.map_view) == null)
            getActivity().getMenuInflater().inflate(R.menu.fragmentnearby, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Map button: opens the stops already loaded on a map, centred on the current fix.
        if (item.getItemId() == R.id.map_view) {

            //show map
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

            if (available != ConnectionResult.SUCCESS) {
                // 1122 is only the request code the error dialog reports back with.
                GooglePlayServicesUtil.getErrorDialog(available, getActivity(), 1122).show();
            } else {
                // The copy shares its Stops objects with stops, so clearing routes and lines here
                // clears them in the fragment's list too.
                ArrayList<Stops> stopsToSend = new ArrayList<>();
                for (Stops st : stops) {
                    stopsToSend.add(st);
                    st.setArrivingRoutes(new ArrayList<>());
                    st.setLines(new ArrayList<>());
                }
                if (location == null) {
                    // With no fix yet, an empty Location sends latitude and longitude 0.0.
                    location = new Location("");
                }
                startActivity(new Intent(parent, ActStopsMap.class)
                        .putExtra("Stops", stopsToSend)
                        .putExtra("curLat", location.getLatitude())
                        .putExtra("curLon", location.getLongitude()));
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts on the result 200 ms later rather than inside this callback. Only RESULT_CANCELED is
        // handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resultCode == Activity.RESULT_CANCELED) {
                    switch (requestCode) {

                        case 1:
                            // returned from the location source settings
                            initStart();
                            Log.v(TAG, "onActivityResult");

                            break;

                        case REQUEST_CHECK_SETTINGS:

                            checkLocationPermission();

                            break;

                        default:
                            break;
                    }
                }

            }
        }, 200);

    }

    /**
     * Entry to the permission step; recreates stops if it was nulled so later pages have a list to
     * append to.
     */
    public void checkLocationPermission() {
        if (stops == null)
            stops = new ArrayList<>();
        requestLocationPermission();
    }

    /**
     * Removing updates first keeps it to one fix per page; each call starts a new load task and
     * replaces the reference in asyncDbStops that onStop cancels.
     */
    void onLocationAquired(Location loc) {
        locationClient.removeLocationUpdates(locationCallback);

        location = loc;
        asyncDbStops = (AsyncDbStopsLoad) new AsyncDbStopsLoad().execute();
    }

    /**
     * With first true it tries the cached fix; with false, or when that fix is unusable or the
     * call fails, it starts high-accuracy live updates.
     */
    void requestLocation(boolean first) {
        try {
            if (first) {
                locationClient.getLastLocation()
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location loc) {
                                // Example: with a threshold of 120000 ms, a fix taken 90 s ago is
                                // used directly, while one taken 180 s ago falls through to live
                                // updates.
                                if (loc == null || loc.getTime() <= Calendar.getInstance().getTimeInMillis() - 120000) {
                                    // getLastLocation() returns null or a location that is at least 2 minutes old
                                    requestLocation(false);
                                } else {
                                    onLocationAquired(loc);
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                requestLocation(false);
                            }
                        });
            } else {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The short intervals only speed up the first result, since onLocationAquired
                // removes the updates after it.
                locationRequest.setInterval(500);
                locationRequest.setFastestInterval(100);

                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                searchingForLocation = true;
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    private static final int RC_LOCATION = 0x01;
    private static final int REQUEST_CHECK_SETTINGS = 0x02;
    private FusedLocationProviderClient locationClient;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions calls this method again once RC_LOCATION is granted, so the second pass
     * finds the permission and goes on to requestLocation(true).
     */
    @AfterPermissionGranted(RC_LOCATION)
    private void requestLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            requestLocation(true);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.permission_rationale_location_nearby_stops),
                    RC_LOCATION, perms);
        }
    }

    /**
     * Location counts as off only when both the GPS and the network provider are off; then nothing
     * is loaded until the user returns from settings.
     */
    public void initStart() {
        if (!MyUtils.getInstance(getActivity()).isGps_enabled(getActivity())
                && !MyUtils.getInstance(getActivity()).isMobileLocation_enabled(getActivity())) {
            SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
            // 600000 ms keeps the card up for ten minutes unless it is swiped away.
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_location_fragment_home));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EDIT, getResources().getString(R.string.action_settings));
            superCardToast.setOnClickWrapper(new OnClickWrapper("supercardtoast",
                    new SuperToast.OnClickListener() {

                        @Override
                        public void onClick(View view, Parcelable token) {

                            // Request code 1 brings the user back to onActivityResult, which runs
                            // initStart again.
                            startActivityForResult(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    1);
                        }
                    }

            ));
            superCardToast.show();
        } else {

            checkLocationPermission();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
        setupFields();
        return rootView;
    }

    /**
     * Needs rootView from onCreateView. The paging listener is what asks for each page, including
     * through initStart.
     */
    public void setupFields() {
        parent = (ActivityHome) getActivity();
        parent.getmTracker().setScreenName("View~" + this.getClass().getName());
        parent.getmTracker().send(new HitBuilders.ScreenViewBuilder().build());
        stopsListView = (PagingListView) rootView.findViewById(R.id.listView_stops);

        stopsListView.setHasMoreItems(true);
        stopsListView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The label pairs the offset with the page size, not an end index, e.g.
                // "range:12-12" for the second page.
                GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication()).getAppTracker(), "Nearby", "ScrolledForMoreStops", "range:" + String.valueOf(starter) + "-" + String.valueOf(itemsPerPage));
                initStart();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * An empty list shows the not-found text. Otherwise it shows the count and the distance of the
     * last stop in the list rounded to two places, e.g. "12 stops at 1.35 km."
     */
    public void setupActionBarText() {
        if (stops != null && stops.size() == 0) {
            parent.setSubTitle(getResources().getString(R.string.stops_not_found));
        } else {
            parent.setSubTitle(stops.size() + " " + parent.getResources().getString(R.string.stops) + " " + parent.getResources().getString(R.string.at) + " " + String.valueOf(utils_2.round(stops.get(stops.size() - 1).getDistance(), 2) + " km."));
        }
    }

    /**
     * loads the list view of bus stops in the custom layout list view
     */
    public void loadStops() {
        // The task can finish after the fragment is detached; without an activity there is no
        // context for the adapter.
        if (getActivity() == null)
            return;

        // Clears the loading flag so the paging list may ask for the next page.
        stopsListView.setIsLoading(false);


        // The adapter is rebuilt over the whole list on each page and gets the current fix with
        // the stops.
        adapter2 = new AdapterListViewStops(getActivity().getApplicationContext(),
                R.layout.rowlist_stop, stops, location, null);

        setupActionBarText();

        stopsListView.setAdapter(adapter2);

        // Restores the row captured in onPostExecute, since a new adapter would otherwise reset
        // the scroll.
        stopsListView.setSelectionFromTop(scrollPosition, 0);

        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Stops stop = (Stops) parent.getItemAtPosition(position);

                startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", stop));
            }
        });

        // Ends the progress indicator started in the task's onPreExecute.
        parent.progressBar.progressiveStop();

        // One queue serves every page.
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity());

        loadTerminals();
    }

    public void loadTerminals() {

    }

    /**
     * Stops all background work on leaving: Volley requests tagged "getArrivals", the load task
     * (interrupting it), and pending location updates.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (queue != null)
            queue.cancelAll("getArrivals");

        if (asyncDbStops != null)
            asyncDbStops.cancel(true);
        // A fix still awaited is asked for again in onResume.
        locationClient.removeLocationUpdates(locationCallback);

        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes live updates only if a fix was still awaited when onStop removed them.
        if (searchingForLocation)
            requestLocation(false);

        loadTerminals();
    }

    /**
     * Reads arguments set by newInstance; a fragment built with the bare constructor has none, and
     * getArguments would return null here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ActivityHome) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * Starts a load with whatever fix is stored; if location is null the task waits in
     * doInBackground until one is set or it is cancelled.
     */
    public void asyncdbload() {

        asyncDbStops = (AsyncDbStopsLoad) new AsyncDbStopsLoad().execute();

    }

    /**
     * Shows the no-location subtitle, skipped once the fragment is detached.
     */
    public void notasyncdbload() {
        if (getActivity() != null) {
            parent.setSubTitle(getResources().getString(R.string.no_location));
        }
    }

    /**
     * make a parallel call to the database to load the stop objects
     */
    private class AsyncDbStopsLoad extends AsyncTask<Object, String, String> {
        /**
         * Obtained on the UI thread in onPreExecute; it stays null when detached, and then
         * doInBackground loads nothing.
         */
        private DatabaseManager db;
        List<Stops> laodedStops;

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            if (getActivity() != null)
                db = DatabaseManager.getInstance(getActivity().getApplicationContext());

            // Starts empty so onPostExecute can iterate it even when no query ran.
            laodedStops = new ArrayList<>();
        }


        @Override
        protected String doInBackground(Object... params) {
            // Each progress string maps to a subtitle in onProgressUpdate, which runs on the UI
            // thread.
            publishProgress("SearchingLocation");
            // wait until a location has been acquired or the task is cancelled
            while (location == null && !isCancelled()) {
            }

            publishProgress("GotLocation");

            if (isCancelled()) {
                cancel(true);
            }

            if (db != null) {

                // Passes the fix, the offset starter and the page size to the database.
                laodedStops = db.getStops(location, starter, itemsPerPage);

                // Updated on the background thread, so the next page starts after this one, e.g.
                // from 0 to 12.
                starter = starter + itemsPerPage;
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // Closed after every page; the next task gets the instance again in its onPreExecute.
            if (db != null)
                db.close();

            for (Stops st : laodedStops)
                stops.add(st);

            // A short page, e.g. 7 stops when 12 were asked for, marks the end so the paging list
            // stops asking for more.
            if (laodedStops.size() < itemsPerPage)
                stopsListView.setHasMoreItems(false);

            scrollPosition = stopsListView.getFirstVisiblePosition();
            loadStops();
            // Cleared so a later onResume does not restart location updates.
            searchingForLocation = false;

        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // compareTo returning 0 means the strings are equal.
            if (values[0].compareTo("GotLocation") == 0) {
                if (getActivity() != null) {
                    parent.setSubTitle(getResources().getString(R.string.loading_nearby_stops));
                }
            } else if (values[0].compareTo("SearchingLocation") == 0) {
                if (getActivity() != null) {
                    parent.setSubTitle(getResources().getString(R.string.searching_location));
                }
            } else if (values[0].compareTo("noLocation") == 0) {
                if (getActivity() != null) {
                    parent.setSubTitle(getResources().getString(R.string.no_location));
                    parent.progressBar.progressiveStart();
                    parent.progressBar.progressiveStop();
                }
            }

        }

        @Override
        protected void onCancelled(String result) {
            if (db != null)
                db.close();

            if (result != null)
                if (result.compareTo("noLocation") == 0) {
                    publishProgress("noLocation");
                }

            searchingForLocation = false;
            // The paging list may ask again when the user returns.
            stopsListView.setIsLoading(false);

        }

    }

}
