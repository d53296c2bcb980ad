/*
 * Lists the steps of an itinerary sent as an EsavlDirectionsResponse Parcelable under the
 * "resultAsJson" key. The title shows the destination and the subtitle the origin. The adapter
 * receives the segments along with isTimeBased, so each step can be shown in the right unit.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.att.android.tfa.R;

import fenteza.transport.app.adapter.AdapterListViewEsavlTransitRouteSegments;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.ui.activity.base.BaseActivity;

/**
 * The steps of an itinerary from the transit server ("resultAsJson"), from "route_from" to
 * "route_to".
 */
public class ActivityEsavlRoutingDirections extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.dir_to) + " " + getIntent().getStringExtra("route_to"));
        getActionBar().setSubtitle(getString(R.string.dir_from) + " " + getIntent().getStringExtra("route_from"));
        // The response must be present, since it is dereferenced right away. isTimeBased comes
        // from the parcelled flag, so the sender must have run initData before parcelling.
        EsavlDirectionsResponse response = getIntent().getParcelableExtra("resultAsJson");
        ((ListView) findViewById(R.id.transit_routes)).setAdapter(new AdapterListViewEsavlTransitRouteSegments(this,
                R.layout.rowlist_transit_route_segment, response.getSegments(), response.isTimeBased()));
    }

    @Override
    public boolean onNavigateUp() {
        // Up simply finishes this screen, returning to whichever activity opened it.
        finish();
        return true;
    }
}
