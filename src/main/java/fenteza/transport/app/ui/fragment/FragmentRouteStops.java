/*
 * Shows a cascade of lines, routes and stops for one transport line, using three selectors and a
 * stop list, plus a sliding panel with that route's timetables. Lines, routes and stops come from
 * the local database through background tasks. Each task's result replaces a list and rebinds an
 * adapter. Binding a new adapter to a spinner selects its first item, which fires that spinner's
 * listener and loads the next level down. Expanding the panel fetches schedules over HTTP with
 * Volley and groups them into categories. Choosing a category filters the timetable rows. The
 * static fields set by newInstance are shared by every instance. The isSelectedRouteChanged flag
 * makes sure each route's schedules are fetched once.
 */
package fenteza.transport.app.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.att.android.tfa.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.adapter.AdapterScheds;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerRoutes;
import fenteza.transport.app.adapter.AdapterSpinnerShcedulesCats;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActRouteMap;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

/**
 * Needs a host that is an ActivityRouteDetail. The host supplies the pager, the progress bar, the
 * current line, the flag that the spinner was already opened, and hideToast.
 */
public class FragmentRouteStops extends Fragment {

    /**
     * Bundle key under which newInstance stores the pager section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private String TAG = getClass().getSimpleName();

    /**
     * Set by newInstance. While it is non-null, the line and route spinners preselect the entries
     * whose ids match its line and route codes. The route listener then sets it back to null, so
     * the preselection happens only once.
     */
    private static SearchResults searchItem;
    /**
     * Static, so every instance uses the value from the latest newInstance call. It is passed to
     * LoadLinesFromDBTask as the master line to query.
     */
    static MasterLine masterline;
    View rootView;
    /**
     * Null until web_getSchedules first runs. It holds every schedule of the selected route, and
     * bindOnlyCategorizedSheds filters it by category.
     */
    private List<Schedules> list_schedules;
    private Spinner linesSpinner;
    private Spinner routesSpinner;
    private Spinner spinner_cats;
    private ListView stopsListView;
    private ListView list_toScheds;
    private AdapterScheds adapterScheds;
    private AdapterSpinnerLines linesAdapter;
    private AdapterSpinnerRoutes routesAdapter;
    private AdapterListViewRouteStops routeStopsAdapter;
    private ActivityRouteDetail parent;
    private TextView textViewShowLine;
    /**
     * Timetables panel. Expanding it triggers web_getSchedules. loadStopsListView sets its height
     * to 100 or to 0, and 0 hides it.
     */
    public SlidingUpPanelLayout timetablesSlidingLayer;
    public Menu menu;
    private Routes selectedRoute;
    /**
     * Set to true each time a route's stops load and after a failed schedules request.
     * web_getSchedules clears it, so the same route is not fetched again on every expansion.
     */
    boolean isSelectedRouteChanged = false;
    /**
     * Makes sure fetchData runs at most once per fragment instance, whichever of onCreateView or
     * setUserVisibleHint gets to it first.
     */
    private boolean alreadyLoaded = false;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    private boolean isVisible = false;
    /**
     * Only when this is true does loadStopsListView give the timetables panel a visible height.
     */
    static boolean isRouteDetails;

    public FragmentRouteStops() {
    }

    private List<Lines> lines = new ArrayList<>();
    private List<Routes> routes = new ArrayList<>();

    private List<RouteStop> routeStops = new ArrayList<>();

    /**
     * Null until a real route is chosen, and null again when the route placeholder is picked.
     */
    public Routes getSelectedRoute() {
        return selectedRoute;
    }

    public void setSelectedRoute(Routes selectedRoute) {
        this.selectedRoute = selectedRoute;
    }

    /**
     * The three static fields are overwritten on each call, so the last call decides them for all
     * instances. Only the section number goes into the arguments bundle.
     */
    public static FragmentRouteStops newInstance(int sectionNumber, SearchResults item, boolean isRoute, MasterLine mLine) {
        FragmentRouteStops fragment = new FragmentRouteStops();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        searchItem = item;
        masterline = mLine;
        isRouteDetails = isRoute;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Reports the screen name to the application's analytics tracker once, when the fragment
        // is created.
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~RouteStops");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreateView");
        // A ClassCastException is thrown here if the host activity is not an ActivityRouteDetail.
        parent = (ActivityRouteDetail) getActivity();
        rootView = inflater.inflate(R.layout.fragment_route1, container, false);
        setupFields();

        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState is null");
        }

        // Covers the case where the fragment became visible before its view existed. In that case
        // setUserVisibleHint skipped the load because getView() was null, so the load runs here if
        // the pager shows page 1.
        if (isVisible && parent.pager.getCurrentItem() == 1) {
            if (!alreadyLoaded) {
                fetchData();
                alreadyLoaded = true;
            }
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;

        // Needs a view because fetchData fills spinners that setupFields finds in rootView.
        // Without a view, onCreateView does the load later.
        if (isVisible && getView() != null) {
            if(!alreadyLoaded) {
                if(!alreadyLoaded) {
                    fetchData();
                    alreadyLoaded = true;
                }
            }
        }
    }

    public void fetchData() {
        // Single-line mode: the parent's line is the only entry, and the spinner is filled at once
        // without a database query.
        if (ApplicationController.MasterLinesNotUsedForUI && !ApplicationController.MasterLineConceptWithLine) {
            lines = new ArrayList<>();
            lines.add(parent.line);
            loadLinesSpinner();
        } else {
            // The order matters: the task reads index 0 as the MasterLine and index 1 as the
            // Lines.
            Object[] objs = new Object[]{masterline, parent.line};
            new LoadLinesFromDBTask().execute(objs);
        }
    }


    public void setupFields() {

        linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
        routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);


        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
        list_toScheds = (ListView) rootView.findViewById(R.id.list_toScheds);
        spinner_cats = (Spinner) rootView.findViewById(R.id.spinner_cats);

        // This adapter is not attached to the spinner. loadLinesSpinner replaces it with the one
        // it attaches, and that is what keeps linesAdapter.getItem in line with the spinner's
        // positions.
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), R.layout.custom_spinner_item, lines);

        spinner_cats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
                // spinner_cats only gets an adapter after a successful schedules fetch, so
                // list_schedules is already filled when this runs.
                SchedulesCats objCats = (SchedulesCats) adapterView.getAdapter().getItem(i);
                if (objCats != null) {
                    bindOnlyCategorizedSheds(objCats);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {

                final Lines obj = linesAdapter.getItem(i);
                // Clears the stop list first so that stops from the previous line never show under
                // the new one.
                initStops();

                // Id -1 marks the placeholder line. Picking it leaves only the placeholder route
                // and loads no stops.
                if (obj.getLINE_ID() == -1) {
                    initRoutes();
                    loadRoutesSpinner();
                    return;
                } else {
                    // With only one line there is nothing to choose, so the line label and spinner
                    // are hidden before that line's routes load.
                    checkToHideSpinner();
                    new LoadRoutesTask().execute(obj.getLINE_ID());

                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
                final Routes obj = routesAdapter.getItem(i);

                // Looks for the route whose id equals the search result's route code and selects
                // it. Clearing searchItem afterwards limits this to the first selection. The
                // current call still goes on to load stops for the item at position i.
                if (searchItem != null) {

                    for (int j = 0; j < routesSpinner.getAdapter().getCount(); j++) {
                        Routes tempRouteIter = (Routes) routesSpinner.getAdapter().getItem(j);
                        if (tempRouteIter.getROUTE_ID() == searchItem.getRoute_Code()) {
                            routesSpinner.setSelection(j);
                            break;
                        }
                    }
                    searchItem = null;

                } else if (obj.getROUTE_ID() == -1) {
                    initRoutes();
                    initStops();
                    selectedRoute = null;
                    return;
                }

                // The stored route is what the map menu item and web_getSchedules use.
                selectedRoute = obj;
                System.out.println(obj.getROUTE_DESCR());
                new LoadRouteStopsTask().execute(obj.getROUTE_ID());
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RouteStop rs = (RouteStop) parent.getItemAtPosition(position);
                // Opens the stop screen, passing the tapped row's stop under the "Stop" extra.
                startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", rs.getStop()));
            }
        });

        timetablesSlidingLayer = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);

        timetablesSlidingLayer.setOnClickListener(null);
        timetablesSlidingLayer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.d(TAG, "onPanelExpanded");
                // setupNewAdapter expands the panel again after a success. By then the flag is
                // false, so this second call returns without a new request.
                web_getSchedules();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.d(TAG, "onPanelCollapsed");
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.d(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.d(TAG, "onPanelHidden");
            }
        });

    }

    /**
     * Builds a new timetable adapter from the schedules whose sdc_code equals the chosen
     * category's. For example, schedule codes 1, 2, 1 with category 1 give two rows.
     */
    private void bindOnlyCategorizedSheds(SchedulesCats objCats) {


        List<Schedules> listOnlyCats = new ArrayList<>();

        for (Schedules schedules : list_schedules) {
            if (schedules.getSdc_code() == objCats.getSdc_code()) {
                listOnlyCats.add(schedules);
            }
        }

        // Rows are built only from the filtered schedules, not from the whole list.
        List<AdapterScheds.ScheduleInfo> infos = AdapterScheds.ScheduleInfo.fromScheduleList(listOnlyCats);

        adapterScheds = new AdapterScheds(getActivity().getApplicationContext(), R.layout.row_scheds, infos, null, null);
        list_toScheds.setAdapter(adapterScheds);
    }

    /**
     * Requests the selected route's timetables and hands the result, or the failure, to
     * setupNewAdapter. It runs at most once per route change, because it needs the flag set by
     * loadStopsListView or by a failure.
     */
    public void web_getSchedules() {

        // With the route placeholder chosen there is no route to fetch for.
        if (!isSelectedRouteChanged || selectedRoute == null)
            return;
        // The flag is cleared before the request goes out, so expanding the panel again while it
        // is pending does not start a second request.
        isSelectedRouteChanged = false;

        // A fresh list so that schedules from the previous route are not mixed in with this
        // response.
        list_schedules = new ArrayList<Schedules>();
        if (adapterScheds != null)
            adapterScheds.notifyDataSetChanged();
        parent.progressBar.progressiveStart();

        String lang;

        // Timetable texts are requested in English unless the device language is Greek.
        if (MyUtils.isNotGreek())
            lang = "en";
        else
            lang = "el";

        // Builds the schedules URL for the chosen language and the selected route's id.
        String url = Api.getSchedules(lang, selectedRoute.getROUTE_ID(), 1, "null");
        // Request a string response from the provided URL.
        StringRequest jsObjRequest = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "Response is: " + response);
                        Log.d(TAG, "end");

                        try {
                            // Expects a JSON array of objects that carry every key read below. Any
                            // parse error or missing key lands in the catch and takes the failure
                            // path, possibly after some rows were already added.
                            JSONArray object1 = new JSONArray(response);
                            for (int i = 0; i < object1.length(); i++) {

                                JSONObject object = object1.getJSONObject(i);
                                Schedules objSched = new Schedules();
                                objSched.setLine_id_gr(object.getString("line_id_gr"));
                                objSched.setLine_code(object.getInt("line_code"));
                                objSched.setSdc_code(object.getInt("sdc_code"));
                                objSched.setSdc_des(object.getString("sdc_desc"));
                                objSched.setCd(object.getInt("cd"));

                                list_schedules.add(objSched);
                            }
                            setupNewAdapter(true);
                        } catch (Throwable t) {
                            setupNewAdapter(false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "That didn't work!" + error.toString());
                setupNewAdapter(false);

            }
        });

        // Tags the request with the name of the enclosing method, as read from the current
        // thread's stack trace.
        jsObjRequest.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
        // Adds the request to the shared Volley queue. The listeners above run once it completes.
        VolleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);

    }

    /**
     * On success, attaching the category adapter selects its first category, whose listener fills
     * the timetable list. On failure the flag is set back to true, so the next panel expansion
     * retries the request.
     */
    private void setupNewAdapter(boolean success) {
        if (success) {
            timetablesSlidingLayer.expandPanel();
            spinner_cats.setAdapter(new AdapterSpinnerShcedulesCats(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, getCatsFromScheds(list_schedules)));
            parent.progressBar.progressiveStop();

        } else {
            isSelectedRouteChanged = true;//treat it as a failed attempt and retry onPanelExpanded again is a good way of retry
            somethingWentWrong();
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Keeps one SchedulesCats per distinct sdc_code in list_schedules, in the order each code
     * first appears. For example, codes 3, 1, 3, 2 give categories 3, 1, 2. Each category takes
     * its description and cd from the first schedule with that code.
     */
    public List<SchedulesCats> getCatsFromScheds(List<Schedules> params) {

        List<SchedulesCats> templist = new ArrayList<>();

        for (Schedules schedules : list_schedules) {

            boolean alreadyHas = false;
            for (SchedulesCats scheds : templist) {
                if (scheds.getSdc_code() == schedules.getSdc_code()) {
                    alreadyHas = true;
                    break;
                }
            }

            if (!alreadyHas) {
                templist.add(new SchedulesCats(schedules.getSdc_code(), schedules.getSdc_des(), schedules.getCd()));
            }
        }
        return templist;
    }

    public void somethingWentWrong() {
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(getActivity(), R.string.somethingwentworng, duration);
        toast.show();
    }

    /**
     * Replaces routes with just the -1 placeholder. It does not rebind the spinner;
     * loadRoutesSpinner has to run after it for the change to show.
     */
    public void initRoutes() {
        parent.progressBar.progressiveStop();
        routes = new ArrayList<>();
        routes.add(0, new Routes(-1, getResources().getString(R.string.select_route)));
    }

    /**
     * Prepends the -1 placeholder to the current lines list without clearing it, so each call adds
     * one more placeholder.
     */
    public void initLines() {
        parent.progressBar.progressiveStop();
        lines.add(0, new Lines(-1, getResources().getString(R.string.select_line)));
    }

    /**
     * Binds an empty list so the old stops disappear while the next route loads.
     */
    public void initStops() {
        routeStops = new ArrayList<>();

        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, routeStops);
        stopsListView.setAdapter(routeStopsAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any croutons still shown, such as the map prompt from the options menu, when the
        // view goes away.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();
    }

    /**
     * Attaching the adapter selects position 0, which fires the line listener and loads that
     * line's routes. A pending search result then moves the selection to the line whose id matches
     * its line code.
     */
    public void loadLinesSpinner() {
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), R.layout.simple_list_item, lines);
        linesSpinner.setAdapter(linesAdapter);

        if (searchItem != null) {
            for (int i = 0; i < linesSpinner.getAdapter().getCount(); i++) {
                Lines tempRouteIter = ((Lines) linesSpinner.getAdapter().getItem(i));
                if (tempRouteIter.getLINE_ID() == searchItem.getLine_Code()) {
                    linesSpinner.setSelection(i);
                    break;
                }
            }
        } else if (lines.size() > 0) {
        }
        checkToOpenSpinner();
    }

    /**
     * Opens the line dropdown automatically only when the fragment is visible and there is a real
     * choice, meaning more than one line. The host's flag keeps this to once per activity.
     */
    private void checkToOpenSpinner() {
        if (isVisible && !parent.isOpenedSpinner() && lines.size() > 1) {
            parent.setOpenedSpinner(true);
            linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
            linesSpinner.performClick();
        }
    }

    /**
     * Exactly one line means nothing to choose, so the label and spinner are hidden.
     */
    private void checkToHideSpinner() {
        if (lines.size() == 1) {
            textViewShowLine = (TextView) rootView.findViewById(R.id.select_line);
            textViewShowLine.setVisibility(View.GONE);

            linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
            linesSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getActivity().getMenuInflater().inflate(R.menu.base, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The map item needs a chosen route. Without one, a red crouton shows for 1500 ms and asks
        // the user to pick a route.
        switch (item.getItemId()) {
            case R.id.map_view:

                if (selectedRoute != null)
                    startActivity(new Intent(getActivity(), ActRouteMap.class).putExtra("Route", selectedRoute));
                else {
                    Configuration duration = new Configuration.Builder().setDuration(1500).build();
                    Style style = new Style.Builder().setBackgroundColorValue(Color.RED).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(duration).setHeight(70).setTextColorValue(Color.WHITE).build();
                    Crouton.makeText(getActivity(), R.string.please_select_a_route, style).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaching the adapter selects position 0, which fires the route listener. With the
     * placeholder first, that resets the stops.
     */
    public void loadRoutesSpinner() {
        routesAdapter = new AdapterSpinnerRoutes(getActivity().getApplicationContext(), R.layout.simple_list_item, routes);
        routesSpinner.setAdapter(routesAdapter);
    }

    /**
     * Called after each route's stops load. It arms isSelectedRouteChanged so that the next panel
     * expansion fetches this route's timetables. The panel is only shown in route-details mode
     * with a route selected.
     */
    public void loadStopsListView() {

        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, routeStops);
        stopsListView.setAdapter(routeStopsAdapter);

        isSelectedRouteChanged = true; //it is used as a trigger for reEntering the web method call every time a new route is selected.

        if (isRouteDetails && routes.size() > 0 && selectedRoute != null)
            timetablesSlidingLayer.setPanelHeight(100);
        else {
            timetablesSlidingLayer.setPanelHeight(0);
        }

        if (parent != null) {
            parent.hideToast();
        }
    }

    private void onRoutesLoaded(List<Routes> result) {
        // The load may finish after the fragment was detached. getActivity() is then null, and
        // touching the views or resources would fail.
        if (getActivity() == null || !isAdded())
            return;
        routes = result;
        parent.progressBar.progressiveStop();
        loadRoutesSpinner();
    }

    private void onLinesLoaded(List<Lines> result) {
        if (getActivity() == null)
            return;
        lines = result;
        // LoadLinesFromDBTask returns null when it has no master line or database, so null becomes
        // an empty list.
        if (lines == null)
            lines = new ArrayList<>();
        loadLinesSpinner();
    }

    private void onRouteStopsLoaded(List<RouteStop> result) {

        routeStops = result;
        loadStopsListView();
    }


    /**
     * Reads a route's stops off the UI thread. The database is obtained in onPreExecute on the UI
     * thread and closed in onPostExecute even when the result is dropped because the fragment is
     * no longer added.
     */
    private class LoadRouteStopsTask extends AsyncTask<Integer, Void, List<RouteStop>> {
        DatabaseManager db;

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

        @Override
        protected List<RouteStop> doInBackground(Integer... params) {

            Integer route_id = params[0];
            return db.getRouteStop(route_id, -1);
        }

        @Override
        protected void onPostExecute(List<RouteStop> result) {
            db.close();
            if (FragmentRouteStops.this.isAdded()) {
                parent.progressBar.progressiveStop();
                onRouteStopsLoaded(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled(List<RouteStop> stops) {
            super.onCancelled(stops);
            parent.progressBar.progressiveStop();
        }

    }


    /**
     * Reads a line's routes off the UI thread. The result goes to onRoutesLoaded only while the
     * fragment is added, and the database is closed either way.
     */
    private class LoadRoutesTask extends AsyncTask<Integer, Void, List<Routes>> {
        DatabaseManager db;

        @Override
        protected void onPreExecute() {
            // In single-line mode there is no line choice, so the line spinner is hidden as soon
            // as the routes start loading.
            if (ApplicationController.MasterLinesNotUsedForUI && !ApplicationController.MasterLineConceptWithLine) {
                linesSpinner.setVisibility(View.GONE);
            }
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

        @Override
        protected List<Routes> doInBackground(Integer... params) {

            Integer line_id = params[0];
            return db.getRoute(line_id, -1);
        }

        @Override
        protected void onPostExecute(List<Routes> result) {
            db.close();
            if (FragmentRouteStops.this.isAdded()) {
                onRoutesLoaded(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled(List<Routes> stops) {
            super.onCancelled(stops);
            parent.progressBar.progressiveStop();
        }

    }

    /**
     * Loads the line list for the master line in the background. The MasterLineConceptWithLine
     * flag chooses between a query by master line plus the current line and a query by master line
     * alone.
     */
    private class LoadLinesFromDBTask extends AsyncTask<Object, Void, List<Lines>> {
        DatabaseManager db;

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

        @Override
        protected List<Lines> doInBackground(Object... params) {

            MasterLine mline = (MasterLine) params[0];
            Lines line = (Lines) params[1];
            // A null master line or database gives null, which onLinesLoaded turns into an empty
            // list.
            if (db != null && mline != null) {
                return ApplicationController.MasterLineConceptWithLine ? db.getLines(mline, line) : db.getLines(masterline);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Lines> result) {
            if (db != null)
                db.close();
            // The progress bar is stopped before the isAdded check, so it does not keep spinning
            // when the result is dropped.
            if (parent != null)
                parent.progressBar.progressiveStop();

            if (FragmentRouteStops.this.isAdded()) {
                onLinesLoaded(result);
            }
        }

        @Override
        protected void onCancelled(List<Lines> lines) {
            super.onCancelled(lines);
            if (parent != null)
                parent.progressBar.progressiveStop();
        }
    }


}
