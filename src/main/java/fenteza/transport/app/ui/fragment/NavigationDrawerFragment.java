/*
 * Holds the drawer's list of sections, chosen from two string arrays depending on whether
 * reminders are enabled. selectItem is the single path for every selection: it updates the list's
 * checked row and the adapter, closes the drawer, and reports the position to the host. Closing
 * and toggling the drawer need setUp to have supplied the DrawerLayout.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.att.android.tfa.R;

import fenteza.transport.app.adapter.NavigationDrawerAdapter;
import fenteza.transport.app.application.ApplicationController;

/**
 * The drawer's list of the app's sections. Selecting a position, also one that has no row (25
 * search results, 26 news), closes the drawer and hands the position to the host activity. Home
 * (0) is selected at start when the host selected nothing else.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The host activity hears of each selection.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Public; rows are indexed in this array's order, and its length separates row positions from
     * the extra ones.
     */
    public String[] left_menu;
    private NavigationDrawerCallbacks mCallbacks;
    private NavigationDrawerAdapter mAdapter;
    private ListView mDrawerListView;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    /**
     * -1 means nothing has been selected yet, which onActivityCreated uses to pick Home.
     */
    private int mCurrentSelectedPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, otherwise this cast throws.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which builds the adapter from left_menu.
        assignLeftMenu();
        setHasOptionsMenu(true);
    }

    /**
     * The titles of the rows; the reminders row is left out while reminders are off.
     */
    public void assignLeftMenu() {
        left_menu = getResources().getStringArray(ApplicationController.isReminderEnabled
                ? R.array.left_menu_with_reminders : R.array.left_menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mAdapter = new NavigationDrawerAdapter(getActivity(), R.layout.drawer_list_item, left_menu);
        // -100 is the same value selectItem passes for positions without a row, so the adapter
        // starts with no selected item.
        mAdapter.setSelectedItem(-100);
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the host already selected a position, or state is being restored, Home is not
        // selected again.
        if (mCurrentSelectedPosition == -1 && savedInstanceState == null) {
            selectItem(0);
        }
    }

    /**
     * Until this is called, mDrawerLayout is null, so selectItem does not close the drawer and the
     * home icon does not toggle it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        // For example, with 8 rows, position 3 is checked in the list, while position 25 clears
        // the checks and passes -100 to the adapter; both are still reported to the host.
        boolean isRow = position < left_menu.length;
        if (mDrawerListView != null) {
            if (isRow) {
                mDrawerListView.setItemChecked(position, true);
            } else {
                mDrawerListView.clearChoices();
            }
        }
        if (mAdapter != null) {
            mAdapter.setSelectedItem(isRow ? position : -100);
            mAdapter.notifyDataSetChanged();
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // mCallbacks is null after onDetach, so a late selection only updates the list.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * The action bar's home icon opens and closes the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the drawer; when there is no DrawerLayout yet the item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (isDrawerOpen()) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
