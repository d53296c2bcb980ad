/*
 * Shows one transit stop: its routes from the local database, live arrival times polled from a web
 * API, an optional Street View panorama, and menu actions for favorites and the map. onCreate
 * reads the stop from the intent and starts LoadStopTask; onStopLoaded keeps the database copy
 * when its id matches and starts LoadRoutesDBTask, whose list reaches onRoutesLoaded and
 * scheduleArrivals. That starts mArrivalTimesChecker, which calls loadArrivals and reposts itself
 * on mHandler every 30 seconds. Each response merges times into the shared routes list, sorts it
 * and rebuilds the adapter. onPause stops the polling and onResume restarts it.
 */
package fenteza.transport.app.ui.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.att.android.tfa.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.gson.Gson;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fenteza.transport.app.adapter.AdapterRoutes;
import fenteza.transport.app.adapter.AdapterRoutes.JsonArrivals;
import fenteza.transport.app.adapter.AdapterRoutes.RouteInfo;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class ActivityStop extends BaseActivity implements
		OnStreetViewPanoramaReadyCallback {
	private String TAG = this.getClass().getSimpleName();
	StreetViewPanoramaFragment m_StreetViewFragment;
	Button start_street_view;
	Button route_here;
	RippleView directionsRipple;
	RippleView streetViewRipple;
	TextView routesTime;
	private SuperCardToast toast;
	DatabaseManager db;
	MyUtils utils_2;
	Stops stop;
	LoadRoutesDBTask loadRoutesDBTask;
	SmoothProgressBar progressBar;
	private ListView routesListView;
	MenuItem menuStar;
	private ActionBar actionBar;
	private AdapterRoutes adapterRoutes;
	ApplicationController myApp;
	/**
	 * Counts consecutive failed arrival loads while online. At the 30-second polling interval,
	 * with no other refreshes, twenty failures take about ten minutes before the error toast
	 * appears.
	 */
	private static final int MAX_FAILURES_TO_SHOW_ERROR = 20;
	/*
	 * Interval between two refreshes of the arrival times
	 */
	public static final int LOAD_ARRIVALS_EVERY_MIILIS = 30000;
	/**
	 * Null until onStreetViewPanoramaReady stores it; createStreetView requests a panorama only
	 * while this is still null.
	 */
	private StreetViewPanorama mPanorama;
	Handler mHandler = new Handler();
	/**
	 * Set when the toast's refresh button is tapped, so notifyMsg may build a new toast even if
	 * the dismissed one still reports isShowing.
	 */
	private boolean toastClosedButStillVisible = false;
	/**
	 * Reset to zero by every successfully parsed arrival response, so only an unbroken run of
	 * failures reaches the limit.
	 */
	private int serverFailures = 0;

	/**
	 * Calling run() directly loads at once and also queues the next load; onPause removes every
	 * pending post of this runnable from mHandler.
	 */
	Runnable mArrivalTimesChecker = new Runnable() {
		@Override
		public void run() {
			loadArrivals(stop.getSTOP_ID());
			/*
			 * reschedule itself to refresh the arrivals periodically
			 */
			mHandler.postDelayed(mArrivalTimesChecker,
					LOAD_ARRIVALS_EVERY_MIILIS);
		}
	};
	/**
	 * Shared list: null until LoadRoutesDBTask delivers it, filled with arrivals and sorted in
	 * place by loadArrivals, and handed to each new AdapterRoutes by setupAdapter.
	 */
	List<AdapterRoutes.RouteInfo> routes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stop);

		myApp = ApplicationController.getInstance(this
				.getApplicationContext());
		db = DatabaseManager.getInstance(this.getApplicationContext());
		utils_2 = new MyUtils();
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		routesListView = (ListView) findViewById(R.id.listView_routes);
		progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
		// The bar starts idle; the background tasks and arrival loads start it.
		progressBar.progressiveStop();
		routesTime = (TextView) findViewById(R.id.arrivals_update_time);
		directionsRipple = (RippleView) findViewById(R.id.more35);
		streetViewRipple = (RippleView) findViewById(R.id.more36);
		route_here = (Button) findViewById(R.id.find_directions);
		// Gets the project color used to tint the directions button
		int mColor = getResources().getColor(R.color.project_color);

		// Creates a PorterDuffColorFilter with the color you got before
		PorterDuffColorFilter portercolor = new PorterDuffColorFilter(mColor,
				PorterDuff.Mode.SRC_ATOP);

		// Gets all compound drawables of the directions button; it'll get a
		// 'null' for not existing ones
		Drawable[] microImages = route_here.getCompoundDrawables();

		// Loops microImages applying the porterColor to each one of them
		for (Drawable image : microImages) {
			if (image != null) {
				image.setColorFilter(portercolor);
			}
		}
		// The intent must carry a Stops parcelable under "Stop"; this value is used at once for
		// the title and the first database lookup.
		stop = (Stops) getIntent().getExtras().getParcelable("Stop");
		actionBar.setTitle(stop.getSTOP_DESCR());
		// Shows "No. " plus the stop code until an arrival load switches the subtitle to the
		// loading text.
		setSubtitle(false);
		// Starts the load chain: stop row, then routes, then periodic arrivals.
		new LoadStopTask().execute(stop.getSTOP_ID());
		m_StreetViewFragment = (StreetViewPanoramaFragment) getFragmentManager()
				.findFragmentById(R.id.streetView);
		// The panorama stays hidden and fully transparent until onStreetViewPanoramaReady shows it
		// and fades the alpha to 1.
		m_StreetViewFragment.getView().setVisibility(View.GONE);
		m_StreetViewFragment.getView().setAlpha(0f);
		// Alpha is 0
		start_street_view = (Button) findViewById(R.id.enable_streetView);
		// Gets the project color used to tint the street view button
		int mColorB = getResources().getColor(R.color.project_color);

		// Creates a PorterDuffColorFilter with the color you got before
		PorterDuffColorFilter porterColor = new PorterDuffColorFilter(mColorB,
				PorterDuff.Mode.SRC_ATOP);

		// Gets all compound drawables of the street view button; it'll get a
		// 'null' for not existing ones
		Drawable[] microImagesB = start_street_view.getCompoundDrawables();

		// Loops microImages applying the porterColor to each one of them
		for (Drawable image : microImagesB) {
			if (image != null) {
				image.setColorFilter(porterColor);
			}
		}
		start_street_view.setVisibility(View.GONE);
		start_street_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				createStreetView();
			}
		});
		GoogleAnalyticsHelper.trackEvent(
				((ApplicationController) getApplication()).getAppTracker(),
				"Stop", "View",
				stop.getSTOP_CODE() + ":" + stop.getSTOP_DESCR());
		start_street_view.setVisibility(View.GONE);

		streetViewRipple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Street View needs Play services; when they are unavailable, the library's error
				// dialog is shown instead of requesting the panorama.
				int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(ActivityStop.this);
				if (status != ConnectionResult.SUCCESS) {
					GooglePlayServicesUtil.getErrorDialog(status,
							ActivityStop.this, 1122).show();
				} else {
					createStreetView();
				}
			}// onClick()
		});
		directionsRipple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						ActivityHome.class);
				// Hands the current stop to ActivityHome together with a start fragment index of
				// 4.
				i.putExtra("startAtFragment", 4);
				i.putExtra("stop", stop);
				startActivity(i);

			}// onClick()
		});
		setListViewClickListener();
	}

	/**
	 * Passing true shows the loading string; passing false shows the stop code, e.g. code 1234
	 * gives "No. 1234".
	 */
	private void setSubtitle(boolean loadingArrivals) {
		if (loadingArrivals == false) {
			actionBar.setSubtitle("No. " + stop.getSTOP_CODE() + "");
		} else {
			actionBar.setSubtitle(R.string.loading_arrivals);
		}
	}

	/**
	 * The sheet menu is chosen once, when the listener is set, from
	 * ApplicationController.isReminderEnabled; the non-reminder menu is used when the flag is
	 * false.
	 */
	private void setListViewClickListener() {
		final int finalMenu_xml;
		if (ApplicationController.isReminderEnabled) {
			finalMenu_xml = R.menu.activity_stop_routes_action_list;
		} else {
			finalMenu_xml = R.menu.activity_stop_routes_action_list_no_reminder;
		}

		routesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int pos, long id) {
				// The route is the one tapped, even if a refresh re-sorts the list before an
				// option is picked.
				final RouteInfo rt = adapterRoutes.getItem(pos);
				new BottomSheet.Builder(ActivityStop.this)
						.title(null)
						.sheet(finalMenu_xml)
						.listener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												final int which) {
								// The full Routes row is fetched again by line and route id and
								// the first match is used; when no row is found, a toast is shown,
								// the miss is logged, and nothing opens.
								List<Routes> matchingRoutes = db.getRoute(rt.getLineId(),
										rt.getRouteId());
								if(matchingRoutes == null || matchingRoutes.size() == 0 ||  matchingRoutes.get(0) == null){
									Toast.makeText(ActivityStop.this, R.string.somethingwentworng,
											Toast.LENGTH_SHORT).show();
									Log.d(TAG, "cannot get route from route_id (int) for " + String.valueOf(rt.getRouteId()));
									return;
								}
								final Routes route = matchingRoutes.get(0);
								switch (which) {
								case R.id.show_bus_locs:
									// Each action is posted with a 1 ms delay on a new main-thread
									// Handler, so it runs after the bottom sheet's click handling
									// has returned.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											GoogleAnalyticsHelper.trackEvent(
													((ApplicationController) getApplication()).getAppTracker(),
													"Stop", "RouteSelection",
													"BusLocation");
											// Only the route's first arrival is passed, or null
											// when it has none.
											Arrivals arr = rt.hasArrivals() ? rt.getArrivals().get(0) : null;
											MasterLine mlin = db
													.getMasterLine(rt.getLineId());
											Lines lin = db.getLine(rt.getLineId());
											// Only the master line is required here; the line from
											// getLine is passed as it is.
											if(mlin  == null){
												Toast.makeText(ActivityStop.this, R.string.somethingwentworng,
														Toast.LENGTH_SHORT).show();
												Log.d(TAG, "cannot get line_id(int) for " + String.valueOf(rt.getLineId()));
												return;
											}
											// The database is closed before the detail screen is
											// started.
											db.close();

											Intent intent = new Intent(
													ActivityStop.this,
													ActivityRouteDetail.class)
													.putExtra("actionToTake",
															"showBusLocations")
													.putExtra("Route", route)
													.putExtra("Stop", stop)
													.putExtra("ArrivingBus", arr)
													.putExtra("startAtFragment", 2)
													.putExtra("showSpecificLine", lin)
													.putExtra("showTimetables",
															mlin)
													.putExtra("skipHome", true)
													.addFlags(
															Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									}, 1);
									break;
								case R.id.show_line_departs:
									// Opens the same detail activity with the timetable action; a
									// missing master line gives a toast and no navigation.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											GoogleAnalyticsHelper.trackEvent(
													((ApplicationController) getApplication()).getAppTracker(),
													"Stop", "RouteSelection",
													"Timetables");
											Intent intent = new Intent(
													ActivityStop.this,
													ActivityRouteDetail.class);
											MasterLine mlin = db
													.getMasterLine(rt.getLineId());
											Lines lin = db.getLine(rt.getLineId());
											if (mlin == null) {
												Toast.makeText(ActivityStop.this,
														R.string.somethingwentworng,
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
											db.close();
											intent.putExtra("showTimetables", mlin)
													.putExtra("actionToTake",
															"showTimetables")
													.putExtra("showSpecificLine", lin);
											startActivity(intent);
										}
									}, 1);
									break;
								case R.id.add_reminder:
                                    // Opens the reminder editor for the route and this stop; no
                                    // further database lookup is needed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            GoogleAnalyticsHelper.trackEvent(
                                                    ((ApplicationController) getApplication()).getAppTracker(),
                                                    "Stop", "RouteSelection",
                                                    "AddReminder");
                                            db.close();
                                            Intent intent = new Intent(
                                                    ActivityStop.this,
                                                    ActivityReminderAdd.class);
                                            intent.putExtra("route", route)
                                                    .putExtra("Stop", stop);
                                            startActivity(intent);
                                        }
                                    }, 1);
									break;
								default:
									break;
								}
							}
						}).show();
			}
		});
	}

	/**
	 * Called after a successful refresh, so a stale error toast goes away as soon as times load.
	 */
	private void clearToastMsg() {
		if (toast != null && toast.isShowing())
			toast.dismissImmediately();
	}

	/**
	 * Shows at most one error toast at a time: it returns early while one is showing, unless its
	 * refresh button was just tapped.
	 */
	private void notifyMsg(String msg) {
		if (toast != null && toast.isShowing() && toastClosedButStillVisible == false){
			return;
		}
		try {
			toastClosedButStillVisible = false;
			toast = new SuperCardToast(this, SuperToast.Type.BUTTON);
			// 10 * 60 * 1000 = 600000 ms, so the toast stays for ten minutes unless it is swiped
			// or refreshed away.
			toast.setDuration(10 * 60 * 1000);
			toast.setSwipeToDismiss(true);
			toast.setText(msg);
			toast.setButtonIcon(SuperToast.Icon.Dark.REFRESH,
					getResources().getString(R.string.update));
			toast.setOnClickWrapper(new OnClickWrapper("supercardtoast",
					new SuperToast.OnClickListener() {
						@Override
						public void onClick(View view, Parcelable token) {
							toastClosedButStillVisible = true;
							toast.dismissImmediately();
							// Triggers one immediate arrival load outside the 30-second schedule;
							// the scheduled posts continue as before.
							onRefresh();
						}
					}));
			toast.show();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * The database copy may be null, or blank when no row matches. The stop from the intent is
	 * then kept.
	 */
	private void onStopLoaded(Stops stop) {
		// The id check keeps a row for a different stop from replacing the one passed in the
		// intent.
		if (stop != null && stop.getSTOP_ID() == this.stop.getSTOP_ID())
			this.stop = stop;
		// Routes are loaded whether or not the database copy was accepted.
		loadRoutes();
	}

	private void loadRoutes() {
		if (stop != null) {
			// Keeps the star in step with the favorite flag of the stop now in use.
			this.setIsFavorite(stop.isFavorite());
			loadRoutesDBTask = new LoadRoutesDBTask();
			loadRoutesDBTask.execute(stop.getSTOP_ID());
		}
	}

	/**
	 * Opens its own DatabaseManager instance in onPreExecute and reads the stop row off the main
	 * thread. It closes that instance in onPostExecute or onCancelled, and passes the row to
	 * onStopLoaded.
	 */
	private class LoadStopTask extends AsyncTask<Integer, String, Stops> {
		private DatabaseManager db;
		Location location;

		@Override
		protected void onPreExecute() {
			db = DatabaseManager.getInstance(getApplicationContext());
			progressBar.progressiveStart();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Stops doInBackground(final Integer... args) {
			if (isCancelled()) {
				cancel(true);
			}
			Log.d(TAG, "doInBackground");
			// args[0] is the stop id passed by onCreate.
			int id = args[0];
			if (db != null)
				return db.getStop(id);
			return null;
		}

		@Override
		protected void onPostExecute(Stops stop) {
			if (db != null)
				db.close();
			progressBar.progressiveStop();
			onStopLoaded(stop);
		}

		@Override
		protected void onProgressUpdate(String... m) {
			super.onProgressUpdate(m);
		}

		@Override
		protected void onCancelled(Stops result) {
			if (db != null)
				db.close();
			progressBar.progressiveStop();
		}
	}

	/**
	 * Reads the stop's routes with the activity's db field and converts each one to a RouteInfo.
	 * The result is always a list, empty when db is null, and it goes to onRoutesLoaded.
	 */
	private class LoadRoutesDBTask extends
			AsyncTask<Integer, Void, List<AdapterRoutes.RouteInfo>> {

		@Override
		protected List<AdapterRoutes.RouteInfo> doInBackground(
				final Integer... params) {
			final int stopId = params[0];
			List<RouteInfo> output = new ArrayList<>();
			if (db != null) {
				List<Routes> dbroutes = db.getRoutes(stopId);
				for (Routes route : dbroutes) {
					RouteInfo ri = RouteInfo.fromRoute(route);
					output.add(ri);
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(List<AdapterRoutes.RouteInfo> result) {
			// Polling starts from here on the first load; the progress bar is then started and
			// stopped, the same pair used after each arrival load.
			onRoutesLoaded(result);
			progressBar.progressiveStart();
			progressBar.progressiveStop();
		}

		@Override
		protected void onProgressUpdate(Void... m) {
		}

		@Override
		protected void onPreExecute() {
			progressBar.progressiveStart();
		}

		@Override
		protected void onCancelled(List<AdapterRoutes.RouteInfo> routes) {
			super.onCancelled(routes);
			progressBar.progressiveStart();
			progressBar.progressiveStop();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the DatabaseManager taken in onCreate.
		super.onDestroy();
		db.close();

	}

	/**
	 * Does nothing until onCreateOptionsMenu has set menuStar. Otherwise it tints the star with
	 * the project color for a favorite, or the other color resource when not. A resolved color of
	 * 0 leaves the icon unchanged.
	 */
	public void setIsFavorite(boolean isFavorite) {
		if (menuStar == null)
			return;
		int porterColorInt = 0;
		if (isFavorite) {
			porterColorInt = getResources().getColor(R.color.project_color);
		} else {
			porterColorInt = getResources().getColor(
					R.color.demoextra_card_weather_city_color);
		}
		if (porterColorInt == 0)
			return;
		// Creates a PorterDuffColorFilter with the color you got before
		PorterDuffColorFilter porterColor = new PorterDuffColorFilter(
				porterColorInt, PorterDuff.Mode.SRC_ATOP);

		// Applies the porterColor to the favorite icon, avoiding a crash if
		// the icon is 'null'
		if (menuStar != null) {
			if (menuStar.getIcon() != null)
				menuStar.getIcon().setColorFilter(porterColor);
		}
	}

	/**
	 * Requests the panorama asynchronously, with this activity as the callback, so the result
	 * arrives in onStreetViewPanoramaReady.
	 */
	private void createStreetView() {
		if (mPanorama == null) {
			StreetViewPanoramaFragment streetViewPanoramaFragment = m_StreetViewFragment;
			if (streetViewPanoramaFragment != null) {
				streetViewPanoramaFragment
						.getStreetViewPanoramaAsync(this);
			}// if()
		}// if()
	}// createStreetView()

	/**
	 * Builds a new adapter from the current routes list on each call and restores the first
	 * visible row, at top offset 0, so a refresh does not jump the list to the top. true stamps
	 * the current time and clears the error toast; false shows "-".
	 */
	public void setupAdapter(boolean showTime) {
		adapterRoutes = new AdapterRoutes(getApplicationContext(),
				R.layout.rowlist_stops, routes, this.stop);
		int currentVisibleItemsStation = routesListView
				.getFirstVisiblePosition();
		routesListView.setAdapter(adapterRoutes);
		routesListView.setSelectionFromTop(currentVisibleItemsStation, 0);
		if (showTime) {
			routesTime.setText(utils_2
					.getCurDateAsSystem(getApplication()));
			clearToastMsg();
		} else {
			routesTime.setText("-");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the pending poll so no arrival loads are scheduled while paused, and cancels a
		// route load in progress.
		mHandler.removeCallbacks(mArrivalTimesChecker);
		if (loadRoutesDBTask != null) {
			loadRoutesDBTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (stop != null) {
			this.setIsFavorite(stop.isFavorite());
		}
		// The polling is restarted only from here or from onRoutesLoaded.
		if (mArrivalTimesChecker != null) {
			// On the first resume routes is still null, and polling starts from onRoutesLoaded
			// instead. Later resumes restart it here, or reload the routes a pause cancelled.
			if (routes != null && stop != null) {
				mArrivalTimesChecker.run();
			} else if (loadRoutesDBTask != null && loadRoutesDBTask.isCancelled()) {
				loadRoutes();
			}
		}
	}

	/**
	 * Shows the routes at once with "-" as the time, then runs the first arrival load, which also
	 * queues the later polls.
	 */
	public void scheduleArrivals() {
		setupAdapter(false);
		mArrivalTimesChecker.run();
	}

	private void onRefresh() {
		loadArrivals(stop.getSTOP_ID());
	}

	/**
	 * Stores the list before scheduleArrivals, because setupAdapter and the arrival response both
	 * read this.routes.
	 */
	private void onRoutesLoaded(List<AdapterRoutes.RouteInfo> routes) {
		this.routes = routes;
		scheduleArrivals();
	}

	/**
	 * Searches the routes list in order and returns the first entry with a matching route id, or
	 * null when none matches.
	 */
	RouteInfo findRouteById(int id) {
		for (RouteInfo route : routes) {
			if (route.getRouteId() == id) {
				return route;
			}
		}
		return null;
	}

	/**
	 * Requests arrivals for one stop, e.g. stop id 42 gives a URL ending "&p1=42". The response is
	 * merged into routes and sorted, and the list is redrawn; a network or parse failure goes to
	 * onErrorInLoadSchedules. Volley delivers both callbacks on the main thread.
	 */
	public void loadArrivals(final int stopId) {
		progressBar.progressiveStart();
		setSubtitle(true);
		String url = Api.WebServer + "?lang=el&act=getStopArrivalsAlt&p1=" + stopId;
		StringRequest strReq = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "Response is: " + response);
						Log.d(TAG, "end");
						// Times are cleared before parsing, so a route missing from the response
						// ends up with no arrivals.
						for (RouteInfo route : routes) {
							route.clearTimes();
						}
						try {
							JsonArrivals toReturn = new Gson().fromJson(
									response, JsonArrivals.class);
							for (JsonArrivals.RouteTimes time : toReturn.routes) {
								RouteInfo info = findRouteById(time.getRoute());
								// Route ids in the response that are not in this stop's list are
								// skipped.
								if (info != null)
									info.addArrivals(time);
							}
							// Routes with arrivals come first, ordered by arrivesBefore. Routes
							// without arrivals follow, ordered by departsBefore, and then by line
							// number when that returns 0. E.g. a route arriving in 3 minutes, one
							// in 8, and one with none sort in that order.
							Collections.sort(routes, new Comparator<RouteInfo>() {
								@Override
								public int compare(RouteInfo routeInfo,
												   RouteInfo routeInfo2) {
									boolean routeInfo_hasArr = routeInfo
											.hasArrivals();
									boolean routeInfo2_hasArr = routeInfo2
											.hasArrivals();
									if (routeInfo_hasArr && routeInfo2_hasArr) {
										return routeInfo
												.arrivesBefore(routeInfo2) == true ? -1
												: routeInfo2.arrivesBefore(routeInfo) ? 1 : 0;
									} else if (routeInfo_hasArr == false
											&& routeInfo2_hasArr == false) {
										int arrivesBefore = routeInfo
												.departsBefore(routeInfo2);
										if (arrivesBefore == 0) {
											return routeInfo.getLineNo()
													.compareTo(routeInfo2.getLineNo());
										} else {
											return arrivesBefore;
										}
									} else if (routeInfo_hasArr) {
										return -1;
									} else if (routeInfo2_hasArr) {
										return 1;
									}
									return 0;
								}
							});
							// A parsed response ends the failure run before the adapter is redrawn
							// with the new time.
							serverFailures = 0;
							setupAdapter(true);
							setSubtitle(false);
							progressBar.progressiveStart();
							progressBar.progressiveStop();
						} catch (Exception e) {
							e.printStackTrace();
							Log.d(TAG, "Error converting json " + response);
							setSubtitle(false);
							progressBar.progressiveStart();
							progressBar.progressiveStop();
							ActivityStop.this.onErrorInLoadSchedules();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Log.d(TAG, "That didn't work!" + error.toString());
				setSubtitle(false);
				progressBar.progressiveStart();
				progressBar.progressiveStop();
				ActivityStop.this.onErrorInLoadSchedules();
			}
		}
		);
		// Tags the request with a method name read from the current thread's stack trace, which
		// Volley can use to cancel requests by tag.
		strReq.setTag(Thread.currentThread().getStackTrace()[1]
				.getMethodName());
		strReq.setRetryPolicy(VolleyRequestSingletton.getDefaultRetryPolicy());
		VolleyRequestSingletton.getInstance(getApplicationContext())
				.addToRequestQueue(strReq);// Add the request to the queue
	}

	/**
	 * When offline, the no-internet toast is shown at once and the counter is left unchanged. When
	 * online, a failure is counted, and from the twentieth in a row each failure asks for the
	 * error toast. notifyMsg ignores these while a toast is already showing.
	 */
	private void onErrorInLoadSchedules() {
		if (!MyUtils.isConnectedToInternet(ActivityStop.this)) {
			notifyMsg(getString(R.string.no_internet_fragment_home));
		} else {
			serverFailures++;
			if (serverFailures >= MAX_FAILURES_TO_SHOW_ERROR) {
				notifyMsg(getString(R.string.error_loading_schedules));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.activitystop, menu);
		// The star is kept so that later favorite changes and onResume can retint it.
		menuStar = menu.findItem(R.id.add_fav);
		MyUtils.fillColorMenu(menu,
				getResources().getColor(R.color.project_color));
		setIsFavorite(stop.isFavorite());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_fav: {
			// The local favorite flag and the star change only after the database call reports
			// success; a failed call shows a toast and leaves both as they were.
			if (stop.isFavorite()) {
				if (db.deleteFavorite(1, stop.getSTOP_ID())) {
					Toast.makeText(ActivityStop.this,
							R.string.favorites_deleted, Toast.LENGTH_SHORT)
							.show();
					stop.setFavorite(false);
					this.setIsFavorite(false);

				} else {
					Toast.makeText(ActivityStop.this,
							R.string.somethingwentworng, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (db.insertFavorite(1, stop.getSTOP_ID())) {
					stop.setFavorite(true);
					this.setIsFavorite(true);
					Toast.makeText(ActivityStop.this,
							R.string.favorites_added, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ActivityStop.this,
							R.string.somethingwentworng, Toast.LENGTH_SHORT)
							.show();
				}

			}
			// Returns here, so the generic retint below does not overwrite the color that
			// setIsFavorite just set.
			return true;
		}
		// The two home ids behave differently: the platform id goes back, while the appcompat id
		// restarts ActivityHome with the task cleared above it.
		case android.R.id.home:
			// Pressed back in actionbar
			ActivityStop.this.onBackPressed();
			break;
		case androidx.appcompat.R.id.home:
			Intent myIntent = new Intent(getApplicationContext(),
					ActivityHome.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityStop.this.startActivity(myIntent);
			break;
		case R.id.map_view:
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this);
			if (status != ConnectionResult.SUCCESS) {
				GooglePlayServicesUtil.getErrorDialog(status, this, 1122)
						.show();
			} else {

				// The map gets a one-element list holding this stop, with its arriving routes and
				// lines emptied first; this also empties them on the stop this screen keeps.
				ArrayList<Stops> myStops = new ArrayList<Stops>();
				stop.setArrivingRoutes(new ArrayList<>());
				stop.setLines(new ArrayList<>());
				myStops.add(stop);
				Intent i = new Intent(ActivityStop.this,
						ActStopsMap.class).putExtra(
						"Stops", myStops);
				startActivity(i);

			}// else()
			break;
		}
		// Every other item's icon is retinted with the project color before the base class handles
		// the item.
		int porterColorInt = getResources().getColor(R.color.project_color);
		PorterDuffColorFilter porterColor = new PorterDuffColorFilter(
				porterColorInt, PorterDuff.Mode.SRC_ATOP);
		if (item.getIcon() != null)
			item.getIcon().setColorFilter(porterColor);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
		mPanorama = panorama;
		if (panorama != null) {
			start_street_view.setVisibility(View.GONE);
			m_StreetViewFragment.getView().setVisibility(View.VISIBLE);

			// Animate the visibility of the view
			m_StreetViewFragment.getView().animate().alpha(1.0f);
			StreetViewPanoramaCamera.Builder camera = new StreetViewPanoramaCamera.Builder(
					mPanorama.getPanoramaCamera());
			if (stop.getHeading() != camera.bearing)
				camera.bearing = (float) stop.getHeading();
			mPanorama.animateTo(camera.build(), 0);
			mPanorama.setPosition(new LatLng(stop.getSTOP_LAT(), stop
					.getSTOP_LNG()), 50);
			mPanorama.setStreetNamesEnabled(true);
		}
	}
}
