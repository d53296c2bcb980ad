/*
 * Shows the master lines stored in the local database in a fast-scrolling indexed list and opens a
 * detail screen for the line the user taps. newInstance stores a section number and an
 * "actionToTake" string in the arguments. The section number goes to the host ActivityHome on
 * attach, and the string is forwarded to ActivityRouteDetail. onCreateView finds the list view and
 * then starts the loadFavorites task. That task reads the lines off the main thread into the
 * shared routes field, and loadDataToList wraps that field in a fresh adapter. onStop cancels the
 * running task.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.att.android.tfa.R;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterMasterLines;
import fenteza.transport.app.libs.IndexableListView.IndexableListView;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;

import utils.MyUtils;

public class FragmentSelectMasterLine extends Fragment {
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
     * Set from the host activity in onCreate. The subtitle and the progress bar calls read it, so
     * the host must be an ActivityHome.
     */
    public ActivityHome parent;
    public Menu menu;
    View rootView;
    RequestQueue queue;
    int requestCount = 0;
    MyUtils utils_2 = new MyUtils();
    Handler mHandler = new Handler();
    /**
     * The click listener and onResume read this value, and setupFields reassigns it from
     * getActivity() once the view exists.
     */
    ActivityHome parentAct = (ActivityHome) getActivity();
    /**
     * *************************************** List View
     * **************************************
     */
    AdapterMasterLines adapter2;
    /**
     * Holds the most recent load task so that onStop can cancel it. Each initStart call replaces
     * it.
     */
    loadFavorites loaddb1;
    /**
     * *************************************** Data
     * **************************************
     */
    private List<MasterLine> routes = new ArrayList<>();
    private IndexableListView stopsListView;
    MyUtils myUtils = new MyUtils();
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentSelectMasterLine newInstance(int sectionNumber, String message) {
        // Arguments survive the fragment being recreated, so the section number and actionToTake
        // stay available to onAttach and to the click listener.
        FragmentSelectMasterLine fragment = new FragmentSelectMasterLine();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("actionToTake", message);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSelectMasterLine() {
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
        // A resultCode of 0 is Activity.RESULT_CANCELED. For request codes 1 and 2 the list is
        // reloaded, and all other codes and results are ignored.
        if (resultCode == 0) switch (requestCode) {
            case 1:
                initStart();
                Log.v(TAG, "onActivityResult");
                break;
            case 2:
                initStart();
                break;

        }

    }

    public void initStart() {
        // Each call starts a new task and overwrites loaddb1, so onStop can cancel only the latest
        // one.
        loaddb1 = (loadFavorites) new loadFavorites().execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_select_masterline, container, false);
        // This must run before initStart because loadDataToList sets its adapter on the list view
        // that setupFields looks up.
        setupFields();
        initStart();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on parent having been assigned in onCreate, which runs before the view is
        // created.
        parent.setSubTitle(getString(R.string.select_master_line));
    }

    public void setupFields() {
        parentAct = (ActivityHome) getActivity();

        stopsListView = (IndexableListView) rootView.findViewById(R.id.listView_stops);
        stopsListView.setFastScrollEnabled(true);
        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The route comes from the list's own adapter, so it is the row that was actually
                // displayed at position i.
                MasterLine route = (MasterLine) a.getAdapter().getItem(i);
                String message = getArguments().getString("actionToTake");
                message.compareTo("showTimetables");
                Intent timeTableIntent = new Intent(parentAct, ActivityRouteDetail.class);
                // The route always goes under the key "showTimetables", and the argument's
                // actionToTake string is forwarded as given.
                timeTableIntent.putExtra("showTimetables", route);
                timeTableIntent.putExtra("actionToTake", message);
                parentAct.startActivity(timeTableIntent);

            }
        });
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
        // A load that ends after the fragment left its activity has no list to fill.
        if (getActivity() == null)
            return;
        // A new adapter is built on each load, wrapping whatever list routes holds at this point.
        adapter2 = new AdapterMasterLines(getActivity().getApplicationContext(), R.layout.rowlist_select_masterline, routes);
        stopsListView.setAdapter(adapter2);
        setupActionBarText();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancelling the task here makes AsyncTask call onCancelled(String) instead of
        // onPostExecute.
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
        if (parentAct != null) {
            if (parentAct.progressBar != null) {
                parentAct.progressBar.progressiveStart();
                parentAct.progressBar.progressiveStop();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an ActivityHome. It is told this fragment's section number from the
        // arguments written by newInstance.
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        ((ActivityHome) activity).onSectionAttached(
            getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * TASK load from database
     */
    private class loadFavorites
        extends AsyncTask<Object, String, String> {
        /**
         * Opened in onPreExecute on the main thread and closed in either onPostExecute or
         * onCancelled(String).
         */
        private DatabaseManager db;
        Location location;

        @Override
        protected void onPreExecute() {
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
                // This runs on the worker thread. AsyncTask then runs onPostExecute on the main
                // thread, where loadDataToList reads the new list.
                routes = db.getMasterLine();
            }

            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {
            if (db != null) db.close();
            parent.progressBar.progressiveStop();
            loadDataToList();


        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
        }

        @Override
        protected void onCancelled(String result) {
            // The cancelled path still closes the database and fills the list. If the background
            // step never assigned routes, the list is the empty one set at construction.
            if (db != null) db.close();
            loadDataToList();
            parent.progressBar.progressiveStop();

        }

    }


}
