/*
 * Shows a transit route on a Google map: the route's stop markers, its path line fetched from the
 * web server, and live vehicle positions that are polled every 10 seconds. When the map is ready,
 * onMapReady runs setupFields and, if the fragment is visible on pager page 2, fetchData.
 * fetchData fills the line spinner. Picking a line loads its routes from the database into the
 * route spinner. Picking a route clears the map, fetches vehicle positions and loads the route's
 * stops, and setupRoute then draws them. Intent extras can preselect a route, an arriving vehicle
 * and a stop, and the map pans to them once. The static thisFragment and masterLine are set by
 * newInstance and read by the background tasks.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.att.android.tfa.R;
import com.directions.route.TransitType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.GoogleMapV2Controller;
import utils.MyUtils;

/**
 * Registers with ActivityRouteDetail for refresh and location-permission callbacks, and receives
 * the map through OnMapReadyCallback.
 */
public class FragmentRouteLocMap extends Fragment implements OnMapReadyCallback, ActivityRouteDetail.IRefreshListener, ActivityRouteDetail.ILocationPermissionListener {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Host activity, set in onCreate; most methods dereference it for the pager, progress bar,
     * intent and selected line.
     */
    ActivityRouteDetail parent;

    /**
     * Full class name, used as a log tag and as the first request tag.
     */
    private String dTag = getClass().getName();
    private List<Lines> lines;

    Routes selectedRoute;
    private List<Routes> routes;
    /**
     * Filled from the database by LoadRouteStopsFromDBTask for the chosen route.
     */
    private List<RouteStop> RouteStops;
    private MapView mMapView;
    private GoogleMap mMap;
    private Bundle mBundle;
    private Spinner linesSpinner;
    private Spinner routesSpinner;
    private AdapterListViewRouteStops routeStopsAdapter;
    private AdapterSpinnerLines linesAdapter;
    private AdapterSpinnerRoutes routesAdapter;
    private TextView textViewShowLine;
    MyUtils utils;
    /**
     * Links each stop marker to its RouteStop so an info-window click can open that stop; cleared
     * together with mMap.clear() in clearAll.
     */
    private HashMap<Marker, RouteStop> markerMap = new HashMap<Marker, RouteStop>();
    GoogleMapV2Controller map2Cont;
    View rootView;
    public Menu menu;


    private DatabaseManager db;

    private String TAG = getClass().getSimpleName();
    /**
     * Replaced on every vehicle-location response after the old markers are removed from the map.
     */
    List<Marker> busMarkers;
    /**
     * Recreated on each setRouteToMap call and filled with one marker per stop.
     */
    List<Marker> routeMarkers;
    List<Polyline> routePolyline;

    /**
     * When false, loadBusStopLocations returns without sending a request.
     */
    boolean receiveUpdates = true;

    /**
     * Taken from intent extras when startAtFragment is 2; set to null once the route spinner has
     * been moved to it.
     */
    Routes preselectedRoute;
    /**
     * Vehicle to pan to; set to null after the first pan so later polls don't move the camera
     * again.
     */
    Arrivals arrivingRoute;
    Stops preselectedArrivingStop;

    boolean skipHome;



    /**
     * Runs the polling runnable on the thread that created the fragment.
     */
    Handler mHandler = new Handler();
    /**
     * Polling interval: 10000 ms, so vehicles refresh every 10 seconds.
     */
    int updateMilisecs = 10000;
    /**
     * Keeps the preselected stop's info window from reopening each time the route is redrawn.
     */
    boolean showedInfoWindowOfPreselected = false;
    /**
     * Set by an onMapLoaded callback; decides whether the arriving-vehicle pan runs at once or
     * waits for the map to load.
     */
    boolean isMapLoaded = false;

    /**
     * False when Play Services is unavailable; setUserVisibleHint then does nothing.
     */
    boolean mapAvailable = true;

    /**
     * Guards fetchData so it runs once, on the first map-ready while visible on page 2.
     */
    private boolean alreadyLoaded = false;
    /**
     * Mirrors the last value given to setUserVisibleHint.
     */
    private boolean isVisible = false;


    /**
     * Instance created last by newInstance; the database tasks check its isVisible before touching
     * the UI.
     */
    static FragmentRouteLocMap thisFragment;

    /**
     * Shared across instances; LoadLinesFromDBTask skips its query when this is null.
     */
    static MasterLine masterLine;

    /**
     * Polling loop: fetches vehicle positions while the pager shows this page and a route is
     * chosen.
     */
    Runnable mArrivalTimesChecker = new Runnable() {
        @Override
        public void run() {
            if(parent.pager.getCurrentItem() == 2 && selectedRoute!=null){ // 2 = location map
				loadBusStopLocations(selectedRoute.getROUTE_ID());
			}
			// Reposts itself even on other pages, so polling continues until clearAll or onPause
			// removes the callbacks.
			mHandler.postDelayed(mArrivalTimesChecker, updateMilisecs);
        }
    };

    /**
     * Factory that also stores the new instance and its master line in static fields.
     */
    public static FragmentRouteLocMap newInstance(int sectionNumber, MasterLine masterLineIn) {
        FragmentRouteLocMap fragment = new FragmentRouteLocMap();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        thisFragment = fragment;
        masterLine = masterLineIn;
        return fragment;
    }

    /**
     * Registers the refresh and permission listeners; onDestroy unregisters them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;

        // The host must be an ActivityRouteDetail, or this cast throws.
        parent = (ActivityRouteDetail) getActivity();
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(),
                "View~BusLocations");

        parent.addRefreshListener(this);
        parent.addLocationPermissionListener(this);
    }

    /**
     * Inflates the layout, resets the data lists and creates the MapView when Play Services is
     * present.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_routelocmap, container, false);
        parent.getActionBar().setDisplayHomeAsUpEnabled(true);
        utils = new MyUtils();
        lines = new ArrayList<Lines>();
        routes = new ArrayList<Routes>();
        RouteStops = new ArrayList<RouteStop>();

        // Gets the MapView from the XML layout and creates it
        int availableVal = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        // On failure the error dialog is shown (request code 1122) and mMapView stays null, so
        // later map calls are skipped.
        if (availableVal != ConnectionResult.SUCCESS) {
            mapAvailable = false;
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(availableVal, getActivity(), 1122);

            errorDialog.show();
        } else {
            mMapView = (MapView) rootView.findViewById(R.id.map);
            // The MapView must get its lifecycle calls forwarded, starting with onCreate;
            // onResume, onPause, onDestroy and onLowMemory do the same below.
            mMapView.onCreate(savedInstanceState);
        }
        // Covers the case where the fragment became visible before its view existed, so
        // setUserVisibleHint could not load the map then.
        if(isVisible && !alreadyLoaded && mapAvailable){
            loadMapAndFetch();
        }

        return rootView;
    }

    /**
     * Asynchronous: the work continues in onMapReady. Nothing happens when the MapView was never
     * created.
     */
    private void loadMapAndFetch() {
        if(mMapView != null) {
            mMapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        this.mMap = map;
        setupFields();
        Log.d(TAG,"onCreateView");
        // Data is fetched only when visible, not yet loaded and on page 2; otherwise
        // setUserVisibleHint triggers it later.
        if(isVisible && !alreadyLoaded && parent.pager.getCurrentItem()==2){
            alreadyLoaded = true;
            fetchData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG,"setUserVisibleHint");
        isVisible = isVisibleToUser;

        if(!mapAvailable){
            return;
        }

        // getView is non-null only after onCreateView, so the map load waits for the view.
        if(isVisibleToUser && getView()!=null && !alreadyLoaded) {
            loadMapAndFetch();
         }
    }


    /**
     * Starts the progress bar, which loadLinesSpinner stops. Single-line mode uses parent.line
     * directly; otherwise lines come from the database in the background.
     */
    public void fetchData(){
        parent.progressBar.progressiveStart();

        if (ApplicationController.MasterLinesNotUsedForUI && !ApplicationController.MasterLineConceptWithLine) {
            lines = new ArrayList<Lines>();
            lines.add(parent.line);
            loadLinesSpinner();
        } else {
            new LoadLinesFromDBTask().execute("");
        }
    }

    /**
     * Reads preselection extras, sets up the map controller and wires the two spinners.
     */
    public void setupFields() {

        Bundle data = parent.getIntent().getExtras();
        if (data != null) {

            //Get Bundle data
            int openFirst = data.getInt("startAtFragment", 0);
            // Only startAtFragment 2 carries a preselection; any other value, including the -1
            // written below, does nothing.
            switch (openFirst) {
                case 2:
                    preselectedRoute = (Routes) data.get("Route");
                    arrivingRoute = (Arrivals) data.get("ArrivingBus");
                    preselectedArrivingStop = (Stops) data.get("Stop");
                    skipHome = data.getBoolean("skipHome");

                    // The reset extras are written back into the activity's intent, so a later
                    // setupFields does not apply the same preselection again.
                    data.putBoolean("skipHome", false);
                    data.putInt("startAtFragment", -1);
                    parent.getIntent().putExtras(data);

                    break;
                default:
                    break;
            }

        }
        setUpMap();

        linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
        routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);

        // This adapter is not attached to the spinner; loadLinesSpinner builds and attaches the
        // one actually used.
        linesAdapter = new AdapterSpinnerLines(parent.getApplicationContext(), android.R.layout.simple_list_item_2, lines);
        initLines();


        linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Id -1 is the "select line" placeholder: routes are reset to their placeholder
                // and the map is cleared. A real line loads its routes in the background.
                Lines selectedLine = linesAdapter.getItem(position);
                initStops();
                if (selectedLine.getLINE_ID() == -1) {
                    initRoutes();
                    loadRoutesSpinner();
                } else {
                    new LoadRoutesFromDBTask().execute(String.valueOf(selectedLine.getLINE_ID()));
                    // With exactly one line, the line label and spinner are hidden because there
                    // is nothing to choose.
                    checkToHideSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }

        });


        routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A pending preselection is applied first: the route with the matching id is
                // selected, and preselectedRoute is cleared so the next callback takes the normal
                // path.
                Routes selectedRouteTemp = routesAdapter.getItem(position);
                if (preselectedRoute != null) {
                    for (int spinnerI = 0; spinnerI < routesSpinner.getAdapter().getCount(); spinnerI++) {
                        Routes spinnerRoute = (Routes) routesSpinner.getAdapter().getItem(spinnerI);
                        if (spinnerRoute.getROUTE_ID() == preselectedRoute.getROUTE_ID()) {
                            routesSpinner.setSelection(spinnerI);
                            break;
                        }
                    }
                    preselectedRoute = null;
                } else {
                    // The placeholder route resets the route list and the map and stops here, with
                    // no network request.
                    if (selectedRouteTemp.getROUTE_ID() == -1) {
                        initRoutes();
                        initStops();
                        selectedRoute = null;
                        return;
                    }
                }
                // clearAll also stops polling. One fetch runs now, and polling resumes when
                // setupRoute calls refeshBusLoc after the stops load.
                clearAll();
                selectedRoute = selectedRouteTemp;
                if (selectedRoute != null) {
                    loadBusStopLocations(selectedRoute.getROUTE_ID());
                }
                // On completion the task calls onRouteStopsLoaded, which draws the route through
                // setupRoute.
                new LoadRouteStopsFromDBTask().execute(String.valueOf(selectedRouteTemp.getROUTE_ID()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
    }

    /**
     * The "select route" placeholder (id -1) is added only in master-line UI mode, that is, when
     * both flags are false.
     */
    public void initRoutes() {
        routes = new ArrayList<Routes>();
        if (!ApplicationController.MasterLinesNotUsedForUI && !ApplicationController.MasterLineConceptWithLine) {
            routes.add(0, new Routes(-1, getResources().getString(R.string.select_route)));
        }
    }

    /**
     * Puts the "select line" placeholder at index 0 under the same flag condition as initRoutes.
     */
    public void initLines() {
        if (!ApplicationController.MasterLinesNotUsedForUI && !ApplicationController.MasterLineConceptWithLine) {
            lines.add(0, new Lines(-1, getResources().getString(R.string.select_line)));
        }
    }

    public void initStops() {
        clearAll();
    }

    /**
     * mMap.clear removes every marker and polyline from the map, so the marker collections are
     * emptied to match and the poll is cancelled.
     */
    public void clearAll() {
        if(mMap!=null) {
            mMap.clear();
        }
        if(markerMap!=null) {
            markerMap.clear();
        }
        if(busMarkers!=null) {
            busMarkers.clear();
        }
        if(routeMarkers!=null) {
            routeMarkers.clear();
        }
        mHandler.removeCallbacks(mArrivalTimesChecker);
    }

    /**
     * Attaches a fresh line adapter and selects the preselected route's line. Any exception here
     * finishes the activity.
     */
    public void loadLinesSpinner() {

        try {

            // Start followed at once by stop ends the progress indicator started in fetchData.
            parent.progressBar.progressiveStart();
            parent.progressBar.progressiveStop();

            linesAdapter = new AdapterSpinnerLines(parent, R.layout.simple_list_item, lines);
            initLines();
            linesSpinner.setAdapter(linesAdapter);

            // Selecting the matching line fires the line listener, which loads that line's routes
            // and then applies the route preselection.
            if (preselectedRoute != null) {
                for (int spinnerLIneI = 0; spinnerLIneI < linesSpinner.getAdapter().getCount(); spinnerLIneI++) {
                    Lines spinnerLines = (Lines) linesSpinner.getAdapter().getItem(spinnerLIneI);
                    if (spinnerLines.getLINE_ID() == preselectedRoute.getLINE_ID()) {
                        linesSpinner.setSelection(spinnerLIneI);
                        break;
                    }
                }

            } else {
                lines.size();
            }


            checkToOpenSpinner();

        } catch (Exception e) {
            getActivity().finish();
        }


    }

    /**
     * Opens the line drop-down automatically once per activity, tracked by the parent's flag, and
     * only when visible. Example: placeholder plus one line gives size 2, so it opens.
     */
    private void checkToOpenSpinner(){
        if(!isVisible || parent.isOpenedSpinner()){
            return;
        }
        if(lines.size()>1) {
            parent.setOpenedSpinner(true);
            linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
            linesSpinner.performClick();
        }
    }

    /**
     * Hides both the label and the spinner when the list holds a single entry.
     */
    private void checkToHideSpinner(){
        if(lines.size()==1) {
            textViewShowLine = (TextView) rootView.findViewById(R.id.select_line);
            textViewShowLine.setVisibility(View.GONE);
            linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
            linesSpinner.setVisibility(View.GONE);

        }
    }

    /**
     * Attaching the adapter selects its first item, which runs the route listener and applies any
     * preselection.
     */
    public void loadRoutesSpinner() {
        routesAdapter = new AdapterSpinnerRoutes(parent, R.layout.simple_list_item, routes);
        routesSpinner.setAdapter(routesAdapter);
    }

    /**
     * Draws only when a route is still selected; the placeholder branch may have cleared it while
     * the task ran.
     */
    public void onRouteStopsLoaded() {
        if (selectedRoute != null) {
            setupRoute();
        }
    }


    @Override
    public void onRefresh() {
        refeshBusLoc();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getActivity().getMenuInflater().inflate(R.menu.fragmentroutelocmap, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    /**
     * The platform home id finishes the activity. The AppCompat home id opens ActivityHome in a
     * new task that replaces the current one.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                parent.finish();
                return true;

            case androidx.appcompat.R.id.home:

                Intent intent2 = new Intent(parent.getApplicationContext(), ActivityHome.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent2);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Draws the route in two independent parts: stop markers after a 100 ms delay, and the path
     * polyline from the web server. Both add points to listOfLatLngs, and onMapLoaded pans to
     * whatever points it holds by then.
     */
    private void setRouteToMap(final Routes mSelectedRoute) {

        final List<LatLng> listOfLatLngs = new ArrayList<LatLng>();

        routePolyline = new ArrayList<Polyline>();
        routeMarkers = new ArrayList<Marker>();

        final PolylineOptions finalRouteOptions = new PolylineOptions();

        final Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                MarkerOptions markerOptions;

                for (final RouteStop stop : mSelectedRoute.getRoute_Stops()) {

                    // A missing street, or the literal text "null", becomes an empty snippet.
                    if (stop.getStop().getSTOP_STREET() == null || stop.getStop().getSTOP_STREET().compareTo("null")==0) {
                        stop.getStop().setSTOP_STREET("");
                    }

                    // first and last stop use a different marker without heading
                    if (stop.getROUTSTOP_ORDER()==mSelectedRoute.getRoute_Stops().size() || stop.getROUTSTOP_ORDER()==1) {
                        // Example: on a 12-stop route, orders 1 and 12 use the marker layout
                        // without a heading arrow.
                        LayoutInflater inflater = (LayoutInflater) parent.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                        final View marker = inflater.inflate (R.layout.marker_stop_layout2, null);
                        markerOptions = new MarkerOptions().title(stop.getStop().getSTOP_DESCR()).snippet(stop.getStop().getSTOP_STREET() != null ? stop.getStop().getSTOP_STREET() : null).icon(BitmapDescriptorFactory.fromBitmap(MyUtils.getInstance(parent).createDrawableFromView(parent, marker)));

                    } else {
                        LayoutInflater inflater = (LayoutInflater) parent.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                        final View marker = inflater.inflate (R.layout.marker_stop_layout, null);
                        ImageView imageView = (ImageView) marker.findViewById(R.id.bus_cont);
                        // Rotates the arrow image in the stop marker by the stop's heading in
                        // degrees.
                        imageView.setRotation((float)stop.getStop().getHeading());
                        markerOptions = new MarkerOptions().title(stop.getStop().getSTOP_DESCR()).snippet(stop.getStop().getSTOP_STREET()).icon(BitmapDescriptorFactory.fromBitmap(MyUtils.getInstance(parent).createDrawableFromView(parent, marker)));
                    }

                    LatLng latlng = new LatLng(stop.getStop().getSTOP_LAT(), stop.getStop().getSTOP_LNG());
                    markerOptions.position(latlng);
                    listOfLatLngs.add(latlng);
                    // Centres the icon on the stop's coordinates.
                    markerOptions.anchor(0.5f,0.5f);

                    final Marker marker = mMap.addMarker(markerOptions);
                    markerMap.put(marker, stop);
                    routeMarkers.add(marker);

                    // Opens the info window of the stop the user arrived from, once per fragment
                    // instance.
                    if(preselectedArrivingStop!=null && !showedInfoWindowOfPreselected && preselectedArrivingStop.getSTOP_ID()==stop.getSTOP_ID()){
                        marker.showInfoWindow();
                        showedInfoWindowOfPreselected = true;
                    }
                }




                // Only one map-loaded callback is kept, so this replaces any earlier one, and vice
                // versa.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    final List<LatLng> lis = listOfLatLngs;

                    @Override
                    public void onMapLoaded() {
                        isMapLoaded = true;
                        map2Cont.panMapTo(lis);
                    }
                });
            }
        }, 100);

        // The path is requested only when a network connection is available; stop markers are
        // drawn either way.
        if(MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {
            String url = Api.WebServer + "?act=getRouteDetailPerRoute&p1=" + mSelectedRoute.getROUTE_ID();

            StringRequest jsonObjectRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // The response is a JSON array of objects with numeric "x" and "y"
                                // fields.
                                JSONArray routes = new JSONArray(response);
                                for (int i = 0; i < routes.length(); i++) {
                                    JSONObject routeObj = routes.getJSONObject(i);

                                    double lat = routeObj.getDouble("x");
                                    double lng = routeObj.getDouble("y");

                                    // "y" is used as latitude and "x" as longitude; for example
                                    // {"x":2.0,"y":1.0} gives LatLng(1.0, 2.0).
                                    LatLng latlng = new LatLng(lng, lat);
                                    finalRouteOptions.add(latlng);
                                    listOfLatLngs.add(latlng);

                                }



                                finalRouteOptions.width(6);
                                finalRouteOptions.color(Color.BLACK);
                                finalRouteOptions.visible(true);

                                // The map reference can be null by the time the response arrives;
                                // the polyline is then skipped.
                                if(mMap!=null) {
                                    Polyline polyRoute = mMap.addPolyline(finalRouteOptions);
                                    routePolyline.add(polyRoute);
                                }

                                // Stops the progress indicator once the path is drawn.
                                parent.progressBar.progressiveStart();
                                parent.progressBar.progressiveStop();



                            } catch (Throwable t) {
                                Log.d("FragmentRouteLocMap", t.toString());
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "That didn't work!" + error.toString());
                }
            });

            jsonObjectRequest.setTag(dTag);
            // Only the last setTag takes effect, replacing dTag.
            jsonObjectRequest.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
            jsonObjectRequest.setRetryPolicy(VolleyRequestSingletton.getDefaultRetryPolicy());

            // The fragment may be detached when this runs; the request is then not queued.
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                VolleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);
            }
        }
    }

    /**
     * Builds the map controller around the current mMap and asks the activity for location
     * permission; a grant arrives in onLocationPermissionGranted.
     */
    private void setUpMap() {
        map2Cont = new GoogleMapV2Controller(mMap, parent.getWindowManager().getDefaultDisplay());

        checkLocationPermission();

    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMapView != null) {
            mMapView.onPause();
        }
        mHandler.removeCallbacks(mArrivalTimesChecker);
        VolleyRequestSingletton.getInstance(getActivity().getApplicationContext()).cancel("getBusStopLocations");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (parent!=null) {
            parent.remoteRefreshListener(this);
            parent.removeLocationPermissionListener(this);
        }
        if(mMapView != null) {
            mMapView.onDestroy();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mMapView != null) {
            mMapView.onResume();
        }

        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();
        if(mArrivalTimesChecker!=null && selectedRoute!= null){
            mArrivalTimesChecker.run();
        }
        // The database is obtained lazily here and in LoadLinesFromDBTask; the background tasks
        // skip their queries while it is null.
        if(db == null){
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

    }



    /**
     * With network, runs one poll right away, which also schedules the next; without it, shows a
     * no-connection toast.
     */
    public void refeshBusLoc(){
        if (parent != null && mArrivalTimesChecker != null && MyUtils.getInstance(parent).isNetworkAvailable(parent)) {
            mArrivalTimesChecker.run();
        } else {
            parent.showToastNeedInternetConnection(R.string.no_internet_fragment_home);
        }
    }

    /**
     * Starts vehicle polling, draws stops and path, and makes info-window clicks open the stop
     * screen.
     */
    public void setupRoute(){
        if(parent!=null) {
            refeshBusLoc();

            setRouteToMap(this.selectedRoute);

            if(mMap!=null) {
                // Markers missing from markerMap, such as vehicle markers, return null and are
                // ignored.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Log.d(dTag, "onInfoWindowClick");
                        RouteStop rstop = markerMap.get(marker);
                        if (rstop != null) {
                            // Copies the stop's position on the route onto the Stop before it is
                            // passed to ActivityStop.
                            rstop.getStop().setOrder(rstop.getROUTSTOP_ORDER());
                            Intent nextIntent = new Intent(parent.getApplicationContext(), ActivityStop.class)
                                    .putExtra("Stop", rstop.getStop());
                            startActivity(nextIntent);
                       }
                    }
                });
            }

        }
    }

    /**
     * Callers pass the selected route's id. The response replaces all vehicle markers, and the map
     * may pan once to the arriving vehicle.
     */
    public void loadBusStopLocations(final int LINE_ID){

        if(!receiveUpdates) {
            Log.d(TAG, "not receiveUpdates");
            return;
        }
        Log.d(TAG,"receiveUpdates");

        // The language parameter is fixed to "el".
        String URL = Api.WebServer + "?lang=el&act=getBusLocation&p1=" + LINE_ID;

        StringRequest jsonObjectRequest = new StringRequest(URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "loadBusLocations : " + response);
                        try {

                            // The previous vehicle markers are removed before parsing, so each
                            // response shows only the latest positions.
                            if(busMarkers!=null)
                            for(Marker busMarker : busMarkers) {
                                busMarker.remove();
                            }

                            busMarkers = new ArrayList<Marker>();

                            JSONArray arr = new JSONArray(response);
                            List<MarkerOptions> markersToAdd = new ArrayList<MarkerOptions>();

                            final List<LatLng> prefferedVehicleLocations = new ArrayList<LatLng>();

                            // Each element supplies CS_LAT, CS_LNG and VEH_NO.
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject arrivalObj = arr.getJSONObject(i);

                                double lat = arrivalObj.getDouble("CS_LAT");
                                double lng = arrivalObj.getDouble("CS_LNG");
                                String vehicleNumber = arrivalObj.getString("VEH_NO");

                                LatLng latlng = new LatLng(lat, lng);

                                // the leading zero is dropped only for the comparison with the arriving vehicle
                                String comparableNumber = vehicleNumber;
                                if(vehicleNumber.startsWith("0")){
                                    comparableNumber = vehicleNumber.substring(1, vehicleNumber.length());
                                }
                                // Example: VEH_NO "0123" is compared as "123", which matches an
                                // arriving VEH_CODE of 123.
                                if(arrivingRoute!=null && comparableNumber.compareTo(String.valueOf(arrivingRoute.getVEH_CODE())) == 0) {
                                    prefferedVehicleLocations.add(latlng);
                                }

                                // Vehicles that MyUtils classifies as trolleys get their own
                                // marker layout.
                                TransitType transitType = MyUtils.transitTypeOfVehicle(vehicleNumber);
                                int layoutid = transitType == TransitType.Trolley ? R.layout.custom_marker_trolley_layout : R.layout.custom_marker_layout;

                                final View m = (((LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutid, null));

                                TextView numTxt = (TextView) m.findViewById(R.id.num_txt);
                                // For trolleys the first character is dropped from the shown
                                // number when it has more than one character; other vehicles show
                                // VEH_NO unchanged.
                                String vNo = transitType == TransitType.Trolley && vehicleNumber.length() > 1 ? vehicleNumber.substring(1) : vehicleNumber;

                                numTxt.setText(vNo);
                                // getName receives true when the activity is null or
                                // MyUtils.isNotGreek returns false.
                                MarkerOptions markerOptions = new MarkerOptions().snippet(transitType.getName(getActivity() == null || !MyUtils.isNotGreek(getActivity()))).title(vNo).icon(BitmapDescriptorFactory.fromBitmap(MyUtils.createDrawableFromView(parent, m)));
                                markerOptions.position(latlng);

                                markersToAdd.add(markerOptions);
                            }

                            // Markers are added only after every element parses, so a bad element
                            // leaves this round with no vehicle markers.
                            for (MarkerOptions markerOptions : markersToAdd) {
                                busMarkers.add(mMap.addMarker(markerOptions));
                            }

                            // Pans once so the frame holds the arriving vehicle, the preselected
                            // stop and, if known, the user's location.
                            if(preselectedArrivingStop != null && arrivingRoute!=null && map2Cont!=null) {

                                if(isMapLoaded) {
                                    Log.d(TAG, "isMapLoaded 1");

                                    //Add Stop latlng to the list
                                    prefferedVehicleLocations.add(new LatLng(preselectedArrivingStop.getSTOP_LAT(), preselectedArrivingStop.getSTOP_LNG()));
                                    //Add my latlng to the list
                                    if(mMap.isMyLocationEnabled() && mMap.getMyLocation()!=null){
                                        prefferedVehicleLocations.add(map2Cont.getLatLng(mMap.getMyLocation()));
                                    }

                                    map2Cont.panMapTo(prefferedVehicleLocations);
                                    arrivingRoute = null;
                                } else {
                                    // When the map is not loaded yet, the pan waits for the load
                                    // callback, which takes the place of the route-fit callback
                                    // from setRouteToMap.
                                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                        

                                        @Override
                                        public void onMapLoaded() {
                                            Log.d(TAG, "isMapLoaded 2");

                                            //Add Stop latlng to the list
                                            prefferedVehicleLocations.add(new LatLng(preselectedArrivingStop.getSTOP_LAT(), preselectedArrivingStop.getSTOP_LNG()));
                                            //Add my latlng to the list
                                            if(mMap.isMyLocationEnabled() && mMap.getMyLocation()!=null){
                                                prefferedVehicleLocations.add(map2Cont.getLatLng(mMap.getMyLocation()));
                                            }
                                            map2Cont.panMapTo(prefferedVehicleLocations);
                                            arrivingRoute = null;
                                            isMapLoaded = true;
                                        }
                                    });
                                }
                            }

                        } catch (Throwable t) {
                            Log.d("FragmentRouteLocMap", t.toString());
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "That didn't work!" + error.toString());
            }
        });

        jsonObjectRequest.setTag(dTag);
        // Replaces the class-name tag with the one onPause cancels.
        jsonObjectRequest.setTag("getBusStopLocations");
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            VolleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        }
    }

    @Override
    public void onLocationPermissionGranted() {

        try {
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void checkLocationPermission() {

        if (parent != null) {
            parent.requestLocationPermission();
        }
    }

    /**
     * Loads the chosen route's stops off the UI thread and draws the route only if the fragment is
     * still visible.
     */
    private class LoadRouteStopsFromDBTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {

        }

        protected String doInBackground(String... param) {
            // Skipped when the database is not yet set; the result is still "Executed", so drawing
            // continues.
            if (!isCancelled() && db != null) {
                RouteStops = db.getRouteStop(Integer.parseInt(param[0]), -1);
            }
            return "Executed";
        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(String result) {

            // Checks the last-created instance's visibility.
            if (parent != null && thisFragment != null && thisFragment.isVisible()) {
                onRouteStopsLoaded();
            }

        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            parent.progressBar.progressiveStart();
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Loads the routes of a line in the background, then attaches the route spinner if the
     * fragment is still visible.
     */
    private class LoadRoutesFromDBTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            // In single-line mode the line spinner is hidden before the routes load.
            if (ApplicationController.MasterLinesNotUsedForUI && !ApplicationController.MasterLineConceptWithLine) {
                linesSpinner.setVisibility(View.GONE);
            }
        }

        protected String doInBackground(String... param) {
            if (!isCancelled() && db != null) {
                routes = db.getRoute(Integer.parseInt(param[0]), -1);
            }
            return "Executed";
        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(String result) {

            if (parent != null && thisFragment != null && thisFragment.isVisible()) {
                loadRoutesSpinner();
            }

        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            parent.progressBar.progressiveStart();
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Loads the lines for the static master line, then fills the line spinner if the fragment is
     * visible.
     */
    private class LoadLinesFromDBTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            if (db == null) {
                db = DatabaseManager.getInstance(getActivity().getApplicationContext());
            }
        }

        protected String doInBackground(String... param) {
            try {

                // If masterLine or the database is null, lines keeps its earlier contents.
                if (!isCancelled() && db != null && masterLine != null) {

                    // When the line concept is enabled, the activity's current line is passed to
                    // the query as well.
                    if (ApplicationController.MasterLineConceptWithLine) {
                        lines = db.getLines(masterLine, parent.line);
                    } else {
                        lines = db.getLines(masterLine);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return "Executed";
        }

        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(String result) {

            if (parent != null && thisFragment != null && thisFragment.isVisible()) {
                loadLinesSpinner();
            }

        }

        @Override
        protected void onCancelled(String result) {
            // Stops the progress indicator started by fetchData when the task is cancelled.
            super.onCancelled(result);
            parent.progressBar.progressiveStart();
            parent.progressBar.progressiveStop();
        }
    }
}
