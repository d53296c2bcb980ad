/*
 * Hosts the app's main screen: a navigation drawer that swaps content fragments into one container
 * or opens other activities, plus a search box in a custom action bar. Choosing a drawer item maps
 * the raw position to a screen, replaces the fragment or starts an activity, records the raw
 * position in selectedFragment and then refreshes the action bar title from the drawer's menu
 * labels. Search runs in two background tasks: one loads all searchable entries and recent
 * searches into shared lists, and the other saves a chosen entry and then routes to stop search or
 * line details. The autocomplete adapter filters those shared lists, adds geocoded addresses
 * inside a bounding box read from resources, and highlights the typed text. Startup also shows a
 * per-version changelog, follows deep links, starts data updates and checks that timetable data
 * exists.
 */
package fenteza.transport.app.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.att.android.tfa.R;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.events.EsavlUpdateEvents;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.services.EsavlUpdater;
import fenteza.transport.app.services.RegistrationIntentService;
import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FragmentAbout;
import fenteza.transport.app.ui.fragment.FragmentFavoritesStops;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentNearBy;
import fenteza.transport.app.ui.fragment.FragmentNewsList;
import fenteza.transport.app.ui.fragment.FragmentRouteLocMap;
import fenteza.transport.app.ui.fragment.FragmentRoutingInput;
import fenteza.transport.app.ui.fragment.FragmentSearchStops;
import fenteza.transport.app.ui.fragment.FragmentSelectLine;
import fenteza.transport.app.ui.fragment.FragmentSelectMasterLine;
import fenteza.transport.app.ui.fragment.NavigationDrawerFragment;
import fenteza.transport.app.ui.views.ClearableAutoCompleteTextView;

import utils.GoogleAnalyticsHelper;
import utils.GooglePlayUtils;
import utils.MyUtils;

/**
 * Receives drawer selections through NavigationDrawerCallbacks and owns the fragment instances,
 * the search state and the map bounds that the inner adapter reads.
 */
public class ActivityHome extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Key in the activity's private preferences; it is set to true the first time the drawer is
     * opened.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Static so that MyAlertDialogFragment can build the same "changeLog" preference key that
     * showChangeLogDialog reads; it is filled in showChangeLogDialog before the dialog can be
     * shown.
     */
    static String version;
    public String[] left_menu;
    public DrawerLayout drawerLayout;
    public ClearableAutoCompleteTextView searchBox;
    public SmoothProgressBar progressBar;
    /**
     * Held weakly, so it does not keep a finished search-loading task alive.
     */
    public WeakReference<ActivityHome.AsyncDbSearchResults> asyncDbSearchResults;
    public Menu menu;
    /**
     * Geocoding bounding box, read from dimension resources in onCreate; the filter passes it to
     * the geocoder and then rechecks each result against it.
     */
    public double boundLeftDownLng;
    public double boundLeftDownLat;
    public double boundRightUpLat;
    public double boundRightUpLng;
    public MaterialMenuIcon materialMenu;
    public MyUtils myUtils;
    public SearchResults searchResult;
    public ArrayList<SearchResults> recentSearchResults;
    public ApplicationController myApp;
    /**
     * Cleared on the first drawer selection.
     */
    boolean firstLoad = true;
    long currentDayAsLong;
    /**
     * Screen ids compared with the position after the reminder shift in
     * onNavigationDrawerItemSelected, not with the raw drawer position.
     */
    int FRAGMENT_HONE = 0;
    int FRAGMENT_NEARBY = 1;
    int FRAGMENT_SELECTMASTERLINE_BUS_LOCATION = 2;
    int FRAGMENT_SELECTMASTERLINE_BUS_ROUTE_STOPS = 3;
    /**
     * Counts calls to checkIfTimetablesExist; forced timetable updates happen only while it is
     * below 3.
     */
    int numberOfTimesCheckedOnlySchedules = 0;
    /**
     * True while the search box replaces the title; onBackPressed checks it to close search before
     * leaving a screen.
     */
    boolean isSearching = false;
    private String TAG = getClass().getSimpleName();
    private FragmentHome fragment_home;
    private FragmentNearBy fragment_nearby;
    private FragmentRoutingInput fragment_routing_input;
    private FragmentNewsList fragment_newslist;
    private FragmentSearchStops fragment_search_stops;
    private FragmentRouteLocMap fragment_routelocmap;
    private FragmentAbout fragment_about;
    private FragmentFavoritesStops fragment_favorites;
    private FragmentSelectLine fragmentLine1;
    private FragmentSelectLine fragmentLine2;
    private FragmentSelectLine fragmentLine3;
    private FragmentSelectMasterLine fragmentSelectMasterLine1;
    private FragmentSelectMasterLine fragmentSelectMasterLine2;
    private FragmentSelectMasterLine fragmentSelectMasterLine3;
    /**
     * Becomes true on the first opening of search, so the search data is loaded only once and
     * later openings only show the dropdown.
     */
    boolean first_time_start_search;
    /**
     * Raw drawer position of the current screen, -1 before any selection; toggleMenu,
     * restoreActionBar and onBackPressed compare against it.
     */
    private int selectedFragment = -1;
    private TextView actionBarTitle;
    private TextView actionBarSubTitle;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    private boolean mUserLearnedDrawer;
    private boolean isDrawerOpened;
    private ArrayList<SearchResults> searchResults;
    public TypedValue outValue = new TypedValue();

    private boolean checkIfNeedToFetchUpdateInitial = true;

    public ArrayList<SearchResults> getSearchResults() {
        return searchResults;
    }


    public NavigationDrawerFragment getmNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }

    /**
     * Drawer positions from 0 to 9 and the special positions 25 (stop search) and 26 (news) map to
     * screens. Items 0, 1, 4, 25 and 26 build a new fragment on each selection, items 2, 3 and 5
     * reuse a cached line-picker fragment, and items 6 to 9 start activities. Every non-home
     * fragment is added to the back stack under the raw position as its name.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        toggleSearch(true);

        ApplicationController app = (ApplicationController) getApplication();
        // Example with reminders disabled: raw position 7 becomes 8 and opens settings, raw 8
        // becomes 9 and opens GeneralActivity, while 25 and 26 are left as they are.
        int positionWithoutReminderIfNotEnabled = position;
        if (!ApplicationController.isReminderEnabled && position >= 7 && position != 26 && position != 25) {
            // without reminders, the items from position 7 on are shifted by one
            positionWithoutReminderIfNotEnabled = position + 1;
        }
        // An analytics event is sent only for non-home picks that did not come from the dashboard;
        // the dashboard flag is then cleared, so it applies to one selection only.
        if (positionWithoutReminderIfNotEnabled != FRAGMENT_HONE && !(LocalPrefs.isService_selected_from_dashboard(getApplicationContext()))) {
            app.getAppTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Navigation")
                    .setAction("Drawer")
                    .build());
        }
        LocalPrefs.setService_selected_from_dashboard(false, getApplicationContext());
        firstLoad = false;
        // Home replaces the container without a back-stack entry, unlike the other fragment
        // screens.
        if (positionWithoutReminderIfNotEnabled == FRAGMENT_HONE) {
            fragment_home = FragmentHome.newInstance((position + 1));
            fragment_home.setHasOptionsMenu(true);
            fragmentManager.beginTransaction().replace(R.id.container, fragment_home).commit();
        } else if (positionWithoutReminderIfNotEnabled == FRAGMENT_NEARBY) {
            fragment_nearby = FragmentNearBy.newInstance((positionWithoutReminderIfNotEnabled + 1));
            fragment_nearby.setHasOptionsMenu(true);
            fragmentManager.beginTransaction().replace(R.id.container, fragment_nearby).addToBackStack(String.valueOf(position)).commit();
        } else if (positionWithoutReminderIfNotEnabled == FRAGMENT_SELECTMASTERLINE_BUS_LOCATION) {
            // The flag chooses between a plain line list and a master-line list; both are created
            // once and reused on later selections.
            if (ApplicationController.MasterLinesNotUsedForUI) {
                if (fragmentLine1 == null) {
                    fragmentLine1 = FragmentSelectLine.newInstance((positionWithoutReminderIfNotEnabled + 1), "showBusLocations");
                    fragmentLine1.setHasOptionsMenu(true);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragmentLine1).addToBackStack(String.valueOf(position)).commit();
            } else {
                if (fragmentSelectMasterLine1 == null) {
                    fragmentSelectMasterLine1 = FragmentSelectMasterLine.newInstance((positionWithoutReminderIfNotEnabled + 1), "showBusLocations");
                    fragmentSelectMasterLine1.setHasOptionsMenu(true);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragmentSelectMasterLine1).addToBackStack(String.valueOf(position)).commit();
            }

        } else if (positionWithoutReminderIfNotEnabled == FRAGMENT_SELECTMASTERLINE_BUS_ROUTE_STOPS) {
            if (ApplicationController.MasterLinesNotUsedForUI) {
                if (fragmentLine2 == null) {
                    fragmentLine2 = FragmentSelectLine.newInstance((positionWithoutReminderIfNotEnabled + 1), "showRouteStops");
                    fragmentLine2.setHasOptionsMenu(true);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragmentLine2).addToBackStack(String.valueOf(position)).commit();
            } else {
                if (fragmentSelectMasterLine2 == null) {
                    fragmentSelectMasterLine2 = FragmentSelectMasterLine.newInstance((positionWithoutReminderIfNotEnabled + 1), "showRouteStops");
                    fragmentSelectMasterLine2.setHasOptionsMenu(true);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragmentSelectMasterLine2).addToBackStack(String.valueOf(position)).commit();
            }
        } else if (positionWithoutReminderIfNotEnabled == 5) {
            if (ApplicationController.MasterLinesNotUsedForUI) {
                if (fragmentLine3 == null) {
                    fragmentLine3 = FragmentSelectLine.newInstance((positionWithoutReminderIfNotEnabled + 1), "showTimetables");
                    fragmentLine3.setHasOptionsMenu(true);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragmentLine3).addToBackStack(String.valueOf(position)).commit();
            } else {
                if (fragmentSelectMasterLine3 == null) {
                    fragmentSelectMasterLine3 = FragmentSelectMasterLine.newInstance((positionWithoutReminderIfNotEnabled + 1), "showTimetables");
                    fragmentSelectMasterLine3.setHasOptionsMenu(true);
                }
                fragmentManager.beginTransaction().replace(R.id.container, fragmentSelectMasterLine3).addToBackStack(String.valueOf(position)).commit();
            }
        } else if (positionWithoutReminderIfNotEnabled == 25) {
            // searchResult is read here, before it is set to null at the end of this method, so
            // the stop-search screen receives the entry chosen in the search box.
            fragment_search_stops = FragmentSearchStops.newInstance((positionWithoutReminderIfNotEnabled + 1), searchResult);
            fragment_search_stops.setHasOptionsMenu(true);
            fragmentManager.beginTransaction().replace(R.id.container, fragment_search_stops).addToBackStack(String.valueOf(position)).commit();
        } else if (positionWithoutReminderIfNotEnabled == 6) {
            Intent fintent = new Intent(this, FavoritesActivity.class);
            startActivity(fintent);
        } else if (positionWithoutReminderIfNotEnabled == 7) {
            // Reminders need the network; when it is missing a long, swipeable card toast is
            // shown, the drawer returns to home and the title update below is skipped.
            if (!MyUtils.getInstance(this).isNetworkAvailable(this)) {
                final SuperCardToast superCardToast = new SuperCardToast(this, SuperToast.Type.BUTTON);
                superCardToast.setDuration(10 * 60 * 1000);
                superCardToast.setSwipeToDismiss(true);
                superCardToast.setText(getResources().getString(R.string.no_internet));
                superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "");
                superCardToast.show();

                changeFragment(0);
                return;
            }
            Intent fintent = new Intent(this, ActivityReminders.class);
            startActivity(fintent);
        } else if (positionWithoutReminderIfNotEnabled == 8) {
            Intent fintent = new Intent(this, SettingsActivity.class);
            startActivity(fintent);

        } else if (positionWithoutReminderIfNotEnabled == 9) {
            Intent fintent = new Intent(this, GeneralActivity.class);
            startActivity(fintent);

        } else if (positionWithoutReminderIfNotEnabled == 26) {
            fragment_newslist = FragmentNewsList.newInstance((position + 1));
            fragment_newslist.setHasOptionsMenu(true);
            fragmentManager.beginTransaction().replace(R.id.container, fragment_newslist).addToBackStack(String.valueOf(position)).commit();

        } else if (positionWithoutReminderIfNotEnabled == 4) {
            fragment_routing_input = FragmentRoutingInput.newInstance((position + 1));
            fragment_routing_input.setHasOptionsMenu(true);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment_routing_input);
            fragmentTransaction.addToBackStack(String.valueOf(position));
            fragmentTransaction.commit();

        } else {
            Toast.makeText(this, R.string.not_implemented_yet, Toast.LENGTH_SHORT).show();
        }


        // Titles for positions below 20 come from the drawer label array; higher positions use a
        // string resource looked up by name, e.g. position 25 reads "left_menu25".
        if(left_menu != null){
            if (position < 20) {
                mTitle = left_menu[position];
            } else {
                mTitle = getResources().getString(getResources().getIdentifier("left_menu" + String.valueOf(position), "string", getPackageName()));
            }
        }

        // Clears the pending search entry so that a later stop-search selection starts without
        // one.
        searchResult = null;
        selectedFragment = position;
        restoreActionBar();
    }

    /**
     * Selects the drawer item at the given position and sets the title through onSectionAttached,
     * which takes a 1-based number.
     */
    public void changeFragment(int position) {
        getmNavigationDrawerFragment().selectItem(position);
        onSectionAttached(position + 1);
    }

    /**
     * Sets mTitle from a 1-based section number: below 20 it indexes the drawer labels at number -
     * 1, loading them from the drawer fragment if needed; otherwise it reads the "left_menu"
     * resource for number - 1, e.g. 26 gives "left_menu25". Errors, such as an out-of-range
     * number, are reported to Crashlytics and leave the title unchanged.
     */
    public void onSectionAttached(int number) {
        try {
            if (mNavigationDrawerFragment == null)
                mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
            if (number < 20)
                if (left_menu == null) {
                    left_menu = mNavigationDrawerFragment.left_menu;
                    if(left_menu ==null){
                        mNavigationDrawerFragment.assignLeftMenu();
                        left_menu = mNavigationDrawerFragment.left_menu;
                    }
                    mTitle = left_menu[number - 1];
                } else
                    mTitle = left_menu[number - 1];
            else
                mTitle = getResources().getString(getResources().getIdentifier("left_menu" + String.valueOf(number - 1), "string", getPackageName()));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows mTitle with an empty subtitle, except on home (selectedFragment 0), where the app name
     * and the home string are shown. Starting and at once stopping the progress bar sends it
     * through its progressive stop.
     */
    public void restoreActionBar() {
        if (actionBarTitle != null)
            actionBarTitle.setText(mTitle);
        if (actionBarSubTitle != null)
            actionBarSubTitle.setText(null);
        if (progressBar != null) {
            progressBar.progressiveStart();
            progressBar.progressiveStop();
        }
        if (selectedFragment == 0) {
            if (actionBarTitle != null)
                actionBarTitle.setText(R.string.app_name);
            if (actionBarSubTitle != null)
                actionBarSubTitle.setText(R.string.home);
        }
    }

    /**
     * Setup order matters: the drawer fragment and layout must exist before the drawer listener is
     * attached, and setupActionSearch must run before any changeFragment call, since the title and
     * search views it creates are used there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The divisor below gives whole days since the epoch, e.g. 172800000 ms gives day 2.
        materialMenu = new MaterialMenuIcon(this, getResources().getColor(R.color.project_color), MaterialMenuDrawable.Stroke.THIN);
        // milliseconds in a day
        currentDayAsLong = System.currentTimeMillis() / 86400000L;
        myApp = ApplicationController.getInstance(getApplicationContext());
        // One TypedValue is reused for all four reads; each float is copied into its field before
        // the next read overwrites it.
        getResources().getValue(R.dimen.boundLeftDownLng, outValue, true);
        boundLeftDownLng = outValue.getFloat();
        getResources().getValue(R.dimen.boundLeftDownLat, outValue, true);
        boundLeftDownLat = outValue.getFloat();

        getResources().getValue(R.dimen.boundRightUpLat, outValue, true);
        boundRightUpLat = outValue.getFloat();

        getResources().getValue(R.dimen.boundRightUpLng, outValue, true);
        boundRightUpLng = outValue.getFloat();
        // Set up the drawer.

        mUserLearnedDrawer = getPreferences(MODE_PRIVATE).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // The drawer fragment is declared in the layout, so it can be found right after
        // setContentView.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        left_menu = mNavigationDrawerFragment.left_menu;
        myUtils = new MyUtils();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        drawerLayout.closeDrawers();
        // Keeps the menu icon in step with the drawer, records the first opening, and rebuilds the
        // options menu on every open and close.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The opened flag keeps its old value during a slide. Opening from closed moves
                // the offset from 0 to 1, and closing from open maps it to 2 - slideOffset, so it
                // moves from 1 to 2 instead of back to 0.
                materialMenu.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, isDrawerOpened ? 2 - slideOffset : slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawerOpened = true;
                super.onDrawerOpened(drawerView);
                // Saved only once, on the first opening ever.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = ActivityHome.this.getPreferences(MODE_PRIVATE);
                    Log.d("learned", "learned");
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                ActivityHome.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawerOpened = false;
                super.onDrawerClosed(drawerView);
                ActivityHome.this.invalidateOptionsMenu();
            }

            // Once the drawer settles, the icon snaps to its end state, arrow when open and burger
            // when closed.
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (isDrawerOpened) {
                        materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        materialMenu.setState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }
            }
        });

        progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
        progressBar.setProgressiveStartActivated(false);
        int numberOfTimesMessageShown = getPreferences(MODE_PRIVATE).getInt("numberOfTimesMessageShown", 0);
        // Builds the custom action bar before the changelog check, which uses progressBar, and
        // before the deep-link handling below.
        setupActionSearch();
        showChangeLogDialog();

        // An extra "startAtFragment" opens that drawer position at launch; 0 is skipped because
        // home is the default screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getInt("startAtFragment") != 0) {
                changeFragment(bundle.getInt("startAtFragment"));
            }
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            String schema = uri.getScheme();
            String host = uri.getHost();
            // A data URI whose first path segment is "bestroute" opens drawer position 4, the
            // routing input screen.
            if (!uri.getPathSegments().isEmpty() && uri.getPathSegments().get(0).compareTo("bestroute") == 0) {
                changeFragment(4);
            }
        }
        if (ApplicationController.GCMENabled) {
            registerGCM();
            Log.d(TAG, "enabled notifications: " + LocalPrefs.getGCMEnabled(this));
        }
        // On first install a full data update is queued once and the flag is cleared so later
        // launches skip it.
        if (LocalPrefs.isFirstInstall(this)) {
            EsavlUpdater.enqueueWork(getApplicationContext(), EsavlUpdater.UpdateCause.FirstTime, false, false);
            LocalPrefs.setFirstInstall(false, this);
        }
        // Posting with a 1 ms delay runs the timetable check on the main looper after onCreate has
        // returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "ex1");
                checkIfTimetablesExist();
                Log.d(TAG, "ex2");
            }
        }, 1);
        Log.d(TAG, "ex3");
    }

    /**
     * Checks the configured reference line: if it has no schedule categories, or its first
     * category has no schedules, the stored versions of the related tables are set to 1 and a
     * timetable update is queued, with a log entry. Each completed call increments the counter, so
     * from the fourth call on it only reads. Any exception is swallowed and leaves the counter
     * unchanged.
     */
    public void checkIfTimetablesExist() {
        try {

            DatabaseManager db = DatabaseManager.getInstance(getApplicationContext());
            Lines line = new Lines();
            line.setLINE_ID(ApplicationController.lineToCheck);
            List<SchedulesCats> schedCats = db.getSchedulesCats(line);
            // The first branch covers missing categories; the second checks for schedules only
            // under the first category returned.
            if ((schedCats.size() == 0) && numberOfTimesCheckedOnlySchedules < 3) {
                db.updateUVersions("SCHED_LINE_CATS", 1L);
                db.updateUVersions("SCHED_CATS", 1L);
                EsavlUpdater.enqueueWork(getApplicationContext(), EsavlUpdater.UpdateCause.CheckTimeTables, true, false);
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL Ser started manual from activity home. No timetables found for a line");
            } else if (schedCats.size() > 0 && numberOfTimesCheckedOnlySchedules < 3) {

                // The arguments are the category code, 1 and the line.
                if (db.getSchedules(schedCats.get(0).getSdc_code(), 1, line).size() == 0) {
                    db.updateUVersions("SCHED_SERIES", 1L);
                    db.updateUVersions("SCHED_ENTRIES", 1L);
                    EsavlUpdater.enqueueWork(getApplicationContext(), EsavlUpdater.UpdateCause.CheckTimeTables, true, false);
                    LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL Ser started manual from activity home. No timetables found for a line");
                }

            }
            if (db != null)
                db.close();
            // Counted after the database is closed, so a call that throws is not counted.
            numberOfTimesCheckedOnlySchedules += 1;

        } catch (Exception ex) {

        }
    }

    /**
     * EventBus handler, matched by its method name, for results of the update that
     * checkifNotUpdated queued. When an update is needed it shows a ten-minute card toast; tapping
     * it queues a background update and unregisters this activity.
     */
    public void onEvent(EsavlUpdateEvents event) {
        System.out.println(event.toString());
        // Events that need no update are only printed.
        if (event.isNeedsUpdate()) {

            final SuperCardToast superCardToast = new SuperCardToast(this, SuperToast.Type.BUTTON);
            superCardToast.setDuration(10 * 60 * 1000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.need_to_update_date));
            superCardToast.setOnClickWrapper(new OnClickWrapper("supercardtoast",
                    new SuperToast.OnClickListener() {
                        @Override
                        public void onClick(View view, Parcelable token) {
                            // Clears the toast first; without a network an error dialog is shown
                            // and the method returns while the activity stays registered, so later
                            // events still arrive.
                            SuperCardToast.cancelAllSuperCardToasts();
                            if (!MyUtils.getInstance(ActivityHome.this).isNetworkAvailable(ActivityHome.this)) {
                                SweetAlertDialog pDialog
                                        = new SweetAlertDialog(ActivityHome.this,
                                        SweetAlertDialog.ERROR_TYPE);

                                pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red_btn_bg_color));
                                pDialog.setContentText(getResources().getString(R.string.no_internet));
                                pDialog.setTitleText(getResources().getString(R.string.somethingwentworng));
                                pDialog.setCancelable(true);
                                pDialog.setCanceledOnTouchOutside(true);
                                pDialog.show();
                                return;
                            }
                            Toast.makeText(ActivityHome.this, R.string.update_in_background, Toast.LENGTH_LONG).show();
                            // Unregistering after queueing the update means the result of this
                            // update is not handled here.
                            EsavlUpdater.enqueueWork(getApplicationContext(), EsavlUpdater.UpdateCause.NeedsUpdateClicked, true, false);
                            EventBus.getDefault().unregister(ActivityHome.this);
                        }
                    }));
            superCardToast.show();
        }
    }

    /**
     * Does nothing without a network; registration must come before enqueueWork so that the
     * resulting EsavlUpdateEvents reaches onEvent.
     */
    public void checkifNotUpdated() {
        if (!MyUtils.getInstance(this).isNetworkAvailable(this)) return;

        EventBus.getDefault().register(this);
        EsavlUpdater.enqueueWork(getApplicationContext(), EsavlUpdater.UpdateCause.CheckIfNotUpdated, true, true);


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        materialMenu.syncState(savedInstanceState);
    }

    /**
     * Loads search data off the main thread; the task's onPostExecute installs the adapter and
     * reopens the search box.
     */
    public void setupSearch() {
        ActivityHome.AsyncDbSearchResults task = new ActivityHome.AsyncDbSearchResults(this);
        asyncDbSearchResults = new WeakReference<>(task);
        task.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        materialMenu.onSaveInstanceState(outState);
    }

    /**
     * Shows the changelog once per app version: the flag key is "changeLog" followed by
     * versionName, and the message is the string resource named "cl_" followed by versionName.
     * When no such resource exists the identifier is 0 and nothing is shown. Only the dialog's
     * positive button sets the flag.
     */
    void showChangeLogDialog() {


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pinfo.versionName;

        // The default is false, so a new version counts as not yet shown.
        boolean changeLogShown = sp.getBoolean("changeLog" + version, false);

        if (!changeLogShown) {
            int idToLoad = getResources().getIdentifier("cl_" + version, "string", getPackageName());
            progressBar.progressiveStop();

            if (idToLoad != 0) {
                MyAlertDialogFragment.newInstance(R.string.changelog, idToLoad).show(getFragmentManager(), "dialog");
            }
        }

    }

    /**
     * Replaces the action bar content with a custom view holding the title, subtitle, search icon
     * and an autocomplete search box. The icon opens search, clearing the box closes it, and
     * picking a suggestion saves and opens it through AsyncDbInsertSearchResults.
     */
    private void setupActionSearch() {
        ActionBar ab = getActionBar();
        // Custom view, home-as-up, home and logo are enabled together; title display is not among
        // them, so the custom title views show the text.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_search, null);
        ImageView searchIcon = (ImageView) v.findViewById(R.id.search_icon);
        actionBarTitle = (TextView) v.findViewById(R.id.title);
        actionBarSubTitle = (TextView) v.findViewById(R.id.subTitle);
        searchBox = (ClearableAutoCompleteTextView) v.findViewById(R.id.search_box);
        AutofitHelper.create(searchBox);
        // The box starts hidden; toggleSearch switches between it and the title views.
        searchBox.setVisibility(View.INVISIBLE);
        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSearch(false);
            }
        });

        searchBox.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                toggleSearch(true);
            }
        });

        // Picking a suggestion closes card toasts, logs both the chosen keyword and the typed
        // text, and puts the keyword in the box before the text is read back for the task.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuperCardToast.cancelAllSuperCardToasts();
                SearchResults results = (SearchResults) searchBox.getAdapter().getItem(position);
                GoogleAnalyticsHelper.trackEvent(((ApplicationController) getApplication()).getAppTracker(), "Search", "item", "itemSelected:" + results.getKeyword() + "-stringTyped:" + searchBox.getEditableText().toString());
                searchBox.setText(results.getKeyword());
                String SearchBoxText = searchBox.getText().toString();
                // The weak reference is local and the task is started right away, so the task runs
                // on its own after this method returns.
                ActivityHome.AsyncDbInsertSearchResults task = new ActivityHome.AsyncDbInsertSearchResults(ActivityHome.this, results, SearchBoxText);
                WeakReference<ActivityHome.AsyncDbInsertSearchResults> asyncDbInsertSearchResults = new WeakReference<>(task);
                task.execute();

            }
        });
        ab.setCustomView(v);
    }

    /**
     * With reset true, clears and hides the search box, brings back the icon and titles, hides the
     * keyboard and closes the drawer; with reset false, shows the box and focuses it. Returns
     * early when setupActionSearch has not yet run.
     */
    public void toggleSearch(boolean reset) {
        if (searchBox == null)
            return;
        // Hides the current fragment's menu items while searching and shows them again on reset.
        toggleMenu(reset);
        ImageView searchIcon = (ImageView) findViewById(R.id.search_icon);
        isSearching = !reset;
        if (reset) {
            searchBox.setText("");
            searchBox.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            actionBarTitle.setVisibility(View.VISIBLE);
            actionBarSubTitle.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        } else {
            searchIcon.setVisibility(View.GONE);
            actionBarTitle.setVisibility(View.GONE);
            actionBarSubTitle.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
            searchBox.requestFocus();

            // The first opening shows a wait text and starts loading, and the flag is set before
            // the load ends. The task's onPostExecute then calls this method again, which now
            // takes the else branch.
            if (!reset && !first_time_start_search) {
                searchBox.setText(getResources().getString(R.string.please_wait));
                setupSearch();
                first_time_start_search = true;
            } else {
                searchBox.setText("");
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);

                // The 300 ms delay lets the box and keyboard appear before the dropdown opens; the
                // check skips it when the activity is finishing.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            searchBox.showDropDown();
                            progressBar.progressiveStart();
                            progressBar.progressiveStop();
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Finds the options menu of the fragment for the raw selectedFragment and sets every item's
     * visibility to reset. Position 5 takes a menu only while a search entry is pending, and 7 has
     * none. Errors, for example from a fragment that was never created, go to Crashlytics.
     */
    private void toggleMenu(boolean reset) {
        try {
            Menu searchMenu = null;
            if (selectedFragment == 0) {
                searchMenu = fragment_home.menu;
            } else if (selectedFragment == 1) {
                searchMenu = fragment_nearby.menu;
            } else if (selectedFragment == 2) {
                searchMenu = fragment_home.menu;
            } else if (selectedFragment == 3) {
                searchMenu = fragment_home.menu;
            } else if (selectedFragment == 5) {
                if (searchResult != null)
                    searchMenu = fragmentSelectMasterLine1.menu;
            } else if (selectedFragment == 6) {
                searchMenu = fragment_favorites.menu;
            } else if (selectedFragment == 7) {
                // no menu for this item
            } else if (selectedFragment == 4) {
                searchMenu = fragment_routing_input.menu;
            } else if (selectedFragment == 25) {
                searchMenu = fragment_search_stops.menu;
            } else if (selectedFragment == 26) {
                searchMenu = fragment_newslist.menu;
            }

            // Example: with reset false and a menu of 3 items, all 3 are hidden while searching.
            if (searchMenu != null) {
                int num = searchMenu.size();
                for (int i = 0; i < num; ++i) {
                    searchMenu.getItem(i).setVisible(reset);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Sets the custom title view, which is what the action bar shows here.
     */
    public void setTitle(String text) {
        if (actionBarTitle != null)
            actionBarTitle.setText(text);
    }

    public void setSubTitle(String text) {
        if (actionBarSubTitle != null)
            actionBarSubTitle.setText(text);
    }


    @Override
    protected void onResume() {
        progressBar.progressiveStop();

        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Keeps a reference to the menu. While the drawer is closed it returns true without calling
     * super and refreshes the home title; while it is open super decides.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;

        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            if (selectedFragment == 0)
                restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back goes through the steps in order: close an open drawer, then close search, then return
     * from any other screen to home, letting the news screen handle its own back first. On home
     * the press goes to the home fragment's handler. Errors are ignored.
     */
    @Override
    public void onBackPressed() {
        try {
            SuperCardToast.cancelAllSuperCardToasts();
            restoreActionBar();
            // restoreActionBar above already reset the title, before any of these branches runs.
            if (isDrawerOpened) {
                drawerLayout.closeDrawers();
            } else if (isSearching) {
                toggleSearch(true);
            } else if (selectedFragment != 0) {
                if (selectedFragment == 26) {
                    if (fragment_newslist != null)
                        fragment_newslist.onMyBackPressed();
                }
                changeFragment(0);
            } else {
                if (selectedFragment == 0) {
                    if (fragment_home != null) {
                        fragment_home.onMyBackPressed();
                    }
                } else {
                    finish();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards permission results to the nearby fragment only while it is shown, since that screen
     * asks for permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment_nearby != null && fragment_nearby.isVisible()) {
            fragment_nearby.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the fixed URL, reads the response line by line, prints each line and appends it to a
     * buffer, and returns null; failures only print a stack trace.
     */
    private static class TestRestTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("http://telematics.oasa.gr/api?act=getLinesCopy");
                StringBuffer response = new StringBuffer();

                InputStream inputStream = url.openConnection().getInputStream();

                BufferedReader readStream = new BufferedReader(new InputStreamReader(inputStream));

                String read;
                while ((read = readStream.readLine()) != null) {
                    System.out.println("GetLines : " + read);
                    response.append(read);
                }
                readStream.close();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Dialog with a title and message given as string resource ids; its positive button records
     * that the changelog for the current version was seen.
     */
    public static class MyAlertDialogFragment extends DialogFragment {

        /**
         * The ids go into the arguments bundle, so they are still there when the system recreates
         * the fragment.
         */
        public static MyAlertDialogFragment newInstance(int title, int message) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("message", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            int message = getArguments().getInt("message");

            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.got_it,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Uses the same "changeLog" + version key that
                                    // showChangeLogDialog reads, so this version's changelog is
                                    // not shown again.
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putBoolean("changeLog" + version, true);
                                    ed.apply();

                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel stores nothing, so the changelog appears again on the
                                // next launch.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }
                    )
                    .create();
        }
    }

    /**
     * The registration service is started only when the Play services check passes.
     */
    private void registerGCM() {
        if (GooglePlayUtils.checkPlayServices(this)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Saves a chosen suggestion as a recent search and, for a line, loads its master line in the
     * background. Then, on the main thread, it opens stop search for stops and addresses, or the
     * route detail screen for a line.
     */
    private class AsyncDbInsertSearchResults extends AsyncTask<Object, String, String> {
        Context context;
        private WeakReference<ActivityHome> activityWeakRef;
        private DatabaseManager db;
        SearchResults item;
        ApplicationController appControl;
        String SearchBoxText;
        MasterLine ml;

        private AsyncDbInsertSearchResults(ActivityHome activityContext, SearchResults results, String searchBoxText) {
            activityWeakRef = new WeakReference<ActivityHome>(activityContext);
            appControl = ApplicationController.getInstance(activityContext);

            item = results;
            context = activityContext;
            SearchBoxText = searchBoxText;
        }

        /**
         * The database is obtained here, on the main thread, before doInBackground uses it.
         */
        protected void onPreExecute() {

            db = DatabaseManager.getInstance(context.getApplicationContext());

        }

        @Override
        protected String doInBackground(Object... urls) {
            db.insertSearchRecent(item);
            recentSearchResults = db.getSearchRecent();
            // Only line entries need a master line; it stays null for other types and when no
            // match is found.
            if (item.getType() == SearchResults.SearchType.Line) {
                ml = db.getMasterLine(item.getLine_Code());
            }

            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... dist) {
            super.onProgressUpdate(dist);
        }


        /**
         * The chosen entry is stored in searchResult, which onNavigationDrawerItemSelected passes
         * to the stop-search fragment when position 25 is selected.
         */
        @Override
        protected void onPostExecute(final String result) {

            // For non-line entries picked after typing, the item is swapped for the entry in
            // searchResults with the same keyword; with several matches, the last one wins.
            if (SearchBoxText != null && SearchBoxText.compareTo("") != 0 && item.getType() != SearchResults.SearchType.Line)
                for (SearchResults sr : searchResults) {
                    if (sr.getKeyword().compareTo(item.getKeyword()) == 0) {
                        item = sr;
                    }
                }
            searchResult = item;
            // Address and both stop types open drawer position 25; a line closes search and opens
            // its details.
            switch (item.getType()) {
                case Address:
                case StopName:
                case StopCode:
                    changeFragment(25);
                    break;
                case Line:
                    toggleSearch(true);
                    // When no master line was found a toast is shown and control falls through to
                    // default, so db is still closed below.
                    if (ml != null) {
                        Handler handler = new Handler();
                        // Starting the activity is posted with a 1 ms delay, so toggleSearch's
                        // changes are applied first; it runs after db has been closed below and
                        // gets its own manager instance.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                DatabaseManager db = DatabaseManager.getInstance(context.getApplicationContext());

                                Intent intent2 = new Intent(ActivityHome.this, ActivityRouteDetail.class);
                                intent2.putExtra("showTimetables", ml).putExtra("actionToTake", "showTimetables");

                                // When master lines are not used for the UI, the plain line with
                                // the same code is loaded and sent as well.
                                if (ApplicationController.MasterLinesNotUsedForUI) {
                                    progressBar.progressiveStart();
                                    Lines lines = db.getLine(item.getLine_Code());
                                    intent2.putExtra("showSpecificLine", lines);
                                    progressBar.progressiveStop();
                                }
                                startActivity(intent2);
                            }
                        }, 1);
                        break;
                    } else {
                        Toast.makeText(context, R.string.somethingwentworng, Toast.LENGTH_LONG).show();
                    }
                default:
                    break;

            }
            // Runs for every type, including after the fall-through from a missing master line.
            if (db != null)
                db.close();
        }

        @Override
        protected void onCancelled(String result) {
            if (db != null)
                db.close();
        }
    }

    /**
     * Loads the recent searches and all searchable entries into the activity's shared lists, then
     * installs the autocomplete adapter and reopens the search box.
     */
    private class AsyncDbSearchResults extends AsyncTask<Object, String, String> {
        Context context;
        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;
        private DatabaseManager db;

        private AsyncDbSearchResults(ActivityHome activityContext) {
            activityWeakRef = new WeakReference<ActivityHome>(activityContext);
            appControl = ApplicationController.getInstance(getApplicationContext());
            context = activityContext;
        }

        protected void onPreExecute() {

            db = DatabaseManager.getInstance(context.getApplicationContext());
            // An empty list is set first, so a filter run before loading ends finds no entries
            // instead of a null list.
            searchResults = new ArrayList<SearchResults>();
        }

        /**
         * Both lists are replaced from the database off the main thread; the adapter reads them
         * later.
         */
        @Override
        protected String doInBackground(Object... urls) {
            recentSearchResults = db.getSearchRecent();
            searchResults = db.getSearchResults();

            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... dist) {
            super.onProgressUpdate(dist);
        }

        /**
         * A threshold of 0 lets an empty box show suggestions, which the filter fills with recent
         * searches.
         */
        @Override
        protected void onPostExecute(final String result) {
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(ActivityHome.this,
                    android.R.id.text1);
            searchBox.setAdapter(adapter);
            // The call to toggleSearch(false) now finds first_time_start_search set, so it clears
            // the wait text, shows the keyboard and opens the dropdown.
            searchBox.setThreshold(0);
            toggleSearch(false);
        }

        @Override
        protected void onCancelled(String result) {
            if (db != null)
                db.close();
        }
    }

    /**
     * Suggestion adapter over mData, which only its filter replaces. Results come from the
     * activity's searchResults and recentSearchResults plus geocoded addresses; each row shows the
     * keyword with the typed part highlighted and an icon for its type.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<SearchResults> implements Filterable {
        Geocoder mGeocoder;
        List<Address> addressList;
        private LayoutInflater mInflater = null;
        private String prevSearchString = "";
        /**
         * Starts empty, so the dropdown has no rows before the first filter result.
         */
        private List<SearchResults> mData = new ArrayList<SearchResults>();
        private String searchString;
        Context context;

        public AutoCompleteAdapter(Context context, int id) {
            super(context, id);
            this.mInflater = (LayoutInflater) ActivityHome.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.mGeocoder = new Geocoder(context);
            this.context = context;

        }

        /**
         * Counts mData, which publishResults may set to any list the filter produced.
         */
        @Override
        public int getCount() {

            return (mData != null) ? mData.size() : 0;
        }

        @Override
        public SearchResults getItem(int position) {
            return (mData.get(position));
        }

        /**
         * Holds a row's views so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView title;
            public Spannable spanText;
            public ImageView img;

        }

        /**
         * A new Filter is returned on each call; it works on the adapter's searchString and
         * prevSearchString fields, and its performFiltering runs off the main thread.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    List<SearchResults> searchByCodeAndLineNumbers = new ArrayList<SearchResults>();
                    List<SearchResults> searchByStopName = new ArrayList<SearchResults>();
                    List<SearchResults> searchByStopStops = new ArrayList<SearchResults>();
                    List<SearchResults> searchByNearbyStops = new ArrayList<SearchResults>();


                    // Non-empty text is matched against all entries; empty or null text falls to
                    // the else branch, which lists recent searches.
                    if (constraint != null && constraint.toString().compareTo("") != 0) {
                        searchString = constraint.toString().trim();
                        try {
                            for (SearchResults sr : searchResults) {

                                // only lines are matched for inputs of up to two characters
                                if (sr.getType() == SearchResults.SearchType.Line || constraint.length() > 2) {
                                    if (sr.getKeyword() != null) {
                                        // Matches are sorted into three lists. A line whose first
                                        // word equals the query goes first, then entries whose
                                        // keyword starts with it, then those that only contain it,
                                        // all as judged by myUtils. Example for "40": "40 ..."
                                        // goes first, "400 ..." second, and "140 ..." third.
                                        if (myUtils.contains(sr.getKeyword(), searchString)) {
                                            boolean didAdd = false;
                                            // Only lines are checked against the first word; they
                                            // can still land in the later lists.
                                            if (sr.getType() == SearchResults.SearchType.Line) {
                                                String splittedKeyword[] = sr.getKeyword().split("\\s+");
                                                if (splittedKeyword.length > 0 && myUtils.equals(splittedKeyword[0], searchString)) {
                                                    searchByCodeAndLineNumbers.add(sr);
                                                    didAdd = true;
                                                }
                                            }
                                            // An entry that matched as a line is not added a
                                            // second time.
                                            if (!didAdd) {
                                                if (myUtils.startsWith(sr.getKeyword(), searchString)) {
                                                    searchByStopName.add(sr);
                                                } else
                                                    searchByStopStops.add(sr);

                                            }
                                        }
                                    }
                                }
                            }

                            // Addresses are looked up only for queries over two characters and
                            // with a network; at most 5 results are requested inside the bounding
                            // box.
                            if (constraint.length() > 2 && MyUtils.getInstance(context).isNetworkAvailable(context)) {
                                addressList = mGeocoder.getFromLocationName(searchString, 5, boundLeftDownLat, boundLeftDownLng,
                                        boundRightUpLat, boundRightUpLng);
                                // Each result is checked again against the same bounds, edges
                                // included, and only results inside are kept as Address entries
                                // with an empty subtitle.
                                for (Address a : addressList) {
                                    if (!(a.getLatitude() < boundLeftDownLat) &&
                                            !(a.getLatitude() > boundRightUpLat) &&
                                            !(a.getLongitude() < boundLeftDownLng) &&
                                            !(a.getLongitude() > boundRightUpLng)) {
                                        SearchResults sa = new SearchResults();

                                        sa.setKeyword(myUtils.createFormattedAddressFromAddress(a));
                                        sa.setType(SearchResults.SearchType.Address);
                                        sa.setObj(a);
                                        sa.setLng(a.getLongitude());
                                        sa.setLat(a.getLatitude());
                                        sa.setItemId(-100);
                                        sa.setKeywordSubTitle("");
                                        searchByNearbyStops.add(sa);
                                    }

                                }
                            }
                        } catch (Exception ex) {
                            Log.d("myException", ex.getMessage());
                        }
                        // Merging happens after the catch, so matches found before an exception
                        // are still returned, in the order lines, starts-with, contains,
                        // addresses.
                        searchByCodeAndLineNumbers.addAll(searchByStopName);
                        searchByCodeAndLineNumbers.addAll(searchByStopStops);
                        searchByCodeAndLineNumbers.addAll(searchByNearbyStops);
                        filterResults.values = searchByCodeAndLineNumbers;
                        filterResults.count = searchByCodeAndLineNumbers.size();

                    } else {
                        // For empty text the recent searches are copied, so the dropdown shows
                        // history as soon as the box is focused.
                        searchByStopName.clear();
                        for (SearchResults line : recentSearchResults) {
                            searchByStopName.add(line);
                        }
                        filterResults.values = searchByStopName;
                        filterResults.count = searchByStopName.size();

                    }


                    // Stores the raw text, without trimming.
                    if (constraint != null)
                        prevSearchString = constraint.toString();
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence contraint,
                                              FilterResults results) {
                    // mData is replaced on the main thread. An empty result invalidates the list,
                    // so the dropdown closes instead of showing stale rows.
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
         * Inflates a row only when there is no recycled view, then sets the keyword, its highlight
         * and an icon tinted with the project color.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                vi = mInflater.inflate(R.layout.search_item, parent, false);
                holder.title = (TextView) vi.findViewById(R.id.title);
                holder.img = (ImageView) vi.findViewById(R.id.img);
                AutofitHelper.create(holder.title);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            SearchResults item = mData.get(position);
            final String station_name = item.getKeyword();


            holder.title.setText(station_name);

            // highlight the typed search string inside the keyword
            try {
                if (searchBox != null) {
                    if (searchBox.getText().toString().compareTo("") != 0) {
                        // Highlight range: for "Central Station" and "Station", index 8 gives a
                        // span from 8 to 15. When the index would fall outside the text, the
                        // exception is ignored and the plain text stays.
                        int index = myUtils.containsIndex(station_name, searchString);
                        if (index != -1) {
                            // A new spannable is built on each bind, so a recycled row keeps no
                            // highlight from an earlier item.
                            holder.spanText = Spannable.Factory.getInstance().newSpannable(station_name);
                            holder.spanText.setSpan(
                                    new BackgroundColorSpan(getResources().getColor(R.color.yellow_light)),
                                    index,
                                    index + searchString.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.title.setText(holder.spanText);
                        }
                    }
                }
            } catch (Exception ex) {

            }

            // Stops get the bus icon, streets and addresses share one icon, lines get the route
            // icon, and any other type gets a transparent image.
            if (item.getType() == SearchResults.SearchType.StopName || item.getType() == SearchResults.SearchType.StopCode) {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic__bus_icon04));
            } else if (item.getType() == SearchResults.SearchType.StopStreet || item.getType() == SearchResults.SearchType.Address) {
                holder.img.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_av_make_available_offline));
            } else if (item.getType() == SearchResults.SearchType.Line) {
                holder.img.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_route_path_bus13));
            } else {
                holder.img.setImageDrawable(getResources().getDrawable(
                        R.drawable.transparent));
            }
            // The tint is applied to every icon, including the transparent one.
            holder.img.setColorFilter(getResources().getColor(R.color.project_color));
            return vi;

        }
    }
}
