/*
 * Lists every line from the local database in a fast-scrolling indexable list and opens route
 * details for the line tapped. onCreateView inflates the layout, wires the list in setupFields and
 * starts a loadFavorites task through initStart, and onActivityResult starts the task again for a
 * canceled result. The task swaps in a new routes list on a background thread. Then loadDataToList
 * builds a fresh AdapterLines over that list and showProgress brings the content back. A tap looks
 * up the line's master line and passes it to ActivityRouteDetail, along with the line and the
 * actionToTake argument.
 */
package fenteza.transport.app.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.att.android.tfa.R;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterLines;
import fenteza.transport.app.libs.IndexableListView.IndexableListView;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;

import utils.MyUtils;

public class FragmentSelectLine extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    //region variables
    private String TAG = this.getClass().getSimpleName();
    /**
     * The newest load, which onStop cancels.
     */
    loadFavorites loaddb1;
    View content, rootView;
    RequestQueue queue;
    int requestCount = 0;
    MyUtils utils_2 = new MyUtils();
    Handler mHandler = new Handler();
    public Menu menu;



    /**
     * Set in onCreate, which runs before onViewCreated uses it for the subtitle.
     */
    public ActivityHome parent;

    ActivityHome parentAct = (ActivityHome) getActivity();

    private IndexableListView stopsListView;
    private ProgressBar mProgressView;

    /**
     * Each load replaces this list instead of appending to it, so the list view shows only the
     * latest query.
     */
    private List<Lines> routes = new ArrayList<Lines>();
    AdapterLines adapter2;
    MyUtils myUtils = new MyUtils();
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED; for request codes 1 and 2 the lines are
        // loaded again, and any other code is ignored.
        if (resultCode == 0) {
            if (requestCode == 1) {
                initStart();
                Log.v(TAG, "onActivityResult");
            }else if (requestCode == 2) {
                initStart();
            }
        }
    }
    public static FragmentSelectLine newInstance(int sectionNumber, String singleStopSelection) {
        FragmentSelectLine fragment = new FragmentSelectLine();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // Read only when a row is tapped, and passed unchanged to ActivityRouteDetail.
        args.putString("actionToTake",singleStopSelection);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSelectLine() {
        Log.d(TAG, "FragmentNearBy()");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        parent = (ActivityHome) getActivity();


    }

    private void showProgress(final boolean show) {
        // While attached, fade between the content and the progress spinner;
        // otherwise just switch their visibility.
        final Activity la = getActivity();
        // getResources throws on a detached fragment, so the animated path needs both checks.
        if (la != null && isAdded()) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            content.setVisibility(show ? View.GONE : View.VISIBLE);
            content.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    content.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            content.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    public void initStart() {


            loaddb1 = (loadFavorites) new loadFavorites().execute();



    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Log.d(TAG, "onCreateView");

        rootView = inflater.inflate(
                R.layout.fragment_select_masterline, container, false);
        // content and the spinner found in setupFields are the two views that showProgress
        // switches between.
        content = rootView.findViewById(R.id.content);

        setupFields();

        // Every view creation starts a new load, so coming back to this fragment reads the lines
        // again.
        initStart();






        return rootView;

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parent.setSubTitle(getString(R.string.select_master_line));
    }
    public void setupFields()
    {

        parentAct = (ActivityHome) getActivity();
        mProgressView = (ProgressBar) rootView.findViewById(R.id.login_progress);

        stopsListView = (IndexableListView) rootView.findViewById(R.id.listView_stops);
        stopsListView.setFastScrollEnabled(true);
        stopsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showProgress(true);
                        // Read when the row is tapped, from the arguments set in newInstance; it
                        // is null if no value was stored.
                        final String actionToTake = getArguments().getString("actionToTake");
                        Lines routesSelected = (Lines) parent.getAdapter().getItem(position);
                        DatabaseManager db = DatabaseManager.getInstance(parent.getContext().getApplicationContext());

                        Intent i = new Intent(parentAct, ActivityRouteDetail.class);
                        // The master line is looked up on the UI thread by the tapped line's
                        // LINE_ID; the spinner is hidden again once startActivity returns.
                        MasterLine masterRouteSelected = db.getMasterLine(routesSelected.getLINE_ID());
                        i.putExtra("showTimetables", masterRouteSelected);

                        i.putExtra("showSpecificLine", routesSelected);
                        i.putExtra("actionToTake", actionToTake);
                        parentAct.startActivity(i);

                        showProgress(false);

                    }

                });


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.fragmentempty, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
    public void setupActionBarText() {
        if (routes != null) {
            int nr = routes.size();

        }
    }


    public void loadDataToList() {
        // A load can finish after detach; with no attached activity there is no context for the
        // adapter.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        adapter2 = new AdapterLines(getActivity().getApplicationContext(), R.layout.rowlist_select_masterline, routes);

        stopsListView.setFastScrollEnabled(false);
        stopsListView.setAdapter(adapter2);
        stopsListView.setFastScrollEnabled(true);
        setupActionBarText();



    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling the load makes its onCancelled(String) run instead of onPostExecute.
        if (queue != null) {
            queue.cancelAll("getArrivals");
        }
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
        // parentAct is null until setupFields has run, hence the check before the progress bar is
        // used.
        if(parentAct !=null && parentAct.progressBar != null) {
            parentAct.progressBar.progressiveStart();
            parentAct.progressBar.progressiveStop();
        }



    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActivityHome, and arguments must be set as newInstance does, because
        // the section number is read here.
        Log.d(TAG, "onAttach");

        ((ActivityHome) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));

    }

    /**
     * onPreExecute shows the spinner and doInBackground reads all lines. After that, onPostExecute
     * or the cancel path closes the database and rebuilds the list.
     */
    private class loadFavorites extends AsyncTask<Object, String, String> {


        private DatabaseManager db;
        Location location;

        protected void onPreExecute() {
            // The fragment must be attached when the task executes, since getActivity is used here
            // without a check.
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
            showProgress(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();


            showProgress(false);
        }

        @Override
        protected String doInBackground(Object... parms) {
            if (isCancelled()) {
                cancel(true);
            }
            Log.d(TAG, "doInBackground");
            if (db != null) {

                // Assigned on the background thread; the list is rebuilt from it only after the
                // task finishes or is cancelled.
                routes = db.getLines();

            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {



            if (db != null) {
                db.close();
            }


            loadDataToList();
            showProgress(false);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected void onCancelled(String s) {
            // Runs onCancelled(), which hides the progress.
            super.onCancelled(s);
            if (db != null) {
                db.close();
            }

            // Rebuilds from whatever routes holds: the earlier list, or the new one if
            // doInBackground had already assigned it.
            loadDataToList();

        }
    }

}
