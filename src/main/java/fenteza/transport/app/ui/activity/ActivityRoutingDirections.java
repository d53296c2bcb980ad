/*
 * Shows the step list for one transit route chosen from a list of alternatives. onCreate reads the
 * routes as JSON together with the chosen index. It fills a header with the route's number,
 * departure time, time span, duration and distance, and puts the origin and destination in the
 * action bar. Tapping a segment or the map menu item opens the map screen with the same JSON and
 * index; a segment tap also passes the segment's row.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.tfa.R;
import com.directions.route.Route;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class ActivityRoutingDirections extends BaseActivity {

	Bundle bundle;
	public Menu menu;
	Route route;
	List<Route> routes;
	List<PolylineOptions> mPolyOptions;
	/**
	 * Kept exactly as received, so it can be passed on to the map screen without encoding it
	 * again.
	 */
	String routesAsJson;
	ViewHolder viewHolder;
    /**
     * Index of the chosen route in routes; it is displayed one-based.
     */
    int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routing_directions);
		bundle = getIntent().getExtras();
        MapsInitializer.initialize(this);
		setupElement();

		GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View-RoutingDirections");
	}
	private void setupElement() {
		viewHolder = new ViewHolder();
		viewHolder.transit_routes = (ListView) findViewById(R.id.transit_routes);
		viewHolder.rt_time = (TextView) findViewById(R.id.rt_time);
		viewHolder.rt_distance = (TextView) findViewById(R.id.rt_distance);
		viewHolder.rt_duration = (TextView) findViewById(R.id.rt_duration);
		
		viewHolder.route_row = (TextView) findViewById(R.id.route_row);
		viewHolder.route_arrives_leaves_time = (TextView) findViewById(R.id.route_arrives_leaves_time);
		viewHolder.show_route_on_map = (ImageView) findViewById(R.id.show_route_on_map);
		
		// retrive data from intent
		routesAsJson = bundle.getString("routesAsJson");
        position = bundle.getInt("item");
		// The TypeToken supplies the generic element type that erasure removes, so Gson builds
		// Route objects rather than maps.
		routes = new Gson().fromJson(routesAsJson, new TypeToken<List<Route>>(){}.getType());
		route = routes.get(position);
		
		// set values
		viewHolder.route_row.setText(String.valueOf(position + 1));
		// The departure value becomes a Date, which takes milliseconds. hh:mm a gives a 12-hour
		// time with an AM/PM marker.
		viewHolder.route_arrives_leaves_time.setText(getResources().getString(R.string.leaves)+" "+
                DateFormat.format("hh:mm a",new Date(route.getDeparture_time())).toString());

		// The span uses hh:mm without the marker, so it reads like 09:15-10:40.
		String formatedStartTime = DateFormat.format("hh:mm",(new Date(route.getDeparture_time())) ).toString();
		String formatedEndTime = DateFormat.format("hh:mm",new Date(route.getArrival_time()) ).toString();
		
		viewHolder.rt_time.setText(formatedStartTime+"-"+formatedEndTime);
		viewHolder.rt_duration.setText(route.getDurationText());
		viewHolder.rt_distance.setText(route.getDistanceText());

		getActionBar().setSubtitle(
				getResources().getString(R.string.dir_from)+" "+ route.getStart_address());
		getActionBar().setTitle(
				getResources().getString(R.string.dir_to)+" "+ route.getEnd_address());
		
		AdapterListViewTransitRouteSegments field = new AdapterListViewTransitRouteSegments(
				this, R.layout.rowlist_transit_route_segment, 
				route.getSegments(), route);
		
		viewHolder.transit_routes.setAdapter(field);

        viewHolder.transit_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int item, long id) {

                Intent intent = new Intent(getApplicationContext(), ActivityRoutingDirectionsMap.class);
                intent.putExtra("routesAsJson", routesAsJson);
                intent.putExtra("item", position);
                // The clicked row's index, which selects the segment on the map screen.
                intent.putExtra("currentSegments", item);
                startActivity(intent);
            }
        });

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_routing_directions, menu);
		MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.map_view:
			Intent intent = new Intent(getApplicationContext(), ActivityRoutingDirectionsMap.class);
            intent.putExtra("routesAsJson", routesAsJson);
            intent.putExtra("item", position);
            startActivity(intent);
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
            // An appcompat home id is not matched by the case above. It opens ActivityHome,
            // clearing the activities above it, and still goes on to the superclass.
            if (item.getItemId() == androidx.appcompat.R.id.home) {
                Intent i = new Intent(getApplicationContext(), ActivityHome.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Holds the view lookups made once in setupElement.
	 */
	private class ViewHolder {
		TextView route_row, rt_time, rt_distance, rt_duration, route_arrives_leaves_time;
		ListView transit_routes;
		public ImageView show_route_on_map;
	}
}
