/*
 * Shows one transit line in three swipeable tabs (timetables, stops and a vehicle-location map),
 * hosted by a ViewPager with a tab strip above it. onCreate reads the line, master line and an
 * action string from the launching Intent. It picks the starting tab from the action and reloads
 * the line from the database so the favourite star shows the stored state. The activity finishes
 * at once if no line was passed. The star in the options menu adds or removes the line as a
 * favourite in the database. Fragments reach back into the activity through its public fields and
 * two listener lists: refresh listeners, fired from a connection-warning toast's button, and
 * location-permission listeners, fired once coarse location is granted.
 */
package fenteza.transport.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.att.android.tfa.R;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.Wrappers;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.fragment.FraRouteTimetables;
import fenteza.transport.app.ui.fragment.FragmentRouteLocMap;
import fenteza.transport.app.ui.fragment.FragmentRouteStops;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import utils.MyUtils;

public class ActivityRouteDetail extends FragmentActivity {
    /**
     * Posts and removes the runnables that drawableCallback is asked to schedule.
     */
    private final Handler handler = new Handler();
    private PagerSlidingTabStrip tabs;
    public ViewPager pager;
    private MyPagerAdapter adapter;
    private Drawable oldBackground = null;
    /**
     * Tab indicator colour. It is saved and restored with the instance state, and onCreate
     * replaces this starting value with project_color.
     */
    private int currentColor = 0xFF666666;
    Menu menu;
    MenuItem menuStar;
    private SuperCardToast toastInternetConnection;
    OnClickWrapper toastClickWrapper;
    public Lines line;
    public MasterLine masterLine;
    public SmoothProgressBar progressBar;
    private String TAG = getClass().getSimpleName();

    /**
     * Stays -1 until a page-selected event arrives. showCaseViewFavourites reads it to skip the
     * showcase on the timetables tab.
     */
    private int selectedTab = -1;
    private int selectedSpinnerIndex = -1;
    /**
     * Kept for the fragments, which read and write it through the accessors above; nothing else in
     * this class reads it.
     */
    private boolean openedSpinner = false;

    private String actionToTake;
    DatabaseManager db;

    /**
     * Filled by addRefreshListener; onRefreshAfterInternetConnection calls each entry in the order
     * it was added.
     */
    List<IRefreshListener> refreshListeners = new ArrayList<>();
    /**
     * Set when the toast's button dismisses it, so the next showToastNeedInternetConnection builds
     * a new toast even if isShowing still reports true.
     */
    private boolean toastClosedButStillVisible = false;

    private final static int RC_LOCATION = 1;
    List<ILocationPermissionListener> locationPermissionListeners = new ArrayList<>();

    public boolean isOpenedSpinner() {
        return openedSpinner;
    }

    public void setOpenedSpinner(boolean openedSpinner) {
        this.openedSpinner = openedSpinner;
    }

    public int getSelectedTab(){
        return selectedTab;
    }

    public int getSelectedSpinnerIndex() {
        return selectedSpinnerIndex;
    }

    public void setSelectedSpinnerIndex(int selectedSpinnerIndex) {
        this.selectedSpinnerIndex = selectedSpinnerIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routedetail);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);

        pager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every fragment alive on either side of the current
        // one, so switching tabs does not rebuild them.
        pager.setOffscreenPageLimit(2);

        // Converts 4 dp to pixels for the screen density; at density 2.0 the gap between pages is
        // 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        db = DatabaseManager.getInstance(this.getApplicationContext());
        // Binds the strip after the adapter is set, because the strip reads its tab titles from
        // the adapter.
        tabs.setViewPager(pager);
        selectedTab = -1;
        selectedSpinnerIndex = -1;
        // Remember the selected tab and offer the favourites showcase
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("activityroute", Integer.toString(position));
                selectedTab = position;
                // Called on every selection; the singleUse key further down stops the showcase
                // from appearing more than once.
                showCaseViewFavourites();

            }
        });
        
        // All three extras come from the launching Intent. A missing line closes the activity,
        // while a missing master line only leaves the title unset.
        actionToTake = getIntent().getExtras().getString("actionToTake");
        masterLine = (MasterLine) getIntent().getExtras().get("showTimetables");
        line = (Lines) getIntent().getExtras().get("showSpecificLine");
        if(line == null){
            finish();
        }
        else {
            // Colours the star from the passed line straight away. The menu is usually not
            // inflated yet, so this can do nothing until onCreateOptionsMenu repeats the call.
            setIsFavorite(line.isFavorite());
            // Posting to the main looper runs the database read after onCreate returns. It
            // replaces the line field with the stored copy, so the favourite flag matches the
            // database; runOnUiThread then runs directly, because the read is already on the main
            // thread.
            Handler mHandler = new Handler(getApplicationContext().getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"1");
                    line = db.getLine(line.getLINE_ID());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setIsFavorite(line.isFavorite());
                            Log.d(TAG, "2");
                        }
                    });
                }
            });
            Log.d(TAG, "3");

            // The title is only set when a master line exists. The application flag chooses
            // between the line's own code and description and the master line's.
            if(masterLine !=null)
                if(ApplicationController.MasterLinesNotUsedForUI)
                    setTitle(line.getLINE_CODE()+": "+line.getLINE_DESCR());
                else
                    setTitle(masterLine.getCode()+": "+masterLine.getDescription());

            // The colour resource is read as a string and parsed with Color.parseColor, which
            // accepts forms such as #RRGGBB.
            changeColor(Color.parseColor(getResources().getString(R.color.project_color)));

            // Maps the action to a tab: showTimetables opens tab 0, showRouteStops opens tab 1,
            // and any other value opens the map on tab 2.
            if (actionToTake.compareTo("showTimetables")==0) {
                pager.setCurrentItem(0);
            }
            else if (actionToTake.compareTo("showRouteStops")==0) {
                pager.setCurrentItem(1);
            }
            else {
                pager.setCurrentItem(2);
            }
        }
        // A click on the wrapped toast button fires the same refresh listeners that
        // showToastNeedInternetConnection uses.
        toastClickWrapper = new OnClickWrapper("supercardtoast", new SuperToast.OnClickListener() {


            @Override
            public void onClick(View view, Parcelable token) {
                onRefreshAfterInternetConnection();

            }
        });

        Wrappers wrappers = new Wrappers();
        wrappers.add(toastClickWrapper);
    }

    /**
     * Retries every 100 ms until onCreateOptionsMenu has set menuStar, because the showcase points
     * at the star's view. It is skipped on tab 0.
     */
    public void showCaseViewFavourites(){
        if(menuStar==null){
            // menu not inflated yet...
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showCaseViewFavourites();
                }
            }, 100);
        }
        else{
            if(selectedTab != 0) {
                new MaterialShowcaseView.Builder(this)
                        .setTarget(findViewById(R.id.add_fav))
                        .setDismissText(getResources().getString(R.string.dialog_showcase_ok))
                        .setContentText(getResources().getString(R.string.add_route_to_favorites))
                        .setDelay(100)
                        .singleUse(TAG + "menustar_showcase4") // provide a unique ID used to ensure it is only shown once
                        .show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_route_detail, menu);
        this.menu=menu;
        // menuStar being set is what ends the waiting in showCaseViewFavourites and lets
        // setIsFavorite take effect.
        menuStar = this.menu.findItem(R.id.add_fav);
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));

        // Colours the star as soon as it exists, covering the earlier call in onCreate that ran
        // before the menu was inflated.
        setIsFavorite(line.isFavorite());
        return true;
    }

    /**
     * Does nothing until the menu exists. Favourites get the project colour and other lines
     * another colour resource, applied as a SRC_ATOP filter that tints the icon's opaque pixels.
     */
    public void setIsFavorite(boolean isfav){
        if(menuStar!=null) {
            int color = isfav ? getResources().getColor(R.color.project_color)
                    : getResources().getColor(R.color.demoextra_card_weather_city_color);
            // A colour value of 0 is fully transparent, so no filter is applied in that case.
            if (color != 0) {
                final PorterDuffColorFilter f = new PorterDuffColorFilter(color,
                        PorterDuff.Mode.SRC_ATOP);
                if (menuStar.getIcon() != null) {
                    (menuStar.getIcon()).setColorFilter(f);
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            
            case android.R.id.home:
                finish();
                return false;

            case R.id.add_fav:
                // Toggles the favourite. The in-memory flag and the star change only when the
                // database call returns true; otherwise an error toast is shown and nothing
                // changes.
                if(line.isFavorite()){
                    if(db.deleteFavorite(2, line.getLINE_ID())){
                        Toast.makeText(this, R.string.favorites_deleted, Toast.LENGTH_SHORT).show();
                        line.setFavorite(false);
                        setIsFavorite(false);
                    }
                    else{
                        Toast.makeText(this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    if(db.insertFavorite(2, line.getLINE_ID())){
                        line.setFavorite(true);
                        setIsFavorite(true);

                        Toast.makeText(this, R.string.favorites_added, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Supplies the three pages in a fixed order. FragmentPagerAdapter keeps created fragments in
     * the fragment manager, so getItem is normally called once per position. Each fragment
     * receives position + 1 as its first argument.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * This order sets the page positions that getItem and the actionToTake mapping in onCreate
         * rely on.
         */
        private final String[] TITLES = {getResources().getString(R.string.timetables)
                , getResources().getString(R.string.stops_label)
                , getResources().getString(R.string.bus_locations)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
        /**
         * Hold the most recently created fragment for each position.
         */
        FragmentRouteStops fragmentRouteStops;
        FragmentRouteLocMap fragmentRouteLocMap;
        FraRouteTimetables fraRouteTimetables;
        @Override
        public Fragment getItem(int position) {
            if (position==0){
                fraRouteTimetables= FraRouteTimetables.newInstance(position + 1, masterLine, line);
                fraRouteTimetables.setHasOptionsMenu(false);

                return fraRouteTimetables;
            }
            else if (position==1) {
                // The stops page gets null and false for its second and third arguments, plus the
                // master line.
                fragmentRouteStops= FragmentRouteStops.newInstance(position + 1,
                        null,false,masterLine);

                fragmentRouteStops.setHasOptionsMenu(false);

                return fragmentRouteStops;
            }
            else if (position==2) {
                fragmentRouteLocMap= FragmentRouteLocMap.newInstance(position + 1, masterLine);
                fragmentRouteLocMap.setHasOptionsMenu(false);
                return fragmentRouteLocMap;
            }
            else{
                // Not reached through the pager, because getCount reports three titles.
                return null;
            }
        }
    }

    /**
     * Only the indicator colour is applied; currentColor is remembered so it can be saved with the
     * instance state.
     */
    private void changeColor(int newColor) {
        tabs.setIndicatorColor(newColor);
        currentColor = newColor;
    }

    public void onColorClicked(View v) {
        // The clicked view's tag must be a colour string that Color.parseColor accepts.
        int color = Color.parseColor(v.getTag().toString());
        changeColor(color);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onRestoreInstanceState, which runs after onCreate and so overrides the
        // project colour set there.
        outState.putInt("currentColor", currentColor);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentColor = savedInstanceState.getInt("currentColor");
        changeColor(currentColor);
    }

    /**
     * Forwards drawable invalidations to the action bar background, and drawable animation
     * scheduling to the activity's handler.
     */
    private final Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }
        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }

    };
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Recolours the star when the screen comes back, for example after a favourite changed
        // elsewhere.
        if(line!=null)
            setIsFavorite(line.isFavorite());

    }

    /**
     * Runs each refresh listener on the calling thread, in the order they were added.
     */
    void onRefreshAfterInternetConnection(){
        for(IRefreshListener refListener : refreshListeners){
            refListener.onRefresh();
        }
    }

    public interface IRefreshListener{
        public void onRefresh();
    }

    public void showToastNeedInternetConnection(int  message){
        // A new toast is built only when none exists, the previous one is no longer showing, or
        // its button has just dismissed it.
        if(this.toastInternetConnection == null || !this.toastInternetConnection.isShowing() || toastClosedButStillVisible){
            try {
                toastClosedButStillVisible = false;
                this.toastInternetConnection = new SuperCardToast(this, SuperToast.Type.BUTTON);
                // 600000 ms is ten minutes, so the toast stays until it is swiped away, tapped or
                // hidden.
                this.toastInternetConnection.setDuration(600000);
                this.toastInternetConnection.setSwipeToDismiss(true);
                this.toastInternetConnection.setText(getString(message));
                this.toastInternetConnection.setButtonIcon(SuperToast.Icon.Dark.REFRESH, getResources().getString(R.string.update));
                this.toastInternetConnection.setOnClickWrapper(new OnClickWrapper("supercardtoast",
                        new SuperToast.OnClickListener() {

                            @Override
                            public void onClick(View view, Parcelable token) {
                                // Set before the dismiss, so a warning requested during the
                                // refresh below is not blocked by a toast that still reports it is
                                // showing.
                                toastClosedButStillVisible = true;
                                toastInternetConnection.dismissImmediately();
                                onRefreshAfterInternetConnection();

                            }
                        }));
                this.toastInternetConnection.show();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Dismisses the connection toast only if one exists and is showing.
     */
    public void hideToast(){
        if(this.toastInternetConnection!=null && this.toastInternetConnection.isShowing()){
            this.toastInternetConnection.dismissImmediately();
        }
    }

    public void addRefreshListener(IRefreshListener refListener){
        this.refreshListeners.add(refListener);
    }
    /**
     * Removes the listener from the refresh list; the opposite of addRefreshListener.
     */
    public void remoteRefreshListener(IRefreshListener refListener){
        this.refreshListeners.remove(refListener);
    }


    public void addLocationPermissionListener(ILocationPermissionListener listener){
        this.locationPermissionListeners.add(listener);
    }
    public void removeLocationPermissionListener(ILocationPermissionListener listener){
        this.locationPermissionListeners.remove(listener);
    }

    /**
     * If coarse location is already granted, each registered listener is notified. Otherwise the
     * system dialog is requested, and EasyPermissions calls this method again after a grant
     * because of the annotation.
     */
    @AfterPermissionGranted(RC_LOCATION)
    public void requestLocationPermission() {
        String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            for(ILocationPermissionListener listener : locationPermissionListeners)
                listener.onLocationPermissionGranted();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_rationale_location),
                    RC_LOCATION, perms);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A return from the app settings screen that EasyPermissions opens reruns the permission check.
        if(requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
            requestLocationPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handing the result to EasyPermissions is what triggers the @AfterPermissionGranted
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    public interface ILocationPermissionListener{
        public void onLocationPermissionGranted();
    }
}
