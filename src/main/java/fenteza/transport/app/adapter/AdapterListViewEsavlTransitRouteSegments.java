/*
 * Renders each segment of a transit route as a list row with a mode icon, a step instruction and
 * either time or distance figures. The isTimeBased flag, fixed at construction, decides which of
 * two text views is filled and which is hidden for every row this adapter produces. Views are
 * cached in a ViewHolder kept in the row tag. The current holder is also held in a field that
 * getView overwrites on each call.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.tfa.R;
import com.directions.route.Route;

import java.util.List;

import fenteza.transport.app.model.EsavlDirectionsResponseSegment;
import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

public class AdapterListViewEsavlTransitRouteSegments  extends
ArrayAdapter<EsavlDirectionsResponseSegment> {

	private String TAG = getClass().getSimpleName();
	Context context;
	List<EsavlDirectionsResponseSegment> items;
	String response;
	Route route;
	DatabaseManager db = null;
	MyUtils utils_2 = new MyUtils();
	int resource;

	/**
	 * When true, values divided by 60 go into rt_duration; when false, values divided by 1000 go
	 * into rt_distance.
	 */
	boolean isTimeBased;

	public AdapterListViewEsavlTransitRouteSegments(Context context,
			int resource, List<EsavlDirectionsResponseSegment> items,
			boolean isTimeBased) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.items = items;
		this.isTimeBased = isTimeBased;
		this.route = route;

		db = DatabaseManager.getInstance(context.getApplicationContext());
	}

	class ViewHolder {
		public TextView start_time;
		public ImageView transit_type_img;
		public TextView html_instructions;
		public TextView rt_duration;
		public TextView rt_distance;
		public TextView stops_numner;
		public TextView line;
		public LinearLayout transit_details_container;
		public LinearLayout imgline_container;

	}

	ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reset at the start of each call; both branches below then assign it before any use, so a
		// holder left from the previous row is not carried over.
		holder = null;

		if (convertView == null) {
			final LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater
					.inflate(resource, null, true);

			// Creates view holder for better performance
			holder = new ViewHolder();
			holder.start_time = (TextView) convertView
					.findViewById(R.id.start_time);

			holder.transit_type_img = (ImageView) convertView
					.findViewById(R.id.transit_type_img);

			holder.html_instructions = (TextView) convertView
					.findViewById(R.id.html_instructions);

			

			holder.rt_duration = (TextView) convertView
					.findViewById(R.id.rt_duration);

			holder.rt_distance = (TextView) convertView
					.findViewById(R.id.rt_distance);

			holder.stops_numner = (TextView) convertView
					.findViewById(R.id.stops_numner);

			holder.line = (TextView) convertView.findViewById(R.id.line);

			holder.transit_details_container = (LinearLayout) convertView
					.findViewById(R.id.transit_details_container);

			holder.imgline_container = (LinearLayout) convertView
					.findViewById(R.id.imgline_container);

			convertView.setTag(holder);
			
			// These colour calls run only when a row is first inflated; recycled rows skip them
			// and keep whatever was applied then.
			MyUtils.fillColorViewItem(holder.start_time,
					context.getResources().getColor(
							R.color.project_color));
			
			MyUtils.fillColorViewItem(holder.rt_duration,
					context.getResources().getColor(
							R.color.project_color));
			
			MyUtils.fillColorViewItem(holder.rt_distance,
					context.getResources().getColor(
							R.color.project_color));

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		
		
		EsavlDirectionsResponseSegment seg = getItem(position);
		
		// Type 1 shows the bus icon and type 2 the walking icon. Any other type gets a transparent
		// icon and background.
		if (seg.getConn_type() == 1) {

			holder.transit_type_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_bus9));

		    holder.imgline_container.setBackgroundColor(Color.parseColor("#529BF6"));

		} else if (seg.getConn_type() == 2) {

			holder.transit_type_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_1413901007_walking_256));

			holder.imgline_container.setBackgroundColor(Color.parseColor("#94C947"));

		}else{
			holder.transit_type_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.transparent));
			// This branch also clears the icon and background a recycled row may still show from
			// an earlier bus or walking segment.
			holder.imgline_container.setBackgroundColor(Color.TRANSPARENT);
		}

		if (isTimeBased) {

			// Hiding without ever re-showing works because isTimeBased is assigned only in the
			// constructor here, so every row takes the same branch.
			holder.rt_distance.setVisibility(LinearLayout.GONE);

			
			
			
			// The segment and cumulative values are divided by 60 and followed by an apostrophe,
			// e.g. 600 and 1800 become 10 and 30 before formatting.
			holder.rt_duration
					.setText(context.getResources().getString(
							R.string.timebasedstr1)
							+ " "
							+ String.valueOf(seg.getDistance() / 60)
							+ "', "
							+ context.getResources().getString(
									R.string.timebasedstr2)
							+ " "
							+ String.valueOf(seg.getSumdistance() / 60)
							+ "'.");
			
			
			
			// Bus segments add a waiting figure on a new line by appending to the text just set,
			// so this step must follow that assignment.
			if (seg.getConn_type() == 1) {

				holder.rt_duration
				.setText(holder.rt_duration.getText()
								+ "\n"
								+ context
										.getResources()
										.getString(
												R.string.ektimomenos) + " "
										+ String.valueOf(seg.getWait() / 60)
								+ "'.");

			}
			

		} else {

			holder.rt_duration.setVisibility(LinearLayout.GONE);

			// The same two values are divided by 1000 instead, e.g. 3000 and 7000 become 3 and 7,
			// and each figure is followed by the kmmeters string.
			holder.rt_distance
					.setText(context.getResources().getString(
							R.string.distancebasedstr1)
							+ " "
							+ String.valueOf(seg.getDistance() / 1000)
							+ " "
							+ context.getResources().getString(
									R.string.kmmeters)
							+ ", "
							+ context.getResources().getString(
									R.string.distancebasedstr2)
							+ " "
							+ String.valueOf(seg
									.getSumdistance() / 1000)
							+ " "
							+ context.getResources().getString(
									R.string.kmmeters) + ".");

		}
		
		// Set for every segment type, after the mode-specific fields have been filled.
		holder.html_instructions
				.setText(seg.getStepguide());

	
		
		return convertView;

	}

}
