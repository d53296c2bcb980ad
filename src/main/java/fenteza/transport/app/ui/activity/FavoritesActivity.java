/*
 * Hosts FragmentFavoritesStops under a back-arrow action bar. The map action is routed to the
 * fragment, which decides what to show.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.att.android.tfa.R;

import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FragmentFavoritesStops;

/**
 * The favourite stops, with their arrivals; its map item shows them on a map.
 */
public class FavoritesActivity extends BaseActivity {

    private FragmentFavoritesStops fragmentFavoritesStops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.favorites);
        // The fragment is replaced on every onCreate, including after a recreation, so it is
        // always the instance held in this field.
        fragmentFavoritesStops = FragmentFavoritesStops.newInstance(7);
        // Lets the fragment add its own menu items, including map_view, which is handled below.
        fragmentFavoritesStops.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentFavoritesStops).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.map_view) {
            fragmentFavoritesStops.actionItemCliked(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
