/*
 * Lists the route suggestions for a trip. The Gson-encoded list arrives in the intent, is decoded
 * once for the adapter, and the same JSON string is handed on unchanged to the directions screen.
 * The tapped row's position is passed along as "item", so the next screen indexes the same list.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.att.android.tfa.R;
import com.directions.route.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewTransitRoutes;
import fenteza.transport.app.ui.activity.base.BaseActivity;

/**
 * The itineraries found for a trip ("routesAsJson"), from "route_from" to "route_to"; a tap shows
 * that itinerary's steps.
 */
public class ActivityRoutingSuggestions extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.dir_to) + " " + getIntent().getStringExtra("route_to"));
        getActionBar().setSubtitle(getString(R.string.dir_from) + " " + getIntent().getStringExtra("route_from"));
        // Kept as the raw string, and final, so the click listener can forward exactly what this
        // screen received. The next screen decodes it again rather than getting Route objects.
        final String routesAsJson = getIntent().getStringExtra("routesAsJson");
        List<Route> routes = new Gson().fromJson(routesAsJson, new TypeToken<List<Route>>() {
        }.getType());
        ListView list = (ListView) findViewById(R.id.transit_routes);
        list.setAdapter(new AdapterListViewTransitRoutes(this, R.layout.rowlist_transit_route, routes));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's position doubles as the index into the decoded list. For example,
                // tapping the third row sends item 2.
                startActivity(new Intent(ActivityRoutingSuggestions.this, ActivityRoutingDirections.class)
                        .putExtra("routesAsJson", routesAsJson).putExtra("item", position));
            }
        });
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
