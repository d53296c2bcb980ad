/*
 * Shows the user's favorite stops in a list and keeps their arrival times refreshed. On each
 * resume, setupFields looks up the views and checkInternet starts a background task that reads the
 * favorites and each stop's routes from the database. When that task finishes, loadDataToList
 * binds the adapter, wires row clicks to the stop screen and starts the arrivals poller. The
 * poller sends one Volley request per stop every 30 seconds, and each response refills that stop's
 * routes and reorders them before the list is redrawn. The stops list is shared by the load task,
 * the adapter and the poller, and onPause removes the poller's pending runs.
 */
package fenteza.transport.app.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.att.android.tfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityStop;
import fenteza.transport.app.ui.activity.FavoritesActivity;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentFavoritesStops extends Fragment {


    /**
     * Key under which newInstance stores the section number in the arguments bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Replaced by the load task, then handed to the adapter and walked by the poller; responses
     * rebuild each stop's arriving routes in place.
     */
    private List<Stops> stops = new ArrayList<>();
    private ListView stopsListView;

    TextView noFavorites;

    /**
     * Handle on the most recent load task, kept so onStop can cancel it.
     */
    loadFavorites loaddb1;
    public FavoritesActivity parent;
    public Menu menu;
    private String TAG = getClass().getSimpleName();
    MyUtils utils_2 = new MyUtils();


    // Create a handler to determine when to ping the server for new arrivals
    Handler mHandler = new Handler();
    /**
     * Assigned again in setupFields, which runs on every resume.
     */
    FavoritesActivity parentAct = (FavoritesActivity) getActivity();

    /**
     * Sends an arrivals request for each stop, then posts itself again on the same handler, so it
     * repeats until removeCallbacks is called in loadDataToList or onPause.
     */
    Runnable mArrivalTimesChecker = new Runnable() {
        @Override
        public void run() {

            for (Stops stop : stops) {
                getArrivngRoutes(stop);
            }

            // 30 * 1000 = 30000, since postDelayed takes its delay in milliseconds.
            int arrivalsTime = 30 * 1000;
            mHandler.postDelayed(mArrivalTimesChecker, arrivalsTime);
        }
    };

    View rootView;

    /**
     * Created in loadDataToList before the poller starts; every response and error handler calls
     * notifyDataSetChanged on it.
     */
    AdapterListViewStops adapter2;
    RequestQueue queue;
    /**
     * Incremented once for each arrivals request sent.
     */
    int requestCount = 0;

    MyUtils myUtils = new MyUtils();

    public FragmentFavoritesStops() {
        Log.d(TAG, "FragmentNearBy()");

    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentFavoritesStops newInstance(int sectionNumber) {
        FragmentFavoritesStops fragment = new FragmentFavoritesStops();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Kept so getArrivngRoutes can reach the application context.
        parent = (FavoritesActivity) getActivity();
        // The cast requires the app's Application object to be an ApplicationController.
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~FavoritesView");


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on RESULT_CANCELED, the result a screen returns when closed with Back.
        if (resultCode == Activity.RESULT_CANCELED) {

            // Code 1 reloads directly; code 2 goes through checkInternet, which also calls
            // initStart, so both reload the same way.
            switch (requestCode) {
                case 1:
                    initStart();
                    Log.v(TAG, "onActivityResult");
                    break;
                case 2:
                    checkInternet();
                    break;
            }
        }
    }

    public void checkInternet() {
        initStart();
    }

    public void initStart() {

        // Each call starts a new task and overwrites the handle, so onStop cancels only the latest
        // one.
        loaddb1 = (loadFavorites) new loadFavorites().execute();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);


        // Kept in a field because setupFields and showProgress look up views in it later.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Look up the views of the layout
    public void setupFields() {
        parentAct = (FavoritesActivity) getActivity();

        // These lookups must happen before a load completes, because loadDataToList and
        // setupActionBarText use both views.
        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);

        noFavorites = (TextView) rootView.findViewById(R.id.textView);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is prepared again each time it opens, so its item is added only once.
        if (menu.findItem(R.id.map_view) == null)
            getActivity().getMenuInflater().inflate(R.menu.fragmentfavorites, menu);
        int color = getActivity().getResources().getColor(R.color.project_color);
        // Tints the menu items with the project colour.
        MyUtils.fillColorMenu(menu, color);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Loads the favorite stops from the database in the background
    private class loadFavorites extends AsyncTask<Object, String, String> {

		    Location location;
		    private DatabaseManager db;
		    @Override
			protected void onPreExecute() {
			// Runs on the main thread before doInBackground; showProgress then hides the content
			// and shows the spinner.
			db = DatabaseManager.getInstance(getActivity().getApplicationContext());
			showProgress(true);
				}

			@Override
				protected void onCancelled() {
				super.onCancelled();
				showProgress(false);
				}

			@Override
				protected String doInBackground(Object... param) {

					if (isCancelled()) {
				        cancel(true);
				    }
				Log.d(TAG, "doInBackground");
					if(db!= null){
						// Replaces the list reference rather than filling it, so the previous
						// adapter keeps the old list until loadDataToList builds a new one.
						stops = db.getFavoritesStops();
						// The routes of each stop receive its arrivals.
						for (Stops stop : stops) {
							stop.setArrivingRoutes(db.getRoutes(stop.getSTOP_ID()));
						}
					}
						// The result string is ignored by onPostExecute.
						return "Executed";
						
				}

			@Override
				protected void onPostExecute(String result) {

				// The database is closed after each load, and onCancelled(String) closes it the
				// same way when the task is cancelled.
				if(db!= null){
					db.close();
				}
					showProgress(false);
					// Runs on the main thread, so the list and label can be touched here.
					loadDataToList();
				}

			@Override
				protected void onProgressUpdate(String... values) {
		    		super.onProgressUpdate(values);

				}

			@Override
				protected void onCancelled(String result){
					if(db!= null){
						db.close();
					}
					showProgress(false);
		    	}
		}

    public void loadDataToList(){
    	// A new adapter is built on each load, bound to the list the task just produced.
    	adapter2 = new AdapterListViewStops(getActivity().getApplicationContext() , R.layout.rowlist_favorite_stop,stops,null,null);
    	stopsListView.setAdapter(adapter2);
    	
    	// With an empty list no click listener is set, since there are no rows to tap.
    	if(stops.size()!=0){
		stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d(TAG, "onItemClick");
				Object o = arg0.getItemAtPosition(arg2);
				Stops stop = (Stops) o;
				// The stop is sent to the detail screen with empty route and line lists.
				stop.setArrivingRoutes(new ArrayList<Routes>());
				stop.setLines(new ArrayList<Routes>());
				// The Location has no fix, so the coordinates read from it are its default values.
				Location l=new Location("");
				double curLat=l.getLatitude();
				double curLon=l.getLongitude();
				
				startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", stop).putExtra("curLat", curLat).putExtra("curLon", curLon));
			}									  
		});

    	}
    	setupActionBarText();
    	// The arrivals poller starts over on each load of the list.
    	mHandler.removeCallbacks(mArrivalTimesChecker);
    	// Calling run directly sends the first round of requests at once instead of waiting 30
    	// seconds.
    	mArrivalTimesChecker.run();
    }
    
    // Show the "no favorites" label only when the list is empty
   public void setupActionBarText() {
	   // A null list hides the label, the same as a list with stops.
	   if(stops!=null){
		if(stops.size()==0){
			noFavorites.setVisibility(View.VISIBLE);
		}else{
		noFavorites.setVisibility(View.GONE);
	}}else{
		noFavorites.setVisibility(View.GONE);
	}
}
    @Override
    public void onStop(){
    	super.onStop();
    	if(queue != null)
    		queue.cancelAll("getArrivals");
    	
    	// Cancelling the task leads to onCancelled(String), which closes the database and hides
    	// the spinner.
    	if(loaddb1!=null)
    		loaddb1.cancel(true);
    }
    // Stop the arrivals pinger
    @Override
    public void onPause() {
    	super.onPause();
    	// Only the pending run is removed; requests already sent can still complete.
    	mHandler.removeCallbacks(mArrivalTimesChecker);
	}

    @Override
    public void onResume() { 
    	super.onResume();
    	if((mArrivalTimesChecker!=null) && (queue != null) && (stops!=null)){
    		mArrivalTimesChecker.run();
    	}
    	
		// Views are looked up before the reload starts, since the reload's completion uses them.
		setupFields();
    	checkInternet();
    }

public void actionItemCliked(MenuItem m) {
	   Log.d(TAG,"actionItemCliked");
	  switch(m.getItemId()){
	  case R.id.map_view:
	  {
		  // The stops are copied into an ArrayList so they can be put into the intent as one
		  // extra.
		  ArrayList<Stops> stopsList_Send = new ArrayList<Stops>();
		    for(Stops row : stops){
		    	stopsList_Send.add(row);
		    }
		startActivity(new Intent(getActivity(), ActStopsMap.class).putExtra("Stops", stopsList_Send));
	  		break;
	  }
	  }
}
    // Get Arriving Routes for current stop
    public void getArrivngRoutes(final Stops stop) {
        requestCount++;
        ApplicationController.getInstance(parent.getApplicationContext());

        // For a stop id of 1234 this gives the web server address followed by
        // /el/api/getStopArrivals/1234/?a=1.
        String arrivalsURL = Api.WebServer + "/el/api/getStopArrivals/" + stop.getSTOP_ID() + "/?a=1";

        Log.d(TAG, arrivalsURL);

        Log.d(TAG,"start");

        // Clear arriving routes current list
        for (Routes route : stop.getArrivingRoutes()) {
            route.setRoute_Arrivals(new ArrayList<Arrivals>());
        }

        StringRequest jsObjRequest = new StringRequest
                (arrivalsURL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Parse the arrivals JSON
                        JSONArray jArray;
                        try {
                            // The response is read as a JSON array of objects carrying route_code,
                            // veh_code and btime2.
                            jArray = new JSONArray(response);

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                int routeCode = json_data.getInt("route_code");

                                // Each arrival goes to the first route with a matching id;
                                // arrivals for routes that the stop doesn't list are dropped.
                                for (Routes route : stop.getArrivingRoutes()) {
                                    if (route.getROUTE_ID() == routeCode) {
                                        route.getRoute_Arrivals().add(new Arrivals(json_data.getInt("veh_code"), json_data.getInt("btime2")));
                                        break;
                                    }
                                }
                            }

                            // Sort routes
                            Collections.sort(stop.getArrivingRoutes());

                            // Example: after sorting, routes A, B, C, D where only A and C have
                            // arrivals become C, A, B, D, because the routes with arrivals are
                            // added back in reverse.
                            ArrayList<Routes> with_arrivals = new ArrayList<Routes>();
                            ArrayList<Routes> no_arrivals = new ArrayList<Routes>();


                            // Split routes by whether they have arrivals
                            for (Routes route : stop.getArrivingRoutes()) {
                                if (route.getRoute_Arrivals().size() < 1) {
                                    no_arrivals.add(route);
                                } else {
                                    with_arrivals.add(route);
                                }
                            }
                            // A new list replaces the old one on the same stop object, so the
                            // adapter sees the new order through the stop.
                            stop.setArrivingRoutes(new ArrayList<Routes>());

                            // Add routes with arrivals first, in reverse order
                            for (int i = with_arrivals.size() - 1; i >= 0; i--) {
                                stop.getArrivingRoutes().add(with_arrivals.get(i));
                            }

                            // Add routes with no arrivals.
                            for (int i = 0; i < no_arrivals.size(); i++) {
                                stop.getArrivingRoutes().add(no_arrivals.get(i));
                            }
                            // Volley delivers the response on the main thread, so the adapter can
                            // be refreshed here.
                            adapter2.notifyDataSetChanged();
                            Log.d("My App", response.toString());
                        } catch (Throwable t) {
                            // On a parse error the routes keep whatever arrivals were added before
                            // it, and the list is still redrawn.
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                            adapter2.notifyDataSetChanged();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "That didn't work!" + error.toString());
                        // On a network error the cleared routes stay empty and the list is
                        // redrawn.
                        adapter2.notifyDataSetChanged();
                    }
                });

        jsObjRequest.setTag("getArrivals");
        jsObjRequest.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
        // Requests go through the shared queue held by the singleton.
        VolleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);

    }
    private void showProgress(final boolean show) {
    	// Any exception, for example when rootView has not been inflated yet, is swallowed, so
    	// toggling the spinner never throws to the caller.
    	try{
		final View content = rootView.findViewById(R.id.content);
		final ProgressBar mProgressView = (ProgressBar) rootView
				.findViewById(R.id.login_progress);

		// Config the time for the displaying progress bar
		int mShortAnimationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		// Visibility is set at once and again when the animation ends, so the view ends in the
		// right state after the fade.
		content.setVisibility(show ? View.GONE : View.VISIBLE);
		content.animate().setDuration(mShortAnimationDuration)
				.alpha(show ? 0 : 1)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						content.setVisibility(show ? View.GONE : View.VISIBLE);
					}
				});

		// The spinner fades in the opposite direction to the content, so only one of the two is
		// shown at a time.
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mProgressView.animate().setDuration(mShortAnimationDuration)
				.alpha(show ? 1 : 0)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mProgressView
								.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});

    	}catch (Exception e) {
		}
	}
}
