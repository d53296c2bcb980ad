/*
 * Shows the going and returning timetables of a route as a tab inside ActivityRouteDetail. When
 * the tab first becomes visible, a chain of AsyncTasks runs. LoadLinesTask fills the line spinner,
 * and LoadScheduleCatsTask then fills the category spinner with a live daily entry placed first.
 * Each category selection starts LoadSchedulesTask, which reads the database or, for the live
 * entry, fetches JSON from the web server. The static masterline and line fields are shared by
 * every instance; newInstance and the line spinner set them, and the tasks read them. Results fill
 * two ListViews, each scrolled to the next departure after the current time.
 */
package fenteza.transport.app.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.att.android.tfa.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fenteza.transport.app.adapter.AdapterScheds;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerShcedulesCats;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FraRouteTimetables extends Fragment implements ActivityRouteDetail.IRefreshListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Departures for the first and second direction; bindTimetables resets both and never leaves
     * them null.
     */
    private List<AdapterScheds.ScheduleInfo> list_scheds1;
    private List<AdapterScheds.ScheduleInfo> list_scheds2;
    /**
     * Categories shown in spinner_cats, with the live daily entry at index 0 after
     * onScheduleCatsLoaded.
     */
    private List<SchedulesCats> list_schedcats = new ArrayList<SchedulesCats>();

    private ListView list_fromScheds, list_toScheds;
    private Spinner spinner_cats, linesSpinner;
    private TextView textViewShowLine, selectProgramTextView;
    private LinearLayout fromSchedContainer;
    private LinearLayout toSchedContainer;

    /**
     * Direction codes passed to the database query: 1 fills the "from" list, 2 fills the "to"
     * list.
     */
    public static final int SCHEDULE_TYPE_GOING = 1;
    public static final int SCHEDULE_TYPE_RETURNING = 2;

    /**
     * Sentinel category code that sends LoadSchedulesTask to the web instead of the database.
     * initLines also uses it as the id of the placeholder line.
     */
    public static final int LIVE_SCHEDULE_CAT_ID = -1;

    private AdapterSpinnerShcedulesCats adapterScheds;

    private AdapterSpinnerLines linesAdapter;
    private List<Lines> lines;

    public FraRouteTimetables(){
    }

    /**
     * Stores only the section number in the arguments; the master line goes into a static field
     * shared by all instances. This overload leaves any line stored by an earlier call in place.
     */
    public static FraRouteTimetables newInstance(int sectionNumber,MasterLine mline) {
        final FraRouteTimetables fragment = new FraRouteTimetables();
        final Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        FraRouteTimetables.masterline = mline;
        return fragment;
    }

    /**
     * Same as the other factory, but it also replaces the shared static line, which fetchData then
     * uses instead of the activity's line.
     */
    public static FraRouteTimetables newInstance(int sectionNumber, MasterLine mline, Lines selectedLine) {
        final FraRouteTimetables fragment = new FraRouteTimetables();
        final Bundle args = new Bundle();

        args.putInt(ARG_SECTION_NUMBER, sectionNumber);


        fragment.setArguments(args);
        FraRouteTimetables.masterline = mline;
        FraRouteTimetables.line = selectedLine;

        return fragment;
    }

      private String TAG =  getClass().getSimpleName();
      /**
       * Guards the first load so that onCreateView and setUserVisibleHint together start it at
       * most once per instance.
       */
      private boolean alreadyLoaded = false;
      /**
       * Last value passed to setUserVisibleHint. This is separate from Fragment.isVisible(), which
       * bindScheduleCats and bindTimetables call instead.
       */
      private boolean isVisible = false;

    /**
     * Static, so every instance of this fragment reads and writes the same master line and
     * selected line.
     */
    static MasterLine masterline;
    static Lines line;

    ActivityRouteDetail parent;

    View rootView ;

    public Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");

        // The cast requires the host to be ActivityRouteDetail; any other activity throws
        // ClassCastException here. Registering lets the activity's refresh reach onRefresh below.
        parent = (ActivityRouteDetail)getActivity();
        parent.addRefreshListener(this);

        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~Timetables");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreateView");


        rootView = inflater.inflate(  R.layout.fragment_route_timetables,container, false);

        // Binding must come before setupFields, because setupFields attaches listeners to the two
        // swipe layouts that ButterKnife injects.
        ButterKnife.bind(this,rootView);

        setupFields();


        if(savedInstanceState==null){
            Log.d(TAG,"savedInstanceState is null");
        }

        Log.d(TAG,"onCreateView");


        // Covers the case where the tab was made visible before its view existed:
        // setUserVisibleHint then skipped loading because getView() was null. The load runs here
        // only for the pager's first page.
        if(!alreadyLoaded  && isVisible && parent.pager.getCurrentItem() == 0){
            onFragmentMadeVisible();
            alreadyLoaded = true;
        }

        // Starts empty; onLinesLoaded replaces the whole list once LoadLinesTask finishes.
        lines = new ArrayList<Lines>();

        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.swipe_refresh_layout2)
    SwipeRefreshLayout mSwipeRefreshLayout2;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG,"setUserVisibleHint");

        isVisible = isVisibleToUser;

        // Loads only on the first time the tab becomes visible and has a view. Later visibility
        // changes do nothing, and onRefresh handles reloading.
        if (isVisibleToUser &&  getView() != null && (!alreadyLoaded)) {
            onFragmentMadeVisible();
            alreadyLoaded = true;

        }
    }

    private void onFragmentMadeVisible(){
        showcaseDailySchedule();
        fetchData();

    }



    /**
     * Highlights the program selector once; singleUse keys the showcase on TAG plus a suffix, so
     * it is not shown again after it is dismissed.
     */
    private void showcaseDailySchedule(){
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(selectProgramTextView)
                .setDismissText(getResources().getString(R.string.dialog_showcase_ok))
                .setContentText(getResources().getString(R.string.daily_schedule_showcase))
                .setDismissOnTargetTouch(true)
                .setDismissOnTouch(true)
                .setDelay(100)
                .singleUse(TAG + "showcase_dailyschedule")
                .show();

    }


    /**
     * Works only when TimetablesMustIncludeLineSelectionAsChania is set; otherwise it starts no
     * task.
     */
    public void fetchData(){

        if( ApplicationController.TimetablesMustIncludeLineSelectionAsChania){
            // Resolves the line in order: the static field set by newInstance, then the activity's
            // line, then the "showSpecificLine" intent extra. Any exception from the extras lookup
            // leaves line null.
            if(line ==null){
                line = parent.line;
                if(line==null){
                    try{
                        line = (Lines) getActivity().getIntent().getExtras().get("showSpecificLine");
                    }catch (Exception ex){
                    }

                }
            }

            if(line ==null){
                // A null line is only logged to Crashlytics; the lines task still runs with it.
                FirebaseCrashlytics.getInstance().log("FraRouteTimetables:LoadScheduleCatsTask:line is null");
            }

            // First step of the chain: LoadLinesTask ends in onLinesLoaded, which fills the line
            // spinner and starts loading categories.
            new LoadLinesTask().execute(masterline,line);

        }

    }




    public void setupFields(){

        list_toScheds = (ListView)rootView.findViewById(R.id.list_toScheds);
        list_fromScheds = (ListView)rootView.findViewById(R.id.list_fromScheds);
        spinner_cats = (Spinner)rootView.findViewById(R.id.spinner_cats);
        fromSchedContainer = (LinearLayout)rootView.findViewById(R.id.fromSchedContainer);
        toSchedContainer = (LinearLayout)rootView.findViewById(R.id.toSchedContainer);

        // A one-element array gives both anonymous listeners a shared, replaceable reference to
        // the current toast.
        final Toast[] tSchedsToast = new Toast[1];

        list_fromScheds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterScheds.ScheduleInfo schedule = (AdapterScheds.ScheduleInfo) parent.getItemAtPosition(position);


                // Only rows with remarks react to a tap. The previous toast is cancelled so that
                // quick taps show the newest remark at once rather than queueing behind it.
                if(schedule.hasMRemarks()){
                    if(tSchedsToast[0]!= null){
                        tSchedsToast[0].cancel();
                    }

                    // Asterisks are stripped from the remark text before display.
                    tSchedsToast[0] = Toast.makeText(getActivity(),schedule.getRemarks().replace("*", ""), Toast.LENGTH_LONG);
                    tSchedsToast[0].show();
                }


            }
        });

        list_toScheds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterScheds.ScheduleInfo schedule = (AdapterScheds.ScheduleInfo) parent.getItemAtPosition(position);

                if(schedule.hasMRemarks()){
                    if(tSchedsToast[0]!= null){
                        tSchedsToast[0].cancel();
                    }

                    tSchedsToast[0] = Toast.makeText(getActivity(),schedule.getRemarks().replace("*", ""), Toast.LENGTH_LONG);
                    tSchedsToast[0].show();

                }

            }
        });


        // Each category choice, including the first one the spinner reports after its adapter is
        // set, reloads both timetables for the current line.
        spinner_cats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                schedulesCats = (SchedulesCats) parent.getAdapter().getItem(position);

                if(schedulesCats!=null){
                    loadTimetables();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Pulling down only stops the indicator again. Reloading comes through onRefresh from the
        // activity, not from this gesture.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

            }
        });


        mSwipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout2.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout2.setRefreshing(false);
                    }
                });

            }
        });


        linesSpinner = (Spinner)rootView.findViewById(R.id.spinner_lines);

        // Without line selection the spinner is hidden, but its listener is still attached below.
        if( !ApplicationController.TimetablesMustIncludeLineSelectionAsChania){
            linesSpinner.setVisibility(View.GONE);
        }

        linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Updates the shared static line and then reloads categories for it.
                // checkToHideSpinner hides the line spinner when the list holds exactly one line.
                line = linesAdapter.getItem(position);

                loadScheduleCats();

                checkToHideSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        selectProgramTextView = (TextView)rootView.findViewById(R.id.select_program);

    }

    /**
     * Passes the current category and line. LoadSchedulesTask branches on the schedulesCats field
     * read at run time, not on the passed category.
     */
    private void loadTimetables() { new LoadSchedulesTask().execute(schedulesCats,line); }


    SchedulesCats schedulesCats;



    /**
     * Stores the list even when nothing is bound. It binds only while the fragment is visible
     * according to Fragment.isVisible(). An empty list shows the no_timetables toast and leaves
     * the old spinner adapter in place.
     */
    private void bindScheduleCats(  List<SchedulesCats> schedulesCats) {

        this.list_schedcats = schedulesCats;

        if(list_schedcats != null && isVisible()){
            if(spinner_cats != null){

                if(list_schedcats.size() == 0){
                    Toast.makeText(getActivity(),R.string.no_timetables, Toast.LENGTH_SHORT).show();

                    return;
                }


                adapterScheds = new AdapterSpinnerShcedulesCats(getActivity().getApplicationContext(),
                        R.layout.row_scheds, list_schedcats);
                spinner_cats.setAdapter(adapterScheds);


            }
        }
    }


    /**
     * Opens the line spinner automatically once per activity: only while this tab is marked
     * visible, only if the activity has not already done so, and only when more than one line
     * exists. The flag is set before performClick, so later loads skip this.
     */
    private void checkToOpenSpinner() {

        if(isVisible){
            if(!parent.isOpenedSpinner()){
                if( lines.size() > 1){
                    parent.setOpenedSpinner(true);

                    linesSpinner = (Spinner)rootView.findViewById(R.id.spinner_lines);

                    linesSpinner.performClick();
                }
            }

        }

    }

    /**
     * With exactly one line there is nothing to choose, so the label and spinner are hidden. With
     * zero or several lines they stay as they are.
     */
    private void checkToHideSpinner() {
        if( lines.size() == 1){

            textViewShowLine = (TextView)rootView.findViewById(R.id.select_line);
            textViewShowLine.setVisibility(View.GONE);

            linesSpinner = (Spinner)rootView.findViewById(R.id.spinner_lines);
            linesSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 of the result feeds the "from" list and index 1 feeds the "to" list. A missing or
     * null entry becomes an empty list, so a null result shows two empty lists.
     */
    private void bindTimetables(List<List<AdapterScheds.ScheduleInfo>> list ) {

        list_scheds1 = null;
        list_scheds2 = null;

        if(list!=null){
            if( list.size()>=1 ){
                list_scheds1 = list.get(0);
            }
            if( list.size()>=2 ){
                list_scheds2 = list.get(1);
            }
        }

        if(list_scheds1 == null){
            list_scheds1 = new ArrayList<AdapterScheds.ScheduleInfo>();
        }

        if( list_scheds2 == null ){
            list_scheds2 = new ArrayList<AdapterScheds.ScheduleInfo>();
        }


        // A null masterline or a fragment that is not visible hides the container instead of
        // binding. The container is never made visible again in this class.
        if (list_scheds1 != null && masterline!=null && isVisible()) {


            AdapterScheds scheds = new AdapterScheds(getActivity(),
                    R.layout.row_scheds, list_scheds1, masterline,parent.line);
            list_fromScheds.setAdapter(scheds);

            scrollToNextTimeOfDay(list_scheds1, list_fromScheds);
        }else{
            fromSchedContainer.setVisibility(View.GONE);

        }

        if (list_scheds2 != null && masterline!=null && isVisible()) {

            AdapterScheds scheds = new AdapterScheds(getActivity(),
                    R.layout.row_scheds, list_scheds2, masterline,parent.line);
            list_toScheds.setAdapter(scheds);

            scrollToNextTimeOfDay(list_scheds2, list_toScheds);
        }else{
            toSchedContainer.setVisibility(View.GONE);

        }


        // The message is chosen in order. If both lists are empty and there is no network, the
        // internet message is shown. If the task returned null, for example after an HTTP error,
        // the loading error is shown. Otherwise any message is hidden; for instance, offline data
        // from the database hides it.
        if((list_scheds1.size() == 0 && list_scheds2.size() == 0) && (!new MyUtils().isNetworkAvailable(getActivity()))){
            parent.showToastNeedInternetConnection(R.string.no_internet_fragment_home);

        }else if(list==null){
            parent.showToastNeedInternetConnection(R.string.error_in_timetables_loading);

        } else{
            parent.hideToast();

        }

    }
    /**
     * Expects each entry's time as "H:MM" or "HH:MM". Each time is applied to today's date, and
     * the entry with the smallest positive gap to now is marked and scrolled to the top. Example:
     * at 14:10, entries 13:50, 14:30 and 15:00 give gaps of -20, +20 and +50 minutes, so index 1
     * is chosen.
     */
    public void scrollToNextTimeOfDay(List<AdapterScheds.ScheduleInfo> list,ListView listView){

        if(list.size() == 0){
            return;
        }
        Date currentDate = new Date();


        // Built from the current moment, so only hours and minutes change per entry; the seconds
        // and milliseconds of now stay in every comparison.
        Date time = new Date();


        int idx = 0;
        // Start value in milliseconds, about 11.5 days, which is larger than any gap within one
        // day.
        long smallest = 999999999;
        for (int i = 0; i < list.size(); i++) {
            AdapterScheds.ScheduleInfo e = list.get(i);
            time.setHours(Integer.parseInt(e.getTime().split(":")[0]));
            time.setMinutes(Integer.parseInt(e.getTime().split(":")[1]));

            long dif = (  time.getTime() - currentDate.getTime());


            if(dif > 0 && dif < smallest){
                smallest = dif;
                idx = i;
            }
        }

        // Always true, because smallest starts positive. When no departure is left today, idx
        // stays 0 and the first entry is marked and shown.
        if(smallest >=0){
            list.get(idx).setNearestTimeToNow(true);
            listView.setSelectionFromTop(idx,0);
        }

    }


    public void somethingWentWrong() {

        Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT)
                .show();
    }






    @Override
    public void onDestroyView() {

        super.onDestroyView();
        Crouton.cancelAllCroutons();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Initialise menu items

        MenuInflater menuInf =getActivity().getMenuInflater();
        // Inflates the route menu on every prepare and tints it with the project colour; the
        // latest Menu is kept in the public field.
        menuInf.inflate(R.menu.fragmentroute, menu);

        MyUtils.fillColorMenu(menu,getActivity().getResources().getColor(R.color.project_color));

        this.menu=menu;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }



    /**
     * Called by ActivityRouteDetail through IRefreshListener; reloads the timetables for the
     * current category and line.
     */
    @Override
    public void onRefresh() {



        loadTimetables();
    }
    /**
     * Reads the categories of one line from the local database off the main thread, while both
     * refresh indicators show.
     */
    private class LoadScheduleCatsTask extends AsyncTask<Lines, Void, List<SchedulesCats>> {
        DatabaseManager db;

        @Override
        protected void onPreExecute() {


            db = DatabaseManager.getInstance(getActivity().getApplicationContext());

            // Posted so the indicator is set after the layout has processed pending work, which
            // keeps it from being ignored before the first layout.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });

            mSwipeRefreshLayout2.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout2.setRefreshing(true);
                }
            });

        }

        @Override
        protected List<SchedulesCats> doInBackground( Lines... params) {
            Lines line = params[0];
            // A null line is passed on to the database unchanged.
            return db.getSchedulesCats(line);
        }

        @Override
        protected void onPostExecute(List<SchedulesCats> list) {
            // The database handle is closed before the fragment check, so it is released even when
            // the result is discarded.
            if (db != null) {
                db.close();
            }
            // Skips binding after the fragment is detached, which avoids using getActivity() and
            // the views when there is no host.
            if(isAdded()){

                if(mSwipeRefreshLayout!=null){
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if(mSwipeRefreshLayout2!=null){
                    mSwipeRefreshLayout2.setRefreshing(false);
                }

                onScheduleCatsLoaded(list);


            }

        }
    }

    /**
     * Prepends the live daily category with code -1 so it is the spinner's first entry. The list
     * must be non-null and modifiable.
     */
    private void addDailyScheduleCat(List<SchedulesCats> list ) {
        SchedulesCats schedsCat = new SchedulesCats();
        schedsCat.setSdc_code(LIVE_SCHEDULE_CAT_ID);
        schedsCat.setSdc_desc(getString(R.string.schedule_cat_day));

        list.add(0,schedsCat);
    }

    private void onScheduleCatsLoaded(List<SchedulesCats> list) {

        addDailyScheduleCat(list);

        bindScheduleCats(list);

    }

    /**
     * Gson maps the JSON keys "time" and "msg" onto these fields by name.
     */
    static class JsonScheduleEntry {
        String time;
        String msg;
    }

    /**
     * "go" becomes the first direction and "come" the second, matching the from/to order of
     * bindTimetables.
     */
    static class JsonSchedules {
        JsonScheduleEntry[] go;
        JsonScheduleEntry[] come;
    }

    class LoadSchedulesTask extends  AsyncTask<Object, Void, List<List<AdapterScheds.ScheduleInfo>>>{
        DatabaseManager db;

        @Override
        protected void onPreExecute() {
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());

            // Clears the previous results and shows both lists before the new data arrives.
            list_scheds1 = null;
            list_scheds2 = null;
            list_fromScheds.setVisibility(View.VISIBLE);
            list_toScheds.setVisibility(View.VISIBLE);



            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });

            mSwipeRefreshLayout2.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout2.setRefreshing(true);
                }
            });

        }


        @Override
        protected List<List<AdapterScheds.ScheduleInfo>> doInBackground(Object... params) {
            SchedulesCats cats = (SchedulesCats) params[0];
            Lines line = (Lines)params[1];


            // A null result makes bindTimetables show empty lists and the loading error, unless
            // both are empty while offline.
            if(FraRouteTimetables.this.schedulesCats == null) return null;

            if(FraRouteTimetables.this.schedulesCats.getSdc_code() != LIVE_SCHEDULE_CAT_ID){
                return loadFromDB(cats,line);
            }else{
                return loadFromWeb();
            }

        }


        /**
         * Every web entry is created with false as its third argument, whatever the message holds.
         */
        List<AdapterScheds.ScheduleInfo> jsonToSchedules(JsonScheduleEntry[] entries) {
            List<AdapterScheds.ScheduleInfo> result = new ArrayList<>();
            for(JsonScheduleEntry entry : entries) {
                result.add( new AdapterScheds.ScheduleInfo( entry.time, entry.msg, false));
            }
            return result;
        }

        /**
         * Uses the outer static line, not the line parameter of doInBackground, to build the
         * request. A null line throws inside getLINE_ID(), outside the try.
         */
        private List<List<AdapterScheds.ScheduleInfo>> loadFromWeb() {


            String urlPath = Api.WebServer + "?act=getDailyScheduleMobile&line_code=" + line.getLINE_ID();

            List<List<AdapterScheds.ScheduleInfo>> result = new ArrayList<List<AdapterScheds.ScheduleInfo>>();

            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlPath).openConnection();
                urlConnection.setRequestMethod("GET");
                // Waits up to 120000 ms (two minutes) for the connection; no read timeout is set
                // here.
                urlConnection.setConnectTimeout(120000);

                int statusCode = urlConnection.getResponseCode();

                // Only 200 and 201 are read; any other status returns null so the loading error is
                // shown.
                if(statusCode ==  200 || statusCode == 201 ) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    // Lines are joined without separators, which is harmless for JSON but drops
                    // line breaks inside string values.
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                    br.close();

                    Gson gson = new Gson();
                    JsonSchedules schedules = gson.fromJson(response.toString(),JsonSchedules.class);
                    // An empty body makes Gson return null, which leaves result as an empty list
                    // rather than null. A missing "go" or "come" array makes jsonToSchedules
                    // throw, and the last catch turns that into null.
                    if(schedules!=null) {
                        List<AdapterScheds.ScheduleInfo> list1 = jsonToSchedules(schedules.go);
                        List<AdapterScheds.ScheduleInfo> list2 = jsonToSchedules(schedules.come);

                        list1 = removeDuplicates(list1);
                        list2 = removeDuplicates(list2);

                        result.add(list1);
                        result.add(list2);
                    }

                } else {
                    return null;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }

            return result;


        }

        /**
         * Keeps the first entry for each unique key and preserves order: keys A, B, A give A, B.
         */
        private List<AdapterScheds.ScheduleInfo> removeDuplicates(List<AdapterScheds.ScheduleInfo> list) {
            Set<Object> existingKeys = new HashSet<Object>();
            List<AdapterScheds.ScheduleInfo> result = new ArrayList<AdapterScheds.ScheduleInfo>();
            for(AdapterScheds.ScheduleInfo info : list) {
                if(!existingKeys.contains(info.getUniqueKey())) {
                    existingKeys.add(info.getUniqueKey());
                    result.add(info);
                }
            }
            return result;
        }

        /**
         * Runs the same query twice, with direction 1 and then 2, so index 0 is going and index 1
         * is returning.
         */
        protected List<List<AdapterScheds.ScheduleInfo>> loadFromDB(SchedulesCats cats,Lines line) {
            List<List<AdapterScheds.ScheduleInfo>> list = new ArrayList<List<AdapterScheds.ScheduleInfo>>();

            List<Schedules> listSchedules1 = db.getSchedulesIcludeLine(cats.getSdc_code(), SCHEDULE_TYPE_GOING, line);
            List<Schedules> listSchedules2 = db.getSchedulesIcludeLine(cats.getSdc_code(), SCHEDULE_TYPE_RETURNING,line);

            list.add(AdapterScheds.ScheduleInfo.fromScheduleList(listSchedules1));
            list.add(AdapterScheds.ScheduleInfo.fromScheduleList(listSchedules2));

            return list;
        }

        @Override
        protected void onPostExecute(List<List<AdapterScheds.ScheduleInfo>> list) {
            if(db!=null){
                db.close();
            }

            // Binds first and then stops both indicators, and only while the fragment is still
            // attached.
            if(isAdded()){
                bindTimetables(list);
                if(mSwipeRefreshLayout!=null){
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if(mSwipeRefreshLayout2!=null){
                    mSwipeRefreshLayout2.setRefreshing(false);
                }
            }

        }
    }

    private class LoadLinesTask extends AsyncTask<Object, Void, List<Lines>> {
        DatabaseManager db;

        @Override
        protected void onPreExecute() {
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

        @Override
        protected List<Lines> doInBackground(Object... params) {

            MasterLine masterLine = (MasterLine) params[0];
            Lines selectedLine = (Lines) params[1];

            List<Lines> lines;

            // With line selection enabled, the query receives both the passed master line and the
            // chosen line. Otherwise it uses only the static master line.
            if( ApplicationController.TimetablesMustIncludeLineSelectionAsChania){
                lines = db.getLines(masterLine,selectedLine);
            }else{
                 lines = db.getLines(FraRouteTimetables.masterline);
            }
            return lines;
        }
        @Override
        protected void onPostExecute(List<Lines> result) {
            super.onPostExecute(result);
            // Results that arrive after detach are dropped, so no spinner or category load
            // follows.
            if(isAdded()){
                 onLinesLoaded(result);
            }
        }

    }
    void loadScheduleCats(){
        new LoadScheduleCatsTask().execute(line);
    }

    /**
     * Stops the activity's progress bar and puts a "select line" placeholder with id -1 at the
     * head of lines. Called before loadLinesSpinner, it makes checkToOpenSpinner count the
     * placeholder as a line.
     */
    public void initLines() {
        parent.progressBar.progressiveStop();

        Lines lineZeroPosition = new Lines(LIVE_SCHEDULE_CAT_ID, getResources().getString(R.string.select_line));
        lines.add(0,lineZeroPosition);

    }

    /**
     * The adapter wraps the current lines list. The open and hide checks both read its size, so
     * the list must be set before this call.
     */
    private void loadLinesSpinner() {
        linesAdapter = new AdapterSpinnerLines(parent,R.layout.row_scheds,lines);
        linesSpinner.setAdapter(linesAdapter);

        checkToOpenSpinner();
        checkToHideSpinner();

    }

    /**
     * Replaces the list created in onCreateView, then fills the line spinner and loads categories
     * for the current static line.
     */
    private void onLinesLoaded(List<Lines> lines) {
        this.lines = lines;
        loadLinesSpinner();
        loadScheduleCats();
    }



}
