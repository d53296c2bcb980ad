/*
 * Shows the routes that pass a stop. Each row holds the line number and description, the route
 * name, and either live arrival times or the next scheduled departure. RouteInfo gathers one
 * route's data: fromRoute builds it from a Routes record, addArrivals fills its times from a
 * JsonArrivals.RouteTimes entry, and clearTimes resets them. Its arrivesBefore and departsBefore
 * compare two routes by their earliest time. getView reads that state and sets the visibility of
 * every optional view on each bind, so a recycled row never keeps the layout of the route it
 * showed before.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.tfa.R;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;

public class AdapterRoutes extends ArrayAdapter<AdapterRoutes.RouteInfo> {

	private List<RouteInfo> values;
	/**
	 * This is the stop the list belongs to. A row shows its notice only when the route's last stop
	 * has this stop's id.
	 */
	private Stops ownerStop;
	private Context context;
	int textViewResourceId;
	private LayoutInflater mInflater;

	public AdapterRoutes(Context context, int textViewResourceId, List<RouteInfo> objects, Stops ownerStop) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.values = objects;
		this.ownerStop = ownerStop;
		this.textViewResourceId = textViewResourceId;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public AdapterRoutes.RouteInfo getItem(int position) {
		return values.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;

		final RouteInfo rowItem = values.get(position);
		if (convertView == null) {

			convertView = mInflater.inflate(textViewResourceId, null);
			mViewHolder = new ViewHolder();
			mViewHolder.arrival_time = (TextView) convertView.findViewById(R.id.arrival_time);
			mViewHolder.first_arrival_time = (TextView) convertView.findViewById(R.id.first_arrival_time);
			mViewHolder.line_desc = (TextView) convertView.findViewById(R.id.line_desc);
			mViewHolder.line_number = (TextView) convertView.findViewById(R.id.line_number);
			mViewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
			mViewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
			mViewHolder.min = (TextView) convertView.findViewById(R.id.min);
			mViewHolder.notice_container = (LinearLayout) convertView.findViewById(R.id.notice_container);
			mViewHolder.next_departures = (TextView) convertView.findViewById(R.id.next_departures);
			mViewHolder.next_departures_label = (TextView) convertView.findViewById(R.id.next_departures_label);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		TextView txt = new TextView(context);
		txt.setTextColor(Color.BLACK);
		txt.setText(rowItem.getLineNo() + ": " + rowItem.getRouteDescr());

		List<Arrivals> arrivals = rowItem.getArrivals();
		// With arrivals, the first one goes into first_arrival_time and the rest are joined with
		// ", " into arrival_time, so times 3, 7 and 12 show as "3" and "7, 12".
		if (arrivals.size() > 0) {
			String nextBuses = "";

			for (int i = 0; i < arrivals.size(); i++) {
				Arrivals t = arrivals.get(i);
				if (i == 0) {
					mViewHolder.first_arrival_time.setText(String.valueOf(t.getBTime2()));
				} else {
					if (i != 1) {
						nextBuses += ", ";
					}
					nextBuses += t.getBTime2();
				}
			}

			// An empty string means the route had exactly one arrival, so the views for later
			// arrivals are hidden.
			if (nextBuses.compareTo("") == 0) {
				mViewHolder.arrival_time.setVisibility(View.GONE);
				mViewHolder.text1.setVisibility(View.GONE);
				mViewHolder.text3.setVisibility(View.GONE);
			} else {
				mViewHolder.arrival_time.setVisibility(View.VISIBLE);
				mViewHolder.text1.setVisibility(View.VISIBLE);
				mViewHolder.text3.setVisibility(View.VISIBLE);

				mViewHolder.arrival_time.setText(nextBuses);

			}

			if (rowItem.getLastStopId() == ownerStop.getSTOP_ID()) {
				mViewHolder.notice_container.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.notice_container.setVisibility(View.GONE);
			}

			mViewHolder.first_arrival_time.setVisibility(View.VISIBLE);
			mViewHolder.min.setVisibility(View.VISIBLE);

			mViewHolder.next_departures.setVisibility(View.GONE);
			mViewHolder.next_departures_label.setVisibility(View.GONE);

		} else {
			// Without arrivals, only the next-departure text is shown. It is "-" after clearTimes,
			// or whatever addArrivals last stored.
			mViewHolder.arrival_time.setVisibility(View.GONE);
			mViewHolder.text1.setVisibility(View.GONE);
			mViewHolder.text3.setVisibility(View.GONE);

			mViewHolder.first_arrival_time.setVisibility(View.GONE);
			mViewHolder.min.setVisibility(View.GONE);
			mViewHolder.notice_container.setVisibility(View.GONE);

			mViewHolder.next_departures.setVisibility(View.VISIBLE);
			mViewHolder.next_departures_label.setVisibility(View.VISIBLE);

			mViewHolder.next_departures.setText(rowItem.getNextDeparture());

		}
		mViewHolder.line_number.setText(rowItem.getLineNo() + ": " + rowItem.getLineDescr());
		mViewHolder.line_desc.setText(rowItem.getRouteDescr());
		return convertView;
	}

	public static class RouteInfo {
		private int routeId;
		private String routeDescr;
		private int lineId;
		private String lineNo;
		private String lineDescr;
		private int lastStopId;
		private List<Arrivals> arrivals = new ArrayList<>();
		private String nextDeparture;

		public RouteInfo(int routeId, String routeDescr, int lineId, String lineNo, String lineDescr, int lastStopId) {
			this.routeId = routeId;
			this.routeDescr = routeDescr;
			this.lineId = lineId;
			this.lineNo = lineNo;
			this.lineDescr = lineDescr;
			this.lastStopId = lastStopId;
		}

		/**
		 * lastStopId is the id of the last stop in the route's stop list, or -1 when the list is
		 * null or empty.
		 */
		public static RouteInfo fromRoute(Routes r) {
			int lastStopId = -1;
			List<RouteStop> Route_Stops = r.getRoute_Stops();

			if (Route_Stops != null && Route_Stops.size() > 0)
				lastStopId = Route_Stops.get(Route_Stops.size() - 1).getSTOP_ID();
			return new RouteInfo(r.getROUTE_ID(), r.getROUTE_DESCR(), r.getLINE_ID(), r.getLINE_CODE(), r.getLINE_DESCR(), lastStopId);
		}

		/**
		 * A null entry changes nothing. Otherwise next is stored even when it is null. Each
		 * arrival whose veh or time is not an integer string is skipped after its stack trace is
		 * printed, so "12" is kept and "12a" is dropped. Arrivals pile up across calls until
		 * clearTimes empties them.
		 */
		public void addArrivals(JsonArrivals.RouteTimes r) {
			if (r == null)
				return;

			nextDeparture = r.next;
			if (r.arrivals != null) {
				for (JsonArrivals.Arrival a : r.arrivals) {
					try {
						arrivals.add(new Arrivals(Integer.parseInt(a.veh), Integer.parseInt(a.time)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public int getRouteId() {
			return routeId;
		}

		public int getLineId() { return lineId; }

		public String getLineNo() {
			return lineNo;
		}

		String getLineDescr() {
			return lineDescr;
		}

		String getRouteDescr() {
			return routeDescr;
		}

		public List<Arrivals> getArrivals() {
			return arrivals;
		}

		public String getNextDeparture() {
			return nextDeparture;
		}

		int getLastStopId() {
			return lastStopId;
		}

		/**
		 * "-" is the value that hasDeparture treats as having no departure.
		 */
		public void clearTimes() {
			nextDeparture = "-";
			arrivals.clear();
		}

		public boolean hasArrivals() {
			return arrivals != null && !arrivals.isEmpty();
		}

		/**
		 * Orders routes by the first arrival's getBTime2. A route with arrivals comes before one
		 * without, and two routes without arrivals return false both ways.
		 */
		public boolean arrivesBefore(RouteInfo other) {
			if (!this.hasArrivals())
				return false;

			if (!other.hasArrivals())
				return true;

			return this.arrivals.get(0).getBTime2() < other.arrivals.get(0).getBTime2();
		}

		public boolean hasDeparture() {
			return nextDeparture != null && !nextDeparture.equals("-");
		}

		/**
		 * Returns a comparator-style int. A route without a departure sorts after one that has a
		 * departure, and two routes without one tie. Otherwise the strings are compared
		 * lexicographically, so "09:15" comes before "10:00".
		 */
		public int departsBefore(RouteInfo other) {
			if (!this.hasDeparture())
				return other.hasDeparture() ? 1 : 0;

			if (!other.hasDeparture())
				return -1;

			return this.nextDeparture.compareTo(other.nextDeparture);
		}
	}

	public static class ViewHolder {
		public TextView arrival_time;
		public TextView first_arrival_time;
		public TextView line_number;
		public TextView line_desc;
		public TextView text1;
		public TextView text3;
		public TextView min;
		public TextView notice_text;
		public LinearLayout notice_container;
		public TextView next_departures;
		public TextView next_departures_label;
	}

	/**
	 * Holds times per route: a list of routes, each with a route id, a next-departure string, and
	 * arrivals whose veh and time are strings that addArrivals parses later.
	 */
	public static class JsonArrivals {
		public RouteTimes[] routes;

		public class RouteTimes {
			Integer route;
			String next;
			Arrival[] arrivals;

			public Integer getRoute() { return route;}
		}

		class Arrival {
			String veh;
			String time;
		}
	}
}
