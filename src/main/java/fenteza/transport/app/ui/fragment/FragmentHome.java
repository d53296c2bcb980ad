/*
 * Builds the home screen: a menu of service entries read from resource arrays, an announcement
 * banner fetched through Api, and lists of favorite stops and lines read from the database.
 * onCreate retains the instance and stores the host ActivityHome in parent, which is used for
 * navigation, the progress bar and the subtitle. onCreateView inflates the layout and calls setup
 * to wire the menu and the banner. AsyncDbFavorites fills the stops and lines fields off the main
 * thread, and its onPostExecute calls loadDataToList to build the adapters and start
 * mArrivalTimesChecker, a 30-second repeating runnable on mHandler that onPause cancels.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.net.Uri;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.tfa.R;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.google.android.gms.analytics.HitBuilders;
import com.paging.listview.PagingListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterLines;
import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Announcement;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentHome extends Fragment{
    /**
     * Key for the section number in the arguments bundle; onAttach reads it back and passes it to
     * parent.onSectionAttached.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private Button favorites_button;
    public ActivityHome parent;
    private List<Stops> stops;
    private List<Lines> lines;
    private AdapterListViewStops AdapterListViewFavoriteStops;
    AdapterLines adapterLines;
    private ListView ListViewMenu;
    private TypedArray ListIcons;
    private String[] ListNames;
    private String[] ListDescs;
    private PagingListView ListViewFavoriteStops, ListViewFavoriteLines;
    private View rootView;
    public Menu menu;
    /**
     * A weak reference, so holding the task here does not keep it alive.
     */
    private WeakReference<AsyncDbFavorites> asyncDbFavorites;
    private String TAG = this.getClass().getSimpleName();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * runnables posted here run on that thread.
     */
    private Handler mHandler = new Handler();
    private int requestCount = 0;

    /**
     * The section number goes in the arguments because the framework keeps a fragment's arguments
     * when it recreates the fragment.
     */
    public static FragmentHome newInstance(int sectionNumber) {
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so it must
     * stay.
     */
    public FragmentHome(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tell the framework to try to keep this fragment around
        // during a configuration change.
        setRetainInstance(true);
        // Throws ClassCastException if the host is not an ActivityHome. With a retained instance
        // onCreate runs only once, so onAttach refreshes parent for later hosts.
        parent = (ActivityHome) getActivity();
        // Report the screen view.
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~Home");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home,container,false);
        setup();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void startAsyncTask(){
    	AsyncDbFavorites task = new AsyncDbFavorites(this);
		asyncDbFavorites = new WeakReference<AsyncDbFavorites>(task);
    	task.execute();
    }

    /*** SET FRAGMENT LAYOUT COMPONENTS**/
    public void setup(){

		parent.progressBar.progressiveStart();
		parent.progressBar.progressiveStop();

		// The banner starts hidden and is shown only once the announcement callback decides to.
		setupMainAnnouncement();
    	Resources res = getActivity().getResources();
    	ListViewMenu = ((ListView) rootView.findViewById(R.id.PageList));
    	// Icons, names and descriptions are parallel arrays read by the same position in
    	// FraServicesInfoAdapter. They must have the same order, and the icon and description
    	// arrays must be at least as long as the names, which set the row count.
    	ListIcons = res.obtainTypedArray(R.array.service_info_img);
        ListNames = res.getStringArray(R.array.service_info);
        ListDescs = res.getStringArray(R.array.service_info_desc);

        // favorites
        RelativeLayout favorites_view = (RelativeLayout) rootView.findViewById(R.id.favorites_view);
        favorites_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // change fragment
                parent.changeFragment(6);
            }
        });

        ListViewMenu.setAdapter(new FraServicesInfoAdapter(getActivity().getApplicationContext(), R.layout.rowlist_home_menu_item, ListNames, ListIcons, ListDescs));

        ListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView <?> a, View v, int i, long id) {
				/**Cancel previews toast**/
				SuperCardToast.cancelAllSuperCardToasts();

                parent.getmTracker().send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction("HomeScreen").build());

                // Stores the dashboard-selection flag in LocalPrefs before any fragment switch.
                LocalPrefs.setService_selected_from_dashboard(true, getActivity());

                // Rows 0 to 4 map to fragments 1 to 5, and row 5 maps to 26. For example, tapping
                // the sixth row (i = 5) calls changeFragment(26). A row past 5 only sends the
                // tracking event and sets the flag.
                if(i==0){
                    parent.changeFragment(1);
                }else if(i==1){
                    parent.changeFragment(2);
                }else if(i==2){
                    parent.changeFragment(3);
                }else if(i==3){
                    parent.changeFragment(4);
                }else if(i==4){
                    parent.changeFragment(5);
                }else if(i==5){
                    parent.changeFragment(26);
                }
			}
	    });
    }


    private void setupMainAnnouncement() {

    	// A detached fragment has no activity for findViewById's resources or Api's context, so it
    	// does nothing.
    	if (getActivity()==null) return;

		final Button notificationCloseBtn = (Button) rootView.findViewById(R.id.notification_close_button);
    	final ViewGroup parentContainer = (ViewGroup) rootView.findViewById(R.id.home_notification_container);
    	final TextView notificationMoreLink = (TextView) rootView.findViewById(R.id.notification_more);
    	final TextView  notificationText = (TextView) rootView.findViewById(R.id.notification_text);

		parentContainer.setVisibility(View.GONE);
		Api.mainAnnouncement(getActivity(), new AnnouncementListener() {


			@Override
			public void onAnnouncement(final Announcement announcement) {

				// The banner needs all three: a non-null response, an announcement in it, and the
				// LocalPrefs check, which is the check that the close button's
				// setMainAnnouncementHidden call writes for.
				if(announcement!= null && announcement.hasAnnouncement() && LocalPrefs.shouldShowMainAnnouncement(getActivity())){

					parentContainer.setVisibility(View.VISIBLE);
					notificationText.setText(announcement.getMessage());

					notificationMoreLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// announcement is final and captured here, so the link opens the URL
							// from this response.
							openMainAnnouncementUrl(announcement.getUrl());
						}
					});

					notificationCloseBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							parentContainer.setVisibility(View.GONE);
							// The dismissal is saved to LocalPrefs as well as hiding the view.
							LocalPrefs.setMainAnnouncementHidden(getActivity());
						}
					});

				}else{
					parentContainer.setVisibility(View.GONE);
				}

			}
		});


	}

    private void openMainAnnouncementUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Without this check, startActivity throws ActivityNotFoundException when no app handles
		// the URI. Here the tap just does nothing.
		if (browserIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(browserIntent);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // onAttach runs before onCreate, so parent is null on the first attach and this is
        // skipped. It fires only when a retained instance attaches again, to its new activity.
        if(parent!=null){
            parent = (ActivityHome) activity;
            // getArguments() is non-null only for instances made through newInstance.
            parent.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Tints the inflated items with the project color and keeps the menu in the public field.
        getActivity().getMenuInflater().inflate(R.menu.fragmenthome, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void loadDataToList()
	{

        if (getActivity()==null) return;

        // Both adapters wrap the stops and lines lists, which must be non-null. doInBackground
        // sets them only when a DatabaseManager was obtained.
        AdapterListViewFavoriteStops = new AdapterListViewStops( getActivity().getApplicationContext(), R.layout.rowlist_favorite_stop, stops, null, null );
        adapterLines = new AdapterLines( getActivity().getApplicationContext(), R.layout.rowlist_select_masterline, lines );

        // When both lists are empty, progress stops and the subtitle shows the not-found text. The
        // lists below still get their empty adapters.
        if(stops.size()==0 && lines.size() ==0){

            parent.progressBar.progressiveStop();
            parent.setSubTitle(getResources().getString(R.string.favorites_not_found));
        }

        ListViewFavoriteStops.setAdapter(AdapterListViewFavoriteStops);

        ListViewFavoriteStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int i, long id){
                Log.d( TAG, "onItemClick" );

                Stops stop = (Stops) ( a.getItemAtPosition( i ) );
                // The routes and lines are emptied so the Stop goes into the "Stop" extra without
                // those collections.
                stop.setArrivingRoutes(new ArrayList<>());
                stop.setLines(new ArrayList<Lines>());
                startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", stop));
            }
        });


        ListViewFavoriteLines.setAdapter( adapterLines );


        ListViewFavoriteLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int i, long id){
                final Lines ml = (Lines)(a.getAdapter().getItem(i));
                Handler handler=new Handler();
                // Posted one millisecond later to a new main-thread Handler. The runnable looks up
                // the master line by LINE_ID and sends it with the tapped line and the
                // "showTimetables" action to ActivityRouteDetail.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The database lookup runs on the thread that runs this runnable.
                        DatabaseManager db = DatabaseManager.getInstance(parent.getApplicationContext());
                        Intent i=new Intent(parent, ActivityRouteDetail.class);
                        i.putExtra("showTimetables", db.getMasterLine(ml.getLINE_ID()));
                        i.putExtra("showSpecificLine", ml);
                        i.putExtra("actionToTake", "showTimetables");
                        parent.startActivity(i);
                    }
                }, 1);
            }
        });

		// Both lists are loaded in one pass, so the paging views are told that no further pages
		// exist.
		ListViewFavoriteLines.setHasMoreItems(false);
		ListViewFavoriteStops.setHasMoreItems(false);

        // start timer
        if (MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())){

            if(mHandler!=null) {
                mHandler.removeCallbacks(mArrivalTimesChecker);
            }
            //start timer
            mArrivalTimesChecker.run();
        }

	}

	public void onMyBackPressed(){
    	/**Cancel previews toast**/
    	SuperCardToast.cancelAllSuperCardToasts();

		getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop timer
        mHandler.removeCallbacks(mArrivalTimesChecker);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // start timer
        if(mArrivalTimesChecker != null && stops != null){
            mArrivalTimesChecker.run();
        }

        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();
        super.onResume();
    }

    public void getDatabasseReady(){
    }


    // periodic timer over the favorite stops
   Runnable mArrivalTimesChecker = new Runnable() {
        public void run() {

            for (Stops stop: stops){
            }

            // check again in 30 sec
            mHandler.postDelayed(mArrivalTimesChecker, 30 * 1000);
        }
    };


    /**
     * As an inner class, it reads and writes the fragment's fields (stops, lines, parent, TAG)
     * directly.
     */
    private class AsyncDbFavorites extends AsyncTask<Object, String, String>{

        private WeakReference<FragmentHome> fragmentWeakRef;
        private DatabaseManager db;

        /**
         * onPostExecute and onCancelled check this reference before touching the UI.
         */
        private AsyncDbFavorites(FragmentHome activityHome){
            this.fragmentWeakRef = new WeakReference<FragmentHome>( activityHome );
        }

        @Override
        protected void onPreExecute(){

            if (getActivity()!=null) {
                // DatabaseManager.getInstance is called only while attached. If db stays null,
                // doInBackground leaves stops and lines as they were.
                db = DatabaseManager.getInstance(parent);
            }

            parent.progressBar.progressiveStart();
        }

        @Override
        protected String doInBackground(Object... params) {

            if (isCancelled()){ cancel(true); }

            Log.d(TAG, "doInBackground");

            if(db != null) {
                // The fields are written on the background thread and read by loadDataToList in
                // onPostExecute, which runs on the main thread after doInBackground returns.
                stops = db.getFavoritesStops();
                lines = db.getFavoritesLines();
            }

            return "Executed";
        }


        @Override
        protected void onProgressUpdate(String... progress){
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result){
            if(fragmentWeakRef.get() != null){
                parent.progressBar.progressiveStop();
                loadDataToList();
            }
        }

        @Override
        protected void onCancelled( String result ){
            // The database is closed on the cancel path only.
            if (db!=null) {
                db.close();
            }

            if(fragmentWeakRef.get() != null){
                parent.progressBar.progressiveStop();
            }
        }

    }


    /**
     * Adapts the parallel name, icon and description arrays to home menu rows. It overrides count
     * and item lookup to read the arrays directly.
     */
    private class  FraServicesInfoAdapter extends ArrayAdapter<String> {
    	String[] mStrings;
    	TypedArray mIcons;
    	String[] mStringsDescription;
    	LayoutInflater mInflater;
    	int mViewResourceId;

        public  FraServicesInfoAdapter(Context context, int textViewResourceId,
                String[] strings, TypedArray icons, String[] stringsDescription) {
            super(context, textViewResourceId, strings);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mStrings = strings;
            mIcons = icons;
            mStringsDescription = stringsDescription;
            mViewResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            // The row count comes from the names array alone.
            return mStrings.length;
        }

        @Override
        public String getItem(int position) {
            return mStrings[position];
        }

        @Override
        public long getItemId(int position) {
        	// The row id is its position.
        	return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup viewGroup ) {

            // A new row is inflated on every call and convertView is not reused. The null root
            // means the row layout's own parameters are not applied against the list.
            View row = mInflater.inflate(mViewResourceId, null);

            ImageView image = (ImageView) row.findViewById(R.id.item_img);
            image.setImageDrawable(mIcons.getDrawable(position));
            // SRC_ATOP paints the project color only over the icon's opaque pixels, so the icon
            // keeps its shape.
            image.setColorFilter(getResources().getColor(R.color.project_color), PorterDuff.Mode.SRC_ATOP);

            TextView text = (TextView) row.findViewById(R.id.item_name);
            text.setText( mStrings[position] );

            TextView textDescription = (TextView) row.findViewById(R.id.item_name_desc);
            textDescription.setText( mStringsDescription[position] );

            return row;
        }
    }

    private void startNewAsyncTask(){

    }
}
