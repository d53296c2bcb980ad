/*
 * Loads the stored routes from the local database and can fetch live arrivals for one stop's
 * routes. Each onResume finds the list view and checks connectivity. With no network, a card toast
 * with a button is shown, and pressing the button starts the load. Otherwise the loadFavorites
 * task starts at once and writes the database routes into the shared routes field, which the map
 * action later copies. getArrivngRoutes sends a Volley request for a stop, attaches the returned
 * arrivals to the matching routes and reorders the stop's route list. It then refreshes adapter2.
 * onStop cancels the load task.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.att.android.tfa.R;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;

import utils.MyUtils;

public class FragmentSelectRoute extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * *************************************** App Globals
     * **************************************
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Assigned from the host activity in onCreate. The progress bar calls and getArrivngRoutes use
     * it for the application context.
     */
    public ActivityHome parent;
    public Menu menu;
    View rootView;
    RequestQueue queue;
    int requestCount = 0;
    MyUtils utils_2 = new MyUtils();
    Handler mHandler = new Handler();
    /**
     * setupFields reassigns this from getActivity() on every resume.
     */
    ActivityHome parentAct = (ActivityHome) getActivity();
    /**
     * *************************************** List View
     * **************************************
     */
    AdapterRoutes adapter2;
    /**
     * Latest load task, replaced by each initStart and cancelled in onStop.
     */
    loadFavorites loaddb1;
    /**
     * *************************************** Data
     * **************************************
     */
    private List<Routes> routes = new ArrayList<>();
    private ListView stopsListView;
    MyUtils myUtils = new MyUtils();
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentSelectRoute newInstance(int sectionNumber) {
        FragmentSelectRoute fragment = new FragmentSelectRoute();
        Bundle args = new Bundle();
        // Only the section number is stored. onAttach reads it back when the fragment is attached.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSelectRoute() {
        Log.d(TAG, "FragmentNearBy()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        parent = (ActivityHome) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is handled. Request 2 repeats the connectivity check before loading,
        // while request 1 loads directly.
        if (resultCode == Activity.RESULT_CANCELED) switch (requestCode) {
            case 1:
                initStart();
                Log.v(TAG, "onActivityResult");
                break;
            case 2:
                checkInternet();
                break;

        }

    }

    public void checkInternet() {
        //Check internet first
        if (!MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {
            SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
            // The duration is in milliseconds, so 600000 keeps the card up for ten minutes unless
            // it is swiped away.
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet_fragment_home));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "Ανανέωση");
            superCardToast.setOnClickWrapper(new OnClickWrapper("supercardtoast", new SuperToast.OnClickListener() {
                @Override
                public void onClick(View view, Parcelable token) {
                    // Pressing the button starts the load without repeating the network check.
                    initStart();
                }
            }));
            superCardToast.show();
        } else {
            initStart();
        }

    }

    public void initStart() {
        loaddb1 = (loadFavorites) new loadFavorites().execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_select_route, container, false);

        // Field lookup and loading are left to onResume, so they run again each time the fragment
        // returns to the foreground.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setupFields() {
        parentAct = (ActivityHome) getActivity();

        // A plain ListView here, unlike the indexed list used for master lines.
        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
        parent.progressBar.progressiveStop();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.fragmentempty, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void setupActionBarText() {
        int count = 0;
        if (routes != null) count = routes.size();

    }

    public void loadDataToList() {
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancelling the loader makes AsyncTask run onCancelled(String) rather than onPostExecute.
        if (queue != null) queue.cancelAll("getArrivals");
        if (loaddb1 != null) {
            loaddb1.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // setupFields must come first because it refreshes parentAct and the list view before
        // checkInternet may start a load.
        setupFields();

        checkInternet();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        ((ActivityHome) activity).onSectionAttached(
            getArguments().getInt(ARG_SECTION_NUMBER));
    }

    public void actionItemCliked(MenuItem item) {
        Log.d(TAG, "actionItemCliked");
        if (item.getItemId() == R.id.map_view) {

            // The routes are copied into an ArrayList so the whole list can be put into the Intent
            // as one "Stops" extra for ActStopsMap.
            ArrayList<Routes> listStops = new ArrayList<>();
            for (Routes s : routes) {
                listStops.add(s);
            }
            Intent mapStops = new Intent(getActivity(), ActStopsMap.class).putExtra("Stops", listStops);
            startActivity(mapStops);
        }

    }

    /* Fetches the arrivals of the stop's routes and orders routes with arrivals before the rest */
    public void getArrivngRoutes(final Stops stop) {
        // Takes the current counter value and then increments it, so each call gets a distinct
        // number.
        final int my_request_count = requestCount++;

        final ApplicationController mApplicationController = ApplicationController.getInstance(parent.getApplicationContext());
        // The request URL is the server base, then the getStopArrivals path, then the stop id,
        // then "/?a=1".
        String message = Api.WebServer + "/el/api/getStopArrivals/" + stop.getSTOP_ID() + "/?a=1";
        Log.d(TAG, message);
        parent.progressBar.progressiveStart();
        Log.d(TAG, "start");

        for (Routes r : stop.getArrivingRoutes()) {
            // Each arriving route gets a fresh empty arrivals list, so a repeat call does not add
            // new arrivals to old ones.
            r.setRoute_Arrivals(new ArrayList<Arrivals>());
        }
        StringRequest jsObjRequest = new StringRequest(message, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray myArray = new JSONArray(response);
                    for (int count_json = 0; count_json < myArray.length(); count_json++) {
                        JSONObject item = myArray.getJSONObject(count_json);
                        int route_code = item.getInt("route_code");
                        for (Routes route : stop.getArrivingRoutes()) {
                            // Each JSON item is attached to the first route whose ROUTE_ID equals
                            // its route_code. Items with no matching route are dropped.
                            if (route.getROUTE_ID() == route_code) {
                                // Each arrival stores the item's veh_code and btime2 integers.
                                route.getRoute_Arrivals().add(new Arrivals(item.getInt("veh_code"), item.getInt("btime2")));
                                break;
                            }
                        }
                    }
                    // Uses the natural ordering of Routes. The split below keeps that order within
                    // each group.
                    Collections.sort(stop.getArrivingRoutes());
                    ArrayList<Routes> routes1 = new ArrayList<Routes>();
                    ArrayList<Routes> routes2 = new ArrayList<Routes>();
                    for (Routes route : stop.getArrivingRoutes()) {
                        // routes2 collects routes with at least one arrival, and routes1 collects
                        // the rest.
                        if (route.getRoute_Arrivals().size() >= 1) {
                            routes2.add(route);
                        } else {
                            routes1.add(route);
                        }
                    }
                    // Rebuilt as routes2 in reverse followed by routes1 in order. For example,
                    // sorted [A(none), B(2), C(none), D(1)] becomes [D, B, A, C].
                    stop.setArrivingRoutes(new ArrayList<Routes>());
                    for (int routes2_count = routes2.size() - 1; routes2_count >= 0; routes2_count--) {
                        stop.getArrivingRoutes().add(routes2.get(routes2_count));
                    }
                    for (int routes1_count = 0; routes1_count < routes1.size(); routes1_count++) {
                        stop.getArrivingRoutes().add(routes1.get(routes1_count));
                    }
                    // adapter2 is notified on success, on a parse failure and on a network error
                    // alike, so the list redraws in every case.
                    adapter2.notifyDataSetChanged();
                    parent.progressBar.progressiveStart();
                    parent.progressBar.progressiveStop();
                    Log.d("My App", response.toString());
                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    parent.progressBar.progressiveStart();
                    parent.progressBar.progressiveStop();
                    adapter2.notifyDataSetChanged();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "That didn't work!" + error.toString());
                parent.progressBar.progressiveStart();
                parent.progressBar.progressiveStop();
                adapter2.notifyDataSetChanged();
            }
        });
        jsObjRequest.setTag("getArrivals");
        // Volley keeps one tag per request, so this call replaces the "getArrivals" tag set just
        // above.
        jsObjRequest.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
        VolleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);


    }

    /**
     * TASK load from database
     */
    private class loadFavorites
        extends AsyncTask<Object, String, String> {
        private DatabaseManager db;
        Location location;

        @Override
        protected void onPreExecute() {
            // The database handle is opened on the main thread. onPostExecute or
            // onCancelled(String) closes it.
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
            parent.progressBar.progressiveStart();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Object... params) {
            if (isCancelled()) {
                cancel(true);
            }
            Log.d(TAG, "doInBackground");

            if (db != null) {
                // This assignment happens on the worker thread. AsyncTask makes it visible to the
                // callbacks that later run on the main thread.
                routes = db.getRoutes();
            }

            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {
            if (db != null) db.close();
            parent.progressBar.progressiveStop();
            // Runs after the database is closed and the progress bar is stopped, and routes
            // already holds the loaded list.
            loadDataToList();


        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
        }

        @Override
        protected void onCancelled(String result) {
            // The cancelled path also closes the database and stops the progress bar.
            if (db != null) db.close();
            loadDataToList();
            parent.progressBar.progressiveStop();
        }

    }


}
