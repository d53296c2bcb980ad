/*
 * Searches the local stop database for one SearchResults item and shows the matches in a paging
 * list, with a subtitle that sums them up. Loads start only through initStart, which is called by
 * the list's load-more listener and by onActivityResult. Each load runs an AsyncDbStopsLoad that
 * queries by search type on a background thread. Its onPostExecute appends the results to the
 * shared stops list, ends paging when no further page can come, and calls loadDataToList, which
 * rebuilds the adapter and the subtitle. Address searches page through results with the starter
 * offset and set location, which goes to the adapter and the map screen.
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
import android.widget.AdapterView;

import com.att.android.tfa.R;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentSearchStops extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    //region variables
    private String TAG = this.getClass().getSimpleName();

    /**
     * Index of the first visible row, taken just before each reload so loadDataToList can put the
     * list back there after replacing the adapter.
     */
    int scrollPosition;
    MyUtils utils_2 = new MyUtils();
    Handler mHandler = new Handler();
    private int pager = 0;
    /**
     * Offset of the next address-search page, advanced by itemsPerPage after each address load: 0,
     * then 8, then 16.
     */
    private int starter = 0;
    /**
     * Page size for address searches; a load returning fewer stops than this ends paging.
     */
    private int itemsPerPage = 8;
    public boolean searchingForLocation;
    public Menu menu;
    /**
     * Search point of an address search, set on the background thread in doInBackground; it stays
     * null for other search types.
     */
    Location location;

    /**
     * Stops the no-internet card from showing again when this instance creates its view again.
     */
    boolean alreadyshownInternetMessage = false;
    private View rootView;
    ActivityHome parentAct = (ActivityHome) getActivity();

    /**
     * What this instance searches for, kept in its arguments so a recreated fragment has it too.
     */
    private SearchResults searchItem;

    private com.paging.listview.PagingListView stopsListView;

    /**
     * Every stop loaded so far; loads only append to it, and the adapter is always built over the
     * whole list.
     */
    private List<Stops> stops = new ArrayList<>();
    AdapterListViewStops adapter2;
    MyUtils myUtils = new MyUtils();
    /**
     * Only the newest load is kept here, so it is the one onStop cancels.
     */
    AsyncDbStopsLoad asyncDbStops;
    //endregion

    public static FragmentSearchStops newInstance(int sectionNumber, SearchResults item) {
        // The section number goes into the arguments because onAttach reads it, and the search
        // item because onCreate does.
        FragmentSearchStops fragment = new FragmentSearchStops();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);

        fragment.setArguments(args);
        args.putParcelable("searchItem", item);
        return fragment;
    }

    public FragmentSearchStops() {
        Log.d(TAG, "FragmentNearBy()");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        searchItem = getArguments().getParcelable("searchItem");

        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View-SearchStops");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getActivity().getMenuInflater();
        // The menu is prepared again each time it opens, so its item is added only once.
        if (menu.findItem(R.id.map_view) == null)
            inflater.inflate(R.menu.fragmentstopssearch, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.map_view:
                ArrayList<Stops> stopsToSend = new ArrayList<Stops>();
                // Each stop's arriving routes and lines are replaced with empty lists before it
                // goes into the intent, which also empties them on the objects held in stops.
                for (Stops stop : stops) {
                    stopsToSend.add(stop);
                    stop.setArrivingRoutes(new ArrayList<>());
                    stop.setLines(new ArrayList<>());

                }
                // Without an address search the location is still null, so a new Location is sent
                // with latitude and longitude 0.0.
                if (location == null){location = new Location("");}
                startActivity(new Intent(parentAct, ActStopsMap.class).putExtra("Stops", stopsToSend).putExtra("curLat", location.getLatitude()).putExtra("curLon", location.getLongitude()));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_CANCELED result for request code 1 starts another load.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1) {
                initStart();
                Log.v(TAG, "onActivityResult");
            }
        }
    }

    /**
     * Each call starts a separate load whose result is appended to stops.
     */
    public void initStart() {

            asyncDbStops = (AsyncDbStopsLoad) new AsyncDbStopsLoad().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(
                R.layout.fragment_nearby, container, false);

        setupFields();



        // While offline, the card is shown at most once per instance; its 600000 ms duration is
        // ten minutes, and it can be swiped away.
        if (!(MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) && !alreadyshownInternetMessage) {
            SuperCardToast superCardToast = new SuperCardToast(getActivity(),
                    SuperToast.Type.BUTTON);
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet_fragment_home));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "Ανανέωση");
            superCardToast.setOnClickWrapper(new OnClickWrapper("supercardtoast", new SuperToast.OnClickListener() {

                @Override
                public void onClick(View view, Parcelable token) {

                }
            }));

            superCardToast.show();
            alreadyshownInternetMessage = true;
        }
        // Without a search item, every load yields an empty list.
        if (searchItem == null){
            parentAct.toggleSearch(false);
        }
        return rootView;

    }

    public void setupFields() {

        parentAct = (ActivityHome) getActivity();


        stopsListView = (com.paging.listview.PagingListView) rootView.findViewById(R.id.listView_stops);
        // Paging starts enabled; each load-more request from the list calls initStart, and
        // onPostExecute turns paging off once no further page can come.
        stopsListView.setHasMoreItems(true);
        stopsListView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                initStart();
            }

        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setupActionBarText() {
        // An empty list is caught first, so the singular branch below only ever sees exactly one
        // stop.
        if (stops != null && stops.size() == 0) {
            parentAct.setSubTitle(getResources().getString(R.string.stops_not_found));
        } else {
            if (searchItem != null) {
                if (searchItem.getType() == SearchResults.SearchType.Address) {
                    // For an address search, the subtitle gives the count and the rounded distance
                    // of the last stop in the list.
                    parentAct.setSubTitle(stops.size() + " " + parentAct.getResources().getString(R.string.stops) + " " + parentAct.getResources().getString(R.string.at) + " " + String.valueOf(utils_2.round(stops.get(stops.size() - 1).getDistance(), 2) + " km."));
                } else {
                    if (stops.size() > 1) {
                        parentAct.setSubTitle(parentAct.getResources().getString(R.string.found) + " " + stops.size() + " " + parentAct.getResources().getString(R.string.stops));
                    } else {
                        parentAct.setSubTitle(parentAct.getResources().getString(R.string.foundone) + " " + stops.size() + " " + parentAct.getResources().getString(R.string.stop));
                    }
                }
            } else {
                parentAct.setSubTitle(getResources().getString(R.string.stops_not_found));
            }
        }
        parentAct.progressBar.progressiveStop();
    }


    public void loadDataToList() {
        // A load can finish after detach; with no activity there is no context for the adapter, so
        // nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // Clearing the loading flag lets the paging list ask for the next page again.
        stopsListView.setIsLoading(false);
        adapter2 = new AdapterListViewStops(getActivity().getApplicationContext(), R.layout.rowlist_stop, stops, location,searchItem);

        setupActionBarText();

        stopsListView.setAdapter(adapter2);
        // Restores the row captured in onPostExecute, so appending a page does not jump back to
        // the top.
        stopsListView.setSelectionFromTop(scrollPosition, 0);
        stopsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TAG, "onItemClick");
                        Stops stopSelected = (Stops) parent.getItemAtPosition(position);
                        // As for the map, the chosen stop's arriving routes and lines are emptied
                        // before the stop is put into the intent.
                        stopSelected.setArrivingRoutes(new ArrayList<>());
                        stopSelected.setLines(new ArrayList<>());
                        startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", stopSelected));
                    }

                });


    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley cancels by tag, so only requests tagged exactly "getArrivngRoutes" are stopped;
        // cancelling the load makes onCancelled run instead of onPostExecute.
        if (VolleyRequestSingletton.getInstance(getActivity().getApplicationContext()) != null) {
            VolleyRequestSingletton.getInstance(getActivity().getApplicationContext()).cancel("getArrivngRoutes");
        }
        if (asyncDbStops != null) {
            asyncDbStops.cancel(true);
        }
        parentAct.progressBar.progressiveStart();
        parentAct.progressBar.progressiveStop();
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActivityHome, and the arguments from newInstance must already be
        // set, because the section number is read here.
        Log.d(TAG, "onAttach");

        ((ActivityHome) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));


    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs between them;
     * when the task is cancelled, onCancelled replaces onPostExecute.
     */
    private class AsyncDbStopsLoad extends AsyncTask<Object, String, String> {


        private DatabaseManager db;
        List<Stops> laodedStops;

        protected void onPreExecute() {


            // db stays null when the fragment is detached, and doInBackground then yields an empty
            // list.
            if (getActivity() != null) {
                db = DatabaseManager.getInstance(getActivity().getApplicationContext());
            }

            // Reset before every run, so a type that loads nothing, such as a street search, ends
            // with an empty list.
            laodedStops = new ArrayList<Stops>();
            parentAct.progressBar.progressiveStart();

        }

        @Override
        protected String doInBackground(Object... parms) {
            if (isCancelled()) {
                cancel(true);
            }
            Log.d(TAG, "doInBackground");
            if (db != null && searchItem != null) {
                if (searchItem.getType() == SearchResults.SearchType.Address) {
                    location = new Location("");
                    location.setLatitude(searchItem.getLat());
                    location.setLongitude(searchItem.getLng());
                    publishProgress("loadingNearbyAddress");
                    // Reads one page at offset starter; for the second page that is 8 stops from
                    // offset 8, after which starter moves to 16.
                    laodedStops = db.getStops(location, starter, itemsPerPage);
                    starter += itemsPerPage;
                } else if (searchItem.getType() == SearchResults.SearchType.StopName) {
                    // Name and code searches return their whole result in one load.
                    laodedStops = db.getStops(searchItem.getKeyword());
                } else if (searchItem.getType() == SearchResults.SearchType.StopStreet) {
                    // street searches load no stops
                } else if (searchItem.getType() == SearchResults.SearchType.StopCode) {
                    laodedStops = db.getStopsCode(searchItem.getItemId());
                }
            } else {
                laodedStops = new ArrayList<Stops>();
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            if (db != null) {
                db.close();
            }
            parentAct.progressBar.progressiveStart();
            parentAct.progressBar.progressiveStop();

            //load content
            for (Stops stopItem : laodedStops) {
                stops.add(stopItem);
            }
            // Ends paging once a load returns less than a full page, or after the one load of a
            // stop name or code search, which returns its whole result.
            if (laodedStops.size() < itemsPerPage || searchItem.getType() != SearchResults.SearchType.Address) {
                // When searchItem is null the loaded list is empty, so the size test is true and
                // getType is never reached.
                stopsListView.setHasMoreItems(false);
            }
            // Taken before the adapter is replaced, since loadDataToList scrolls back to it.
            scrollPosition = stopsListView.getFirstVisiblePosition();
            loadDataToList();
            searchingForLocation = false;
            parentAct.progressBar.progressiveStart();
            parentAct.progressBar.progressiveStop();


        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);


            // Only address searches publish progress, which shows a loading subtitle while the
            // page is read.
            if (values[0].compareTo("loadingNearbyAddress") == 0) {
                if (getActivity() != null) {
                    parentAct.setSubTitle(getResources().getString(R.string.loading));
                }
            }


        }

        @Override
        protected void onCancelled(String s) {
            if (db != null) {
                db.close();
            }

            searchingForLocation = false;
            // The paging list may ask again when the user returns.
            stopsListView.setIsLoading(false);

        }
    }

}
