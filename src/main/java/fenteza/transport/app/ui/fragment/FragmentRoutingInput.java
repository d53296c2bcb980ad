/*
 * Runs a trip-planning screen. Two autocomplete fields pick a departure and an arrival: a stop, a
 * geocoded address, or the device's current location. Toggles choose fastest or shortest route,
 * the walking limit, and whether the picked time is a departure time. Input handlers write into
 * the shared departure and arrival DirectionsInput fields, and setInputData mirrors those objects
 * back into the text fields. CurrentLocationTask fills any current-location point and then calls
 * initRouting, which checks the parent's map bounds and builds history records. initRouting then
 * sends the request through Volley for EsAvl or through the Routing library for RoutingApi.Here,
 * opening a results activity and saving history on success; the find button instead hands both
 * points to the Google Maps app.
 */
package fenteza.transport.app.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.att.android.tfa.R;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingApi;
import com.directions.route.RoutingFactory;
import com.directions.route.RoutingKeysSupplier;
import com.directions.route.RoutingListener;
import com.directions.route.RoutingParams;
import com.directions.route.RoutingParser;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.DirectionsInput;
import fenteza.transport.app.model.EsavlDirectionsRequest;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.model.EsavlDirectionsResponseSegment;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityEsavlRoutingDirections;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRoutingSuggestions;
import fenteza.transport.app.ui.views.ClearableAutoCompleteTextView;

import utils.GoogleAnalyticsHelper;
import utils.MyLocation;
import utils.MyUtils;

/**
 * Every method assumes onCreateView has already run: parent, rootView, the ButterKnife views and
 * viewHolder's views are all set there, and departure and arrival are first created by
 * setupDirectionsElements.
 */
public class FragmentRoutingInput extends android.app.Fragment {

	private static final int RC_LOCATION = 1;
	/**
	 * Host activity, cast in onCreateView; it supplies the progress bar, subtitle, map bounds,
	 * cached search and recent lists, and the myUtils helper used throughout.
	 */
	ActivityHome parent;
	View rootView;
	public Menu menu;
	/**
	 * Last job started by routingOnline, kept so onPause can cancel it and its success callback
	 * can check isCancelled.
	 */
	private Routing routing;
	/**
	 * Running location task, kept so onPause can cancel it.
	 */
	CurrentLocationTask asyncTask;
	WeakReference<CurrentLocationTask> asyncDbGetLocation;
	TimePickerDialog tpd;
	/**
	 * Current departure and arrival points. The swap, clear and item-click handlers replace these
	 * objects, not just their contents, so code must read the fields each time instead of holding
	 * an earlier reference.
	 */
	DirectionsInput departure;
	DirectionsInput arrival;
    /**
     * Progress dialog shown by AsyncDbSearchResults while the history loads.
     */
    private SweetAlertDialog pDialog;
	private static final String dTag = FragmentRoutingInput.class
			.getSimpleName();

	private static final String ARG_SECTION_NUMBER = "section_number";
	private String TAG = this.getClass().getSimpleName();
	/**
	 * History that the autocomplete filter searches and that stop clicks scan by keyword; it is
	 * shared with the parent or loaded from the database in setupUIElements.
	 */
	private ArrayList<SearchResults> searchResults;

    @BindView(R.id.toggletype)
    ToggleButton toggleType;
    @BindView(R.id.togglemaxwalk)
    ToggleButton togglemaxwalk;
    @BindView(R.id.esavl_input_container)
    LinearLayout esavl_input_container;
    @BindView(R.id.google_input_container)
    LinearLayout google_input_container;
	/**
	 * Time picked in the dialog, or null, which routingEsavl and initRouting turn into the current
	 * time at the moment of the request.
	 */
	Date routingTime = null;
    RippleView rv;

    /**
     * Read by the item-click listeners and the adapter filter; while the database load runs it is
     * the empty list set in onPreExecute.
     */
    public ArrayList<SearchResults> getSearchResults() {
        return searchResults;
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FragmentRoutingInput newInstance(int sectionNumber) {
		FragmentRoutingInput fragment = new FragmentRoutingInput();
		Bundle args = new Bundle();
		// onAttach reads this argument back to tell the activity which section is showing.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentRoutingInput() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Reports this screen name to the application's analytics tracker each time the fragment
		// is created.
		GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication())
				.getAppTracker(), "View~RoutingParams");
	}

	/**
	 * Builds an EsavlDirectionsRequest from the two points and the screen toggles and sends it as
	 * a Volley GET. A non-empty reply is parsed into segments, saved to history and opened in
	 * ActivityEsavlRoutingDirections. Both the success and error listeners stop the progress bar
	 * started on the next line.
	 */
	private void routingEsavl(LatLng start, LatLng end, SearchResults searchDepartureResult, SearchResults searchArrivalResult) {
		parent.progressBar.progressiveStart();
		EsavlDirectionsRequest directionsRequest = new EsavlDirectionsRequest();
		// These Location objects only carry coordinates; the provider strings are labels.
		Location startPoint = new Location("p1");
		startPoint.setLatitude(start.latitude);
		startPoint.setLongitude(start.longitude);
		Location endPoint = new Location("p2");
		endPoint.setLatitude(end.latitude);
		endPoint.setLongitude(end.longitude);


		directionsRequest.setStart(startPoint);
		directionsRequest.setEnd(endPoint);
		// A checked toggle sends the shorter walking limit, 300 instead of 700.
		if (togglemaxwalk.isChecked()) {
			directionsRequest.setMaxwalk(300);
		} else {
            directionsRequest.setMaxwalk(700);
        }
		if (toggleType.isChecked()) {
			// time
			directionsRequest.setMethod(3);
		} else {
			// distance
			directionsRequest.setMethod(2);
		}
		directionsRequest.setPtype(4);

		// Sends 1 when the time toggle is checked and 0 otherwise; initRouting reads the same
		// toggle to decide which date is set.
		if (viewHolder.toggleAfiksh.isChecked()) {
			directionsRequest.setIsDepartureTime(1);
		} else {
			directionsRequest.setIsDepartureTime(0);
		}

		GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication())
				.getAppTracker(), "Routing", "input", "from:"
                + departure.getLabel() + "-to"
                + arrival.getLabel() + "-"
				+ String.valueOf(directionsRequest.getMethod()));

		// The server takes whole Unix seconds, so milliseconds are divided by 1000 and the
		// remainder is dropped, e.g. 1700000000123 ms becomes 1700000000.
		Date requestTime = routingTime != null ? routingTime : new Date();
		directionsRequest.setRouting_time(requestTime.getTime() / 1000L);

		// Api builds the complete request URL, with every parameter carried in it.
		String url = Api.getEsavlDirections(directionsRequest);

		Log.d(TAG, "getEsavlDirections url " + url);

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "Response is: " + response);

                        ArrayList<EsavlDirectionsResponseSegment> mDirectionSegments = new ArrayList<>();
						try {
							// The reply is a JSON array with one object per segment. A missing
							// required key throws JSONException, and the whole reply then takes
							// the not-found path in the catch below.
							JSONArray jsonArray = new JSONArray(response);

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);

								EsavlDirectionsResponseSegment directionsResponseSegment = new EsavlDirectionsResponseSegment();
								directionsResponseSegment.setConn_type(jsonObject.getInt("conn_type"));
								directionsResponseSegment.setDistance(jsonObject.getInt("distance"));
								directionsResponseSegment.setSumdistance(jsonObject.getInt("sumdistance"));
								directionsResponseSegment.setStepguide(jsonObject.getString("stepguide"));
								directionsResponseSegment.setStopcode1(jsonObject.getInt("stopcode1"));
								directionsResponseSegment.setStopcode2(jsonObject.getInt("stopcode2"));
								// route_code and wait are optional; when they are JSON null the
								// segment keeps whatever defaults its setters were not given.
								if(!jsonObject.isNull("route_code"))
									directionsResponseSegment.setRoute_code(jsonObject.getInt("route_code"));
								if(!jsonObject.isNull("wait"))
									directionsResponseSegment.setWait(jsonObject.getInt("wait"));

                                Location from = new Location("from");
                                // Coordinates arrive as strings that may use a comma decimal
                                // separator, so "23,75" becomes "23.75" before parsing; x is
                                // longitude and y is latitude.
                                from.setLongitude(Double.parseDouble(jsonObject.getString("stepfrom_x").replace(",",".")));
                                from.setLatitude(Double.parseDouble(jsonObject.getString("stepfrom_y").replace(",",".")));
                                directionsResponseSegment.setStepfrom(from);

                                Location to = new Location("to");
                                to.setLongitude(Double.parseDouble(jsonObject.getString("stepto_x").replace(",",".")));
                                to.setLatitude(Double.parseDouble(jsonObject.getString("stepto_y").replace(",",".")));
                                directionsResponseSegment.setStepto(to);

                                mDirectionSegments.add(directionsResponseSegment);

                            }

							// Only a reply with at least one segment saves history and opens the
							// results; an empty array shows the not-found subtitle and logs a
							// noResults event.
							if (mDirectionSegments.size() > 0) {
								// store resuls to local db for future use only
								// if at least is sucessfull
								AsyncDbInsertSearchResults asyncDbInsertTask = new AsyncDbInsertSearchResults(
										parent, searchDepartureResult, searchArrivalResult);
								@SuppressWarnings("unused")
								WeakReference<AsyncDbInsertSearchResults> asyncDbInsertSearchResults = new WeakReference<>(
										asyncDbInsertTask);
								asyncDbInsertTask.execute();

                                EsavlDirectionsResponse esavlDirectionsResponse = new EsavlDirectionsResponse();
                                esavlDirectionsResponse.setRequest(directionsRequest);
                                esavlDirectionsResponse.setSegments(mDirectionSegments);
                                // Called after both setters, so it sees the full request and
                                // segment list before the object is put into the intent.
                                esavlDirectionsResponse.initData();
								Intent intent = new Intent(parent.getApplicationContext(), ActivityEsavlRoutingDirections.class);
								intent.putExtra("route_from", departure.getLabel());
								intent.putExtra("route_to", arrival.getLabel());
								// The whole response object goes into the extras, which the
								// platform allows only for Serializable or Parcelable values.
								intent.putExtra("resultAsJson", esavlDirectionsResponse);
								startActivity(intent);
								// Clears any earlier status or not-found subtitle.
								parent.setSubTitle(null);
								
							} else {
								parent.setSubTitle(getResources().getString(R.string.not_found_routes));
								GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication())
										.getAppTracker(), "Routing", "noResults", "from:"
										+ departure.getLabel() + "-to:"
										+ arrival.getLabel() + "-" + String.valueOf(directionsRequest.getMethod()));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							parent.setSubTitle(getResources().getString(R.string.not_found_routes));
							GoogleAnalyticsHelper
									.trackEvent(
											((ApplicationController) getActivity().getApplication())
													.getAppTracker(),
											"Routing",
											"noResults-Exception-JSONException",
											"from:"
													+ departure.getLabel()
													+ "-to:"
													+ arrival
															.getLabel()
													+ "-"
													+ String.valueOf(directionsRequest
															.getMethod()));
						}						
						// stop progressbar
						parent.progressBar.progressiveStop();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure shows the same not-found subtitle as an empty
						// reply, but it logs a distinct analytics action so the two cases can be
						// told apart.
						Log.d(TAG, "That didn't work!" + error.toString());
						parent.progressBar.progressiveStop();
						parent.setSubTitle(getResources().getString(R.string.not_found_routes));
						GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication())
								.getAppTracker(), "Routing", "noResults-Exception-onErrorResponse", "from:"
								+ departure.getLabel() + "-to:"
								+ arrival.getLabel() + "-" + String.valueOf(directionsRequest.getMethod()));
					}
				});
		// Add the request to the RequestQueue.
		stringRequest.setTag(Thread.currentThread().getStackTrace()[1]
				.getMethodName());
		// Stack frame 1 is the running method, so the request is tagged "routingEsavl" in the
		// shared queue. Volley delivers both listeners on the main thread, so they can touch views
		// directly.
		VolleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(
				stringRequest);
	}

	/**
	 * Fetches API keys for the chosen backend asynchronously, then builds a parser from them and
	 * hands off to routingOnline. A key failure goes to onRoutingFailure.
	 */
	private void calculateRoute(final RoutingParams params,
			final RoutingApi routingApi, final SearchResults searchDepartureResult, final SearchResults searchArrivalResult) {
		RoutingKeysSupplier keysSupplier = RoutingFactory
				.KeysSupplierFromApi(routingApi);
		keysSupplier.receiveKeys(getActivity(),
				new RoutingKeysSupplier.RoutingKeysListener() {
					@Override
					public void onRoutingKeysReceived(String[] keys) {
						// When the keys come back null, nothing further happens: no routing, no
						// subtitle and no progress change.
						if (keys != null) {
							RoutingParser routingParser = RoutingFactory
									.fromRoutingApi(routingApi, keys);
							routingOnline(params, routingParser, searchDepartureResult, searchArrivalResult);
						}
					}

					@Override
					public void onRoutingFailure() {
						FragmentRoutingInput.this.onRoutingFailure();
					}
				});
	}

    /**
     * Runs a Routing job with the prepared parser. Its listener starts the progress bar when the
     * job begins and, on success, serialises the routes for ActivityRoutingSuggestions and saves
     * both points to history.
     */
    private void routingOnline(final RoutingParams params, final RoutingParser routingParser, final SearchResults searchDepartureResult, final SearchResults searchArrivalResult) {
		GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication())
				.getAppTracker(), "Routing", "input", "from:"
				+ departure.getLabel() + "-to:"
				+ arrival.getLabel());

		routing = new Routing(params, routingParser);
		routing.registerListener(new RoutingListener() {

			@Override
			public void onRoutingFailure() {
				FragmentRoutingInput.this.onRoutingFailure();
			}

			@Override
			public void onRoutingStart() {
				parent.progressBar.progressiveStart();
				parent.setSubTitle(getResources().getString(R.string.calculating_route));
			}

			@Override
			public void onRoutingSuccess(List<Route> routes, String usedApi) {
				parent.progressBar.progressiveStop();
				Log.d(dTag, "Success");
				// A job cancelled in onPause may still report success; the progress bar is stopped
				// first, then the result is ignored.
				if (routing.isCancelled()) return;

				if (routes.size() > 0) {
					// store resuls to local db for future use
					AsyncDbInsertSearchResults asyncDbInsertTask = new AsyncDbInsertSearchResults(
							parent, searchDepartureResult, searchArrivalResult);
					@SuppressWarnings("unused")
					WeakReference<AsyncDbInsertSearchResults> asyncDbInsertSearchResults = new WeakReference<>(
							asyncDbInsertTask);
					asyncDbInsertTask.execute();
					// Routes travel as a Gson JSON string in the "routesAsJson" extra, so the
					// receiving activity must parse the same shape.
					Gson gson = new Gson();
					String routesAsJson = gson.toJson(routes);
					parent.overridePendingTransition(R.anim.slide_out_left,
							R.anim.slide_in_left);
					Intent intent = new Intent(parent.getApplicationContext(),
							ActivityRoutingSuggestions.class);
					intent.putExtra("route_from", departure.getLabel());
					intent.putExtra("route_to", arrival.getLabel());
					intent.putExtra("routesAsJson", routesAsJson);
					startActivity(intent);
					parent.setSubTitle(null);
					
				} else {
					parent.setSubTitle(getResources().getString(R.string.not_found_routes));
					GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication())
							.getAppTracker(), "Routing", "noResults", "from:"
							+ departure.getLabel() + "-to:"
							+ arrival.getLabel());
				}
			}
		});
		// execute comes after registerListener, so the start, failure and success callbacks all
		// reach the listener above.
		routing.execute();

	}

    /**
     * Failure path shared by the key lookup and the routing job: it stops the progress bar and
     * shows the failure subtitle.
     */
    private void onRoutingFailure() {

		parent.progressBar.progressiveStop();
		parent.setSubTitle(getResources().getString(
				R.string.calculating_route_failed));
	}

    /**
     * Starts a search once both points hold a location; CurrentLocationTask.onPostExecute calls
     * it. Stop inputs store STOP_LAT as longitude and STOP_LNG as latitude when they are picked,
     * so they are swapped back here into true latitude and longitude.
     */
    public void initRouting() {

        LatLng start;
        if (departure.getInputType() == DirectionsInput.InputType.STOP) {
            // flip lat/long if is stop
            start = new LatLng(departure.getLocation().getLongitude(), departure.getLocation().getLatitude());
        } else {
            start = new LatLng(departure.getLocation().getLatitude(), departure.getLocation().getLongitude());
        }
        LatLng end;
        if (arrival.getInputType() == DirectionsInput.InputType.STOP) {
            // flip lat/long if is stop
            end = new LatLng(arrival.getLocation().getLongitude(), arrival.getLocation().getLatitude());
        } else {
            end = new LatLng(arrival.getLocation().getLatitude(), arrival.getLocation().getLongitude());
        }

        // Both points must lie inside the box between the parent's left-down and right-up corners.
        // For example, a start latitude above boundRightUpLat fails the first test. Any failure
        // shows a toast, clears the subtitle and sends nothing.
        Boolean inBounds = true;

        if (start.latitude > parent.boundRightUpLat || start.longitude > parent.boundRightUpLng) {
            inBounds = false;
        }

        if (start.latitude < parent.boundLeftDownLat || start.longitude < parent.boundLeftDownLng) {
            inBounds = false;
        }

        if (end.latitude > parent.boundRightUpLat || end.longitude > parent.boundRightUpLng) {
            inBounds = false;
        }

        if (end.latitude < parent.boundLeftDownLat || end.longitude < parent.boundLeftDownLng) {
            inBounds = false;
        }

        if (!inBounds) {
            Toast.makeText(parent, R.string.out_of_bounds, Toast.LENGTH_SHORT).show();
            parent.setSubTitle(null);
            return;
        }

        // These locals shadow the departure and arrival fields, which is why the code below writes
        // this.departure and this.arrival. Exactly one of the two dates is set, chosen by the time
        // toggle and defaulting to now.
        Date departure = null;
        Date arrival = null;

        if (viewHolder.toggleAfiksh.isChecked()) {
            departure = routingTime;
            if (departure == null) {
                departure = new Date();
            }
            Log.d("toggleAfiksh", "isChecked");
        } else {
            arrival = routingTime;
            if (arrival == null) {
                arrival = new Date();
            }
            Log.d("toggleAfiksh", "is not Checked");

        }

        // History records for both points take their type from the input type and use the
        // already-swapped coordinates, so saved stops hold true latitude and longitude. Each gets
        // item id -100 and an empty subtitle.
        final SearchResults searchDepartureResult = new SearchResults();
        searchDepartureResult.setKeyword(this.departure.getLabel());
        if (this.departure.getInputType() == DirectionsInput.InputType.ADDRESS) {
            searchDepartureResult.setType(SearchResults.SearchType.Address);
        } else if (this.departure.getInputType() == DirectionsInput.InputType.STOP) {
            searchDepartureResult.setType(SearchResults.SearchType.StopCode);
        } else if (this.departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
            searchDepartureResult.setType(SearchResults.SearchType.Location);
        }
        searchDepartureResult.setItemId(-100);
        searchDepartureResult.setLat(start.latitude);
        searchDepartureResult.setLng(start.longitude);
        searchDepartureResult.setKeywordSubTitle("");

        final SearchResults searchArrivalResult = new SearchResults();
        searchArrivalResult.setKeyword(this.arrival.getLabel());
        if (this.arrival.getInputType() == DirectionsInput.InputType.ADDRESS) {
            searchArrivalResult.setType(SearchResults.SearchType.Address);
        } else if (this.arrival.getInputType() == DirectionsInput.InputType.STOP) {
            searchArrivalResult.setType(SearchResults.SearchType.StopCode);
        } else if (this.arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
            searchArrivalResult.setType(SearchResults.SearchType.Location);
        }
        searchArrivalResult.setItemId(-100);
        searchArrivalResult.setLat(end.latitude);
        searchArrivalResult.setLng(end.longitude);
        searchArrivalResult.setKeywordSubTitle("");

        // The at-your-location label is set only after the records above copied the old label, so
        // history keeps the original keyword while the results screen and analytics use the new
        // text.
        if (this.arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION)
            this.arrival.setLabel(getResources().getString(R.string.at_your_location));

        if (this.departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION)
            this.departure.setLabel(getResources().getString(R.string.at_your_location));

        // The routing request asks for English unless MyUtils.isNotGreek returns false, in which
        // case it asks for "el-gr".
        String apiLanguage = "en-us";
        if (!MyUtils.isNotGreek(getActivity())) {
            apiLanguage = "el-gr";
        }
        // Only the RoutingApi.Here branch uses these params; the EsAvl branch reads the toggles
        // and routingTime itself.
        RoutingParams routingParams = new RoutingParams(start, end, departure, arrival, apiLanguage);

        // For any other configured API no request is sent and no message is shown.
        switch (ApplicationController.routingApi) {
            case EsAvl:
                routingEsavl(start, end, searchDepartureResult, searchArrivalResult);
                break;
            case Here:
                calculateRoute(routingParams, RoutingApi.Here, searchDepartureResult, searchArrivalResult);
                break;
            default:
                break;
        }
	}

    /**
     * Requests the ACCESS_FINE_LOCATION permission.
     * If the permission is granted, executes the Location Task;
     * otherwise asks for it, showing the location rationale.
     */
    @AfterPermissionGranted(RC_LOCATION)
    private void requestLocationPermission() {
        // Without the permission, the rationale and system dialog are shown; after a grant, the
        // annotation runs this method again, and it then reaches the location task.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            executeFindCurrerntLocationTask();
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.permission_rationale_location_routing),
                    RC_LOCATION, perms);
        }
    }

    /**
     * Handle permissions granting.
     *
     * @param requestCode  The request code passed in
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers the @AfterPermissionGranted
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Wires every control after ButterKnife binding and starts the history load. It must run
     * before setupDirectionsElements, which writes into the viewHolder fields looked up here.
     */
    public void setupUIElements() {

        // Only the options container for the active backend stays visible; the other is removed
        // from layout.
        if (ApplicationController.routingApi == RoutingApi.EsAvl) {
            google_input_container.setVisibility(View.GONE);
        } else {
            esavl_input_container.setVisibility(View.GONE);
        }

		// Each change sets a new left drawable, which replaces the tinted one, so the toggle is
		// tinted again afterwards.
		toggleType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// time
                    toggleType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_device_access_time, 0, 0, 0);
				} else {
					// distance
                    toggleType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_distance1,0,0,0);
				}
                MyUtils.fillColorViewItem(toggleType,parent.getResources().getColor(R.color.project_color));
			}
		});
        MyUtils.fillColorViewItem(togglemaxwalk,parent.getResources().getColor(R.color.project_color));

		// These views are found by hand into viewHolder rather than bound, and every listener
		// below reads them through it.
		viewHolder.find_directions = (Button) rootView.findViewById(R.id.find_directions);
		viewHolder.routingInputArrival = (ClearableAutoCompleteTextView) rootView.findViewById(R.id.input_arrival);
		viewHolder.routingInputDeparture = (ClearableAutoCompleteTextView) rootView.findViewById(R.id.input_departure);
		viewHolder.toggleAfiksh = (ToggleButton) rootView.findViewById(R.id.toggleAfiksh);
		MyUtils.fillColorViewItem(viewHolder.toggleAfiksh,parent.getResources().getColor(R.color.project_color));

		// Text in both fields shrinks from 20 down to 16 to fit the prefixed labels that
		// setInputData writes.
		AutofitHelper helperArr = AutofitHelper.create(viewHolder.routingInputArrival);
		helperArr.setMinTextSize(16.f);
		helperArr.setMaxTextSize(20.f);
		AutofitHelper helperDep = AutofitHelper.create(viewHolder.routingInputDeparture);
		helperDep.setMinTextSize(16.f);
		helperDep.setMaxTextSize(20.f);

		viewHolder.swap_input = (ImageButton) rootView
				.findViewById(R.id.swap_input);



		// The find button opens the external map app with both points; it does not run
		// initRouting.
		viewHolder.find_directions.setOnClickListener(view -> openGoogleMaps());

		// Swaps the two objects, then resets each one's input point so setInputData writes the
		// right prefix. For example, a stop that was the arrival now shows with the from prefix in
		// the departure field.
		viewHolder.swap_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DirectionsInput tempDirections = arrival;
				arrival = departure;
				departure = tempDirections;

				departure.setInputPoint(DirectionsInput.InputPoint.DEPARTURE);
				arrival.setInputPoint(DirectionsInput.InputPoint.ARRIVAL);
				setInputData(viewHolder.routingInputDeparture, departure);
				setInputData(viewHolder.routingInputArrival, arrival);

			}
		});

		// Opens the time picker; the chosen time is stored in routingTime.
		viewHolder.trip_time = (Button) rootView.findViewById(R.id.trip_time);
		viewHolder.trip_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});

		// Each field gets its own adapter, which keeps a reference to that field so getView can
		// check its text before highlighting.
		AutoCompleteAdapter adapterArr = new AutoCompleteAdapter(getActivity()
				.getApplicationContext(), android.R.id.text1,
                viewHolder.routingInputArrival);
		AutoCompleteAdapter adapterDep = new AutoCompleteAdapter(getActivity()
				.getApplicationContext(), android.R.id.text1,
                viewHolder.routingInputDeparture);

        viewHolder.routingInputArrival.setAdapter(adapterArr);
        viewHolder.routingInputDeparture.setAdapter(adapterDep);

        // Opens the dropdown 300 ms after the field gains focus. With empty text the filter lists
        // recent searches. The progress bar is started and stopped at once.
        viewHolder.routingInputDeparture.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
                            viewHolder.routingInputDeparture.showDropDown();
							parent.progressBar.progressiveStart();
							parent.progressBar.progressiveStop();
						}
					}, 300);
				}
			}
		});
        // Copies the picked suggestion into departure. For a stop, the first history entry with
        // the same keyword supplies the Stops object, and its coordinates are stored swapped, the
        // layout that initRouting and prepareLocationParam undo. An address stores its true
        // coordinates; any other type changes only the label.
        viewHolder.routingInputDeparture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				SearchResults selectedVal;
				AutoCompleteAdapter adapter = (AutoCompleteAdapter) viewHolder.routingInputDeparture.getAdapter();
				selectedVal = adapter.getItem(arg2);
				departure.setLabel(selectedVal.getKeyword());

				// If no history entry matches, selectedVal stays the adapter's row; if that row
				// has no Stops object, the point falls back to current location.
				if (selectedVal.getType() == SearchResults.SearchType.StopCode) {
					departure.setInputType(DirectionsInput.InputType.STOP);
					for (SearchResults result : getSearchResults()) {
						if (result.getKeyword().compareTo(selectedVal.getKeyword()) == 0) {
							selectedVal = result;
							break;
						}
					}
					Stops foudnStop = (Stops) selectedVal.getObj();
					if (foudnStop != null) {
						Location location = new Location("");
						location.setLongitude(foudnStop.getSTOP_LAT());
						location.setLatitude(foudnStop.getSTOP_LNG());
						departure.setLocation(location);
					} else {
						// Without the stop the input returns to current location, as a cleared
						// field does.
						departure = new DirectionsInput();
						departure.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
						departure.setInputPoint(DirectionsInput.InputPoint.DEPARTURE);
                        viewHolder.routingInputDeparture.setText("");
					}
				} else if (selectedVal.getType() == SearchResults.SearchType.Address) {
					departure.setInputType(DirectionsInput.InputType.ADDRESS);
					Location location = new Location("");
					location.setLatitude(selectedVal.getLat());
					location.setLongitude(selectedVal.getLng());
					departure.setLocation(location);

				}
				setInputData(viewHolder.routingInputDeparture, departure);
			}

		});
        viewHolder.routingInputArrival.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							viewHolder.routingInputArrival.showDropDown();
							parent.progressBar.progressiveStart();
							parent.progressBar.progressiveStop();
						}
					}, 300);
				}
			}
		});
        // Same handling as the departure listener, applied to arrival and its field.
        viewHolder.routingInputArrival.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				SearchResults selectedVal;
				AutoCompleteAdapter adapter = (AutoCompleteAdapter) viewHolder.routingInputArrival.getAdapter();
				selectedVal = adapter.getItem(arg2);
				arrival.setLabel(selectedVal.getKeyword());

				if (selectedVal.getType() == SearchResults.SearchType.StopCode) {
					arrival.setInputType(DirectionsInput.InputType.STOP);
					for (SearchResults result : getSearchResults()) {
						if (result.getKeyword().compareTo(selectedVal.getKeyword()) == 0) {
							selectedVal = result;
							break;
						}
					}
					Stops foudnStop = (Stops) selectedVal.getObj();
					if (foudnStop != null) {
						Location location = new Location("");
						location.setLongitude(foudnStop.getSTOP_LAT());
						location.setLatitude(foudnStop.getSTOP_LNG());
						arrival.setLocation(location);
					} else {
						// Without the stop the input returns to current location, as a cleared
						// field does.
						arrival = new DirectionsInput();
						arrival.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
						arrival.setInputPoint(DirectionsInput.InputPoint.ARRIVAL);
						viewHolder.routingInputArrival.setText("");
					}
				} else if (selectedVal.getType() == SearchResults.SearchType.Address) {
					arrival.setInputType(DirectionsInput.InputType.ADDRESS);
					Location location = new Location("");
					location.setLatitude(selectedVal.getLat());
					location.setLongitude(selectedVal.getLng());
					arrival.setLocation(location);

				}
				setInputData(viewHolder.routingInputArrival, arrival);
			}
		});

		// Clearing a field turns that point back into current location, which setInputData shows
		// as empty text.
		viewHolder.routingInputArrival.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                arrival = new DirectionsInput();
                arrival.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
                arrival.setInputPoint(DirectionsInput.InputPoint.ARRIVAL);
                setInputData(viewHolder.routingInputArrival, arrival);
            }
        });

		viewHolder.routingInputDeparture.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                departure = new DirectionsInput();
                departure.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
                departure.setInputPoint(DirectionsInput.InputPoint.DEPARTURE);
                setInputData(viewHolder.routingInputDeparture, departure);
            }
        });

		// load search results from the database if the parent has none
		if (parent.getSearchResults() != null) {
			// The same list object is shared with the parent, so history changes are seen by both.
			searchResults = parent.getSearchResults();
		} else {
			// Otherwise history loads in the background behind a progress dialog, and searches
			// find nothing until it finishes.
			AsyncDbSearchResults asyncDbSearch = new AsyncDbSearchResults(
					parent);
			@SuppressWarnings("unused")
			WeakReference<AsyncDbSearchResults> asyncDbSearchResults = new WeakReference<>(
					asyncDbSearch);
			asyncDbSearch.execute();

		}

	}

	/**
	 * Keeps the task in asyncTask so onPause can cancel it.
	 */
	private void executeFindCurrerntLocationTask() {
		asyncTask = new CurrentLocationTask(parent);
		asyncDbGetLocation = new WeakReference<>(asyncTask);
		asyncTask.execute();
	}

	/**
	 * Views of this fragment's layout, filled in setupUIElements and read by the listeners and by
	 * routing.
	 */
	private class ViewHolder{
		Button find_directions;
		ClearableAutoCompleteTextView routingInputArrival;
		ClearableAutoCompleteTextView routingInputDeparture;
		ToggleButton toggleAfiksh;
		ImageButton swap_input;
		Button trip_time;
	}
	ViewHolder viewHolder = new ViewHolder();

	/**
	 * Cancels the routing job and the location task when leaving the screen. A cancelled AsyncTask
	 * skips onPostExecute, so no routing starts afterwards.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (routing != null)
			routing.cancel(true);
		if (asyncTask != null)
			asyncTask.cancel(true);

	}

	/**
	 * Opens a time picker that starts at the current time and follows the device's 12 or 24 hour
	 * setting. A chosen time becomes routingTime on today's date and appears on the button.
	 */
	private void showTimeDialog() {

		/**
		 * Calendar used to get the current time from the device as the
		 * initial time of the dialog.
		 */
		Calendar calendar = Calendar.getInstance();
		tpd = new TimePickerDialog(getActivity(),
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						/** Method is called when a time is set from the dialog */
                        viewHolder.trip_time.setText(new StringBuilder().append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
								.append(":").append(minute < 10 ? "0" + minute : minute).append(" ").toString());

						view.setCurrentHour(hourOfDay);
						view.setCurrentMinute(minute);

						try {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"hh:mm");
							formatter.parse(viewHolder.trip_time.getText().toString());
							// Today's date with the picked hour and minute and seconds set to 0.
							// Calendar.set leaves milliseconds at their current value.
							Calendar cal = Calendar.getInstance();
							cal.set(cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH),
									cal.get(Calendar.DAY_OF_MONTH),
									hourOfDay,
									minute, 0);
							cal.getTimeInMillis();
							routingTime = cal.getTime();
						} catch (ParseException e1) {

						}

					}
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));

		tpd.show();

	}

	/**
	 * Sets up the departure and arrival inputs, using the stop passed in the
	 * activity intent as arrival if present.
	 */
	public void setupDirectionsElements() {

		// Both points start as current location with no coordinates, shown as empty fields.
		departure = new DirectionsInput();
		departure.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
		departure.setInputPoint(DirectionsInput.InputPoint.DEPARTURE);
		setInputData(viewHolder.routingInputDeparture, departure);

		arrival = new DirectionsInput();
		arrival.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
		arrival.setInputPoint(DirectionsInput.InputPoint.ARRIVAL);
		setInputData(viewHolder.routingInputArrival, arrival);

		Bundle extras = parent.getIntent().getExtras();
		if (extras != null) {

			// When startAtFragment equals 4, the intent's "stop" extra becomes the arrival point.
			int foundIntent = extras.getInt("startAtFragment", 0);
			if (foundIntent == 4) {
				Stops foudnStop = (Stops) extras.get("stop");
				if (foudnStop != null) {
					arrival.setInputType(DirectionsInput.InputType.STOP);
					// The label is the stop description followed by its id in parentheses.
					arrival.setLabel(foudnStop.getSTOP_DESCR() + " ("
							+ foudnStop.getSTOP_ID() + ")");
					Location location = new Location("");
					location.setLongitude(foudnStop.getSTOP_LAT());
					location.setLatitude(foudnStop.getSTOP_LNG());
					arrival.setLocation(location);
					setInputData(viewHolder.routingInputArrival, arrival);
				}
				// The marker is overwritten with -1 in the activity's intent, so later calls skip
				// this branch.
				extras.putInt("startAtFragment", -1);
				Intent i = parent.getIntent();
				i.putExtras(extras);
			}
		}
	}


	/**
	 * Renders a point into its field: current location shows as empty text, and any other input
	 * shows the from or to prefix plus its label. An input with neither input point leaves the
	 * text unchanged.
	 */
	public void setInputData(ClearableAutoCompleteTextView autoCompleteTextView, DirectionsInput input) {
		if (input.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
			autoCompleteTextView.setText(null);
		} else {
			if (input.getInputPoint() == DirectionsInput.InputPoint.ARRIVAL) {
				autoCompleteTextView.setText(getResources().getString(
						R.string.input_to)
						+ ": " + input.getLabel());
			} else if (input.getInputPoint() == DirectionsInput.InputPoint.DEPARTURE) {
				autoCompleteTextView.setText(getResources().getString(
						R.string.input_from)
						+ ": " + input.getLabel());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The order matters: inflate, bind views, take the parent, wire the controls, then create
		// the two points.
		rootView = inflater.inflate(R.layout.fragment_routing_input, container,
				false);

        ButterKnife.bind(this, rootView);
		
		parent = ((ActivityHome) getActivity());
		setupUIElements();
        setupDirectionsElements();

        // Is there a network Connection
		if (!MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {
			// With no network, a swipe-dismissable card with an icon button stays for up to 600000
			// ms, that is ten minutes.
			SuperCardToast superCardToast = new SuperCardToast(getActivity(),
					SuperToast.Type.BUTTON);
			superCardToast.setDuration(600000);
			superCardToast.setSwipeToDismiss(true);
			superCardToast.setText(getResources().getString(
					R.string.no_internet_fragment_home));
			superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT,
					"Ανανέωση");
			superCardToast.setOnClickWrapper(new OnClickWrapper(
					"supercardtoast", new SuperToast.OnClickListener() {
						@Override
						public void onClick(View view, Parcelable token) {

						}
					}));
			superCardToast.show();
		}

		Intent getIntent = getActivity().getIntent();
		Uri data = getIntent.getData();
		if (data != null) {
			String scheme = data.getScheme();
			String host = data.getHost();
			String bcode = data.getPathSegments().get(0);
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Reports the section number to the activity; getArguments is set only when the fragment
		// is made through newInstance.
		super.onAttach(activity);
		((ActivityHome) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Inflates this fragment's menu into the given menu each time it is prepared, tints it,
		// and keeps a reference in the public menu field.
		super.onPrepareOptionsMenu(menu);
		getActivity().getMenuInflater().inflate(R.menu.fragmentroutinginput,
				menu);
		MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(
				R.color.whitedGrey));
		this.menu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the full search history from the database into searchResults while a cancelable
	 * progress dialog is shown.
	 */
	private class AsyncDbSearchResults extends
			AsyncTask<Object, String, String> {

		private DatabaseManager db;
		Context context;
		ApplicationController appControl;
		private WeakReference<ActivityHome> activityWeakRef;

		private AsyncDbSearchResults(ActivityHome context) {
			activityWeakRef = new WeakReference<>(context);
			appControl = ApplicationController
					.getInstance(parent);
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			db = DatabaseManager.getInstance(context.getApplicationContext());

			// The list is reset before the load, so the filter and click handlers see an empty
			// list rather than null while it runs.
			searchResults = new ArrayList<>();
            pDialog = new SweetAlertDialog(parent,SweetAlertDialog.PROGRESS_TYPE);
			pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.project_color));
			pDialog.setContentText(getResources().getString(R.string.please_wait));
			pDialog.setTitleText(getResources().getString(R.string.loading));
			pDialog.setCancelable(true);
            pDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Runs off the main thread; the field is replaced in one assignment when the query
			// returns.
			searchResults = db.getSearchResults();
			return "Executed";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
            // Closes the dialog; the cancelable flag also lets the user dismiss it earlier.
            pDialog.cancel();
		}

		@Override
		protected void onCancelled(String result) {
			// The database is closed only when the task is cancelled; a normal finish leaves it
			// open.
			if (db != null)
				db.close();
		}
	}

	/**
	 * Saves the searched points as recent searches after a route is found and refreshes the
	 * parent's recent list, which the autocomplete offers when the field is empty.
	 */
	@SuppressWarnings("unused")
	private class AsyncDbInsertSearchResults extends
			AsyncTask<Object, String, String> {

		private DatabaseManager db;
		Context context;
		ApplicationController appControl;
		private WeakReference<ActivityHome> activityWeakRef;
		SearchResults departureResult;
		SearchResults arrivalResult;
		String SearchBoxText;

		private AsyncDbInsertSearchResults(ActivityHome context,
				SearchResults departureResult, SearchResults arrivalResult) {
			activityWeakRef = new WeakReference<>(context);
			appControl = ApplicationController
					.getInstance(context);
			this.departureResult = departureResult;
			this.arrivalResult = arrivalResult;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			db = DatabaseManager.getInstance(getActivity()
					.getApplicationContext());
		}

		@Override
		protected String doInBackground(Object... params) {

			// Current-location records are skipped; every other record type is stored.
			if (departureResult.getType() != SearchResults.SearchType.Location) {
				db.insertSearchRecent(departureResult);
			}
			if (arrivalResult.getType() != SearchResults.SearchType.Location) {
				db.insertSearchRecent(arrivalResult);
			}

			// The parent's recent list is replaced from this background thread with the fresh
			// query result.
			parent.recentSearchResults = db.getSearchRecent();

			return "Executed";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onCancelled(String result) {
			if (db != null)
				db.close();
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Formats a point as "lat,lng" with six decimals and a dot separator whatever the device
	 * locale, e.g. 40.5 and -3.25 give "40.500000,-3.250000". It returns an empty string when the
	 * input or its location is null, which happens for a current-location point before any fix.
	 */
	private String prepareLocationParam(DirectionsInput input) {
		if (input == null || input.getLocation() == null) {
			return "";
		}

		// A stop input holds its coordinates swapped, as initRouting reads them.
		boolean isStop = input.getInputType() == DirectionsInput.InputType.STOP;
		double latitude = isStop ? input.getLocation().getLongitude() : input.getLocation().getLatitude();
		double longitude = isStop ? input.getLocation().getLatitude() : input.getLocation().getLongitude();

		return String.format(Locale.US, "%.6f", latitude) + "," + 
			   String.format(Locale.US, "%.6f", longitude);
	}

	/**
	 * Opens transit directions between the two points in the Google Maps app. It shows a toast and
	 * stops when either point has no location or the app cannot handle the intent.
	 */
	private void openGoogleMaps() {
		if (getActivity() == null) {
			Log.e(TAG, "Activity is null");
			Toast.makeText(getContext(), "Activity not available", Toast.LENGTH_SHORT).show();
			return;
		}

		String origin = prepareLocationParam(departure);
		String destination = prepareLocationParam(arrival);

		if (origin.isEmpty() || destination.isEmpty()) {
			Toast.makeText(getContext(), "No location specified", Toast.LENGTH_SHORT).show();
			return;
		}

		// The URL uses the Maps api=1 format; the coordinates contain only digits, signs, dots and
		// one comma, so they are inserted without encoding.
		String uriString = "https://www.google.com/maps/dir/?api=1" +
						"&origin=" + origin +
						"&destination=" + destination +
						"&travelmode=transit";

		Log.d(TAG, "Google Maps URI: " + uriString);
		
		Uri gmmIntentUri = Uri.parse(uriString);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		// Restricting the intent to the Maps package makes resolveActivity return null when that
		// app is absent, instead of resolving to a browser.
		mapIntent.setPackage("com.google.android.apps.maps");

		if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(mapIntent);
		} else {
			Toast.makeText(getContext(), "Google Maps app is not installed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Clears each current-location point and asks MyLocation for a fix that fills them in. It then
	 * waits in the background until both points hold a location, and runs initRouting unless
	 * either one carries the notFound flag.
	 */
	@SuppressWarnings("unused")
	private class CurrentLocationTask extends AsyncTask<Object, String, String> {

		Context context;
		ApplicationController appControl;
		private WeakReference<ActivityHome> activityWeakRef;
		Location temp;

		private CurrentLocationTask(ActivityHome context) {
			activityWeakRef = new WeakReference<>(context);
			appControl = ApplicationController
					.getInstance(parent.getApplicationContext());
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

			parent.progressBar.progressiveStart();

			// Clearing first makes the waits in doInBackground last until the new fix arrives,
			// rather than reusing an earlier one.
			if (departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
				departure.setLocation(null);
			}
			if (arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
				arrival.setLocation(null);
			}

			// The single | evaluates both comparisons; for two booleans the result is the same as
			// with ||.
			if (departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION
					| arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
				parent.setSubTitle(getResources().getString(
						R.string.searching_location));
				MyLocation myLocation = new MyLocation();

				myLocation.getLocation(getActivity().getApplicationContext(),
						new MyLocation.LocationResult() {
							@Override
							public void gotLocation(Location g) {
								Location location = g;
								// A null fix becomes a placeholder Location whose extras set
								// notFound, so the waiting loops still end and onPostExecute can
								// report the failure.
								if (location == null) {
									// mark the location as not found
									location = new Location("notFound");
									Bundle b = new Bundle();
									b.putBoolean("notFound", true);
									location.setExtras(b);
								}

								// Types are checked again at callback time, because the user may
								// have changed a point since onPreExecute.
								if (departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
									departure.setLocation(location);
								}
								if (arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
									arrival.setLocation(location);
								}
							}
						});

			}

		}

		/**
		 * Returns only once both points hold a location. Stop and address points already have
		 * theirs from selection, and current-location points get theirs from the callback above.
		 */
		@Override
		protected String doInBackground(Object... params) {

			// busy wait until the departure location is set
			while (departure.getLocation() == null) {

			}

			// busy wait until the arrival location is set
			while (arrival.getLocation() == null) {

			}

			return "Executed";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}

		/**
		 * If either point is flagged notFound, a toast is shown and routing stops; otherwise
		 * initRouting runs with both locations filled.
		 */
		@Override
		protected void onPostExecute(String result) {
			parent.progressBar.progressiveStop();

			if (departure.getLocation().getExtras() != null
					&& departure.getLocation().getExtras()
							.getBoolean("notFound")) {
				Toast.makeText(parent, R.string.cannot_find_location,
						Toast.LENGTH_LONG).show();
				return;
			}

			if (arrival.getLocation().getExtras() != null
					&& arrival.getLocation().getExtras().getBoolean("notFound")) {
				Toast.makeText(parent, R.string.cannot_find_location,
						Toast.LENGTH_LONG).show();
				return;
			}

			// do routing
			initRouting();

		}

		/**
		 * A cancelled task only stops the progress bar; no routing runs.
		 */
		@Override
		protected void onCancelled(String result) {
			parent.progressBar.progressiveStop();
		}
	}

	/**
	 * Autocomplete adapter combining local search results with geocoded
	 * addresses.
	 */
    public class AutoCompleteAdapter extends ArrayAdapter<SearchResults>
			implements Filterable {
		private LayoutInflater mInflater = null;
		/**
		 * The current suggestions, replaced as a whole by publishResults; getCount, getItem and
		 * getView read this list, not the ArrayAdapter's own storage.
		 */
		private List<SearchResults> mData = new ArrayList<>();
		Geocoder mGeocoder;
		/**
		 * The last geocoder result. When a later run has no network, it still holds the previous
		 * list, whose addresses are appended again.
		 */
		List<Address> addressList;
		Context context;
        AutoCompleteTextView autoCompleteTextView;
		/**
		 * Trimmed text of the last filter run, which getView uses to place the highlight.
		 */
		private String searchString;

        public AutoCompleteAdapter(Context context, int textViewResourceId, AutoCompleteTextView autoCompleteTextView) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGeocoder = new Geocoder(context);
			this.autoCompleteTextView = autoCompleteTextView;
			this.context = context;
		}

		@Override
		public int getCount() {
			if (mData != null) {
				return mData.size();
			} else {
				return 0;
			}
		}

		@Override
		public SearchResults getItem(int position) {
			return mData.get(position);
		}

		@Override
		public Filter getFilter() {
			// performFiltering runs on a worker thread, so the blocking geocoder call happens
			// there; publishResults runs on the main thread.
			return new Filter() {
				@Override
				protected Filter.FilterResults performFiltering(
						CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					List<SearchResults> data = new ArrayList<>();
					// Non-empty text searches history and the geocoder; null or empty text lists
					// recent searches instead.
					if (constraint != null
							&& constraint.toString().compareTo("") != 0) {

						// local results
						searchString = constraint.toString().trim();
						try {

							// Text shorter than three characters gives an empty list; e.g. "ab"
							// shows nothing while "abc" searches. The length counts the untrimmed
							// text.
							if (constraint.length() > 2) {

								for (SearchResults result : getSearchResults()) {

									// Line entries are left out of both the local matches and the
									// recent suggestions.
									if (result.getType() == SearchResults.SearchType.Line) {
										continue;
									}

									if (result.getKeyword() != null) {

										String resultKeyword = result
												.getKeyword();
										// Whether a keyword matches is decided by
										// parent.myUtils.contains.
										if (parent.myUtils.contains(resultKeyword,
                                                searchString)) {
											data.add(result);
										}

									}
								}

								if (MyUtils.getInstance(context)
										.isNetworkAvailable(context)) {

									// Asks for up to five geocoder matches for the HTML-escaped
									// search text.
									addressList = mGeocoder
											.getFromLocationName(
													TextUtils.htmlEncode(searchString),
													5);
								}
								SearchResults result = null;
								// Each address becomes an Address row after the local matches,
								// with its formatted text as keyword, its coordinates, and the
								// Address object attached.
								for (Address address : addressList) {
									result = new SearchResults();
									result.setKeyword(parent.myUtils
											.createFormattedAddressFromAddress(address));
									result.setType(SearchResults.SearchType.Address);
									result.setObj(address);
									result.setLng(address.getLongitude());
									result.setLat(address.getLatitude());
									result.setItemId(-100);
									result.setKeywordSubTitle("");
									data.add(result);

								}
							}
						} catch (Exception e) {
							// Any exception keeps the rows collected before it, so local matches
							// still show when geocoding fails.
							Log.d("myException", e.getMessage());
						}

						filterResults.values = data;
						filterResults.count = data.size();

					} else {
						// show suggested
						List<SearchResults> sugg = new ArrayList<>();

						if (parent.recentSearchResults != null) {
							for (SearchResults result : parent.recentSearchResults) {
								
								if (result.getType() == SearchResults.SearchType.Line) {
									continue;
								}

								sugg.add(result);
							}

						}

						filterResults.values = sugg;
						filterResults.count = sugg.size();
					}

					return filterResults;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Replacing mData and notifying makes the dropdown redraw; an empty result
					// calls notifyDataSetInvalidated instead.
					mData = (List<SearchResults>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}

		/**
		 * Reuses row views through a tag-held ViewHolder. The parent parameter here is the list's
		 * ViewGroup, which is why the host activity is reached as
		 * FragmentRoutingInput.this.parent.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
                        R.layout.search_item, parent, false);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				AutofitHelper helper = AutofitHelper.create(viewHolder.title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SearchResults selectedVal = mData.get(position);
			String s = selectedVal.getKeyword();
			viewHolder.title.setText(s);

			// Highlights the match only while the field has text. Recent suggestions shown for an
			// empty field keep plain titles.
			if (autoCompleteTextView != null
					&& autoCompleteTextView.getText().toString()
							.compareTo("") != 0) {

                // highlight the searched text
                try {
                    // The span starts at the returned index and covers the search length; e.g.
                    // index 5 with a 6-letter search colors characters 5 to 10. Any exception,
                    // such as an out-of-range span, leaves the plain title.
                    int i = FragmentRoutingInput.this.parent.myUtils.containsIndex(s, searchString);
                    if (i != -1) {
                        viewHolder.spanText = Spannable.Factory.getInstance().newSpannable(s);
                        BackgroundColorSpan span = new BackgroundColorSpan(getResources().getColor(R.color.yellow_light));
                        viewHolder.spanText.setSpan(span, i, i + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.title.setText(viewHolder.spanText);
                    }
                } catch (Exception e) {

                }

			}

			// icon per result type
			if (selectedVal.getType() == SearchResults.SearchType.StopName
					|| selectedVal.getType() == SearchResults.SearchType.StopCode) {
				// Stop names and codes get the bus icon, streets and addresses another icon, lines
				// a route icon, and other types a transparent drawable; every icon is then tinted
				// with the project color.
				viewHolder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic__bus_icon04));
			} else if (selectedVal.getType() == SearchResults.SearchType.StopStreet
					|| selectedVal.getType() == SearchResults.SearchType.Address) {
				viewHolder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_av_make_available_offline));
			} else if (selectedVal.getType() == SearchResults.SearchType.Line) {
				viewHolder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_route_path_bus13));
			} else {
				viewHolder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.transparent));
			}

			viewHolder.img.setColorFilter(getResources().getColor(
					R.color.project_color));
			return convertView;
		}

		/**
		 * Row views cached in the convert view's tag; spanText keeps the last highlighted title.
		 */
		public class ViewHolder {
			public TextView title;
			public ImageView img;
			public Spannable spanText;
		}
	}

}
