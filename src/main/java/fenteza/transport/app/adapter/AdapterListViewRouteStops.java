/*
 * Lists the stops of one route in order, with a line graphic marking the first, middle and last
 * stops and a strip of line codes for the routes arriving at each stop. items2 holds the same list
 * given to the super adapter, so getView can compare a stop's order with the total count. New rows
 * wrap the inflated layout in a RelativeLayout, and recycled rows are cast back to that type.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.tfa.R;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;

import utils.MyUtils;

public class AdapterListViewRouteStops extends ArrayAdapter<RouteStop> {
	
	private String TAG = getClass().getSimpleName();
	
	Context context;
	String response;
	int resource;
	List<RouteStop> items2 = new ArrayList<RouteStop>();
	
	MyUtils utils = new MyUtils();
	
	public AdapterListViewRouteStops(Context context, int resource, List<RouteStop> items2 ) {
		super(context, resource, items2);
		this.resource = resource;
		this.items2 = items2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteStop item2 = getItem(position);
		RelativeLayout row = null;
		// Check if the view already exists. If so, no need to inflate it again!
		if (convertView == null) {
			// Inflate a new view
			row = new RelativeLayout(getContext());	  
			LayoutInflater inflater;
			inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resource, row, true);
		} else {
			// View already exists, reuse it
			row = (RelativeLayout) convertView;
		}

		TextView rowInc = (TextView) row.findViewById(R.id.row_inc);
		TextView rowName = (TextView) row.findViewById(R.id.row_name);
		ImageView img = (ImageView) row.findViewById(R.id.row_img);
		
		LinearLayout arrMultipleRoute = (LinearLayout) row.findViewById(R.id.arrivals_container);
		
		// Order 1 is tested first, so a one-stop list shows the start graphic; the end graphic
		// needs ROUTSTOP_ORDER equal to the list size, e.g. order 12 in a list of 12.
		if (item2.getROUTSTOP_ORDER() == 1) {
			img.setImageResource(R.drawable.ic_blue_line2_white);
		} else if (item2.getROUTSTOP_ORDER() == items2.size()) {
			img.setImageResource(R.drawable.ic_blue_line3_white);
		} else {
			img.setImageResource(R.drawable.ic_blue_line_white);
		}
		
		// The displayed number follows the list position, not ROUTSTOP_ORDER.
		rowInc.setText(String.valueOf(position+1));
		rowName.setText(item2.getStop().getSTOP_DESCR());
		
		// Cleared first because a recycled row still holds the route chips of the stop it showed
		// before.
		arrMultipleRoute.removeAllViews();
		// A null or empty list of arriving routes hides the strip.
		boolean stopCanBeClicked = item2.getStop().getArrivingRoutes() != null 
				&& (item2.getStop().getArrivingRoutes().size() > 0);

		if (stopCanBeClicked) {
				LayoutInflater inflater = 
						(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
				// Each arriving route gets its own inflated chip, styled and labelled with that
				// route's line code.
				for (Routes stopRoute : item2.getStop().getArrivingRoutes()) {
					// Inflate a new view for each arriving route
					TextView stopRouteTextView = (TextView) inflater.inflate(R.layout.arriving_route_text_view, null);
					TextView dummy = new TextView(inflater.getContext());
					stopRouteTextView.setTextAppearance(inflater.getContext(), R.style.ArrivingRouteTextView);
					stopRouteTextView.setText(stopRoute.getLINE_CODE());
					arrMultipleRoute.addView(stopRouteTextView);
				}
				arrMultipleRoute.setVisibility(View.VISIBLE);
		}
		else {
			arrMultipleRoute.setVisibility(View.GONE);
		}
		
		return row;
	}

}
