/*
 * Lists alternative routes, one row each, with a 1-based number, the leave time, a
 * departure-to-arrival range, the duration and distance, and a chain of segment icons and labels
 * joined by arrows. Rows are recycled through a ViewHolder stored in the view tag, and the fills
 * from MyUtils are applied only when a row is first inflated. The segment chain is made of views
 * built in code, so it is cleared and rebuilt on every bind.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.tfa.R;
import com.directions.route.Route;
import com.directions.route.Segment;

import java.util.Date;
import java.util.List;

import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

public class AdapterListViewTransitRoutes extends ArrayAdapter<Route> {

    private String TAG = this.getClass().getSimpleName();
    Context context;
    int resource;
    List<Route> items;
    DatabaseManager db = null;
    ViewHolder holder;
    String response;
    MyUtils utils = new MyUtils();

    public AdapterListViewTransitRoutes(Context context, int resource, List<Route> items) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.items = items;
        db = DatabaseManager.getInstance(context.getApplicationContext());

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        holder = null;

        // Views are inflated and the fills applied only for a fresh row; recycled rows reuse the
        // stored holder.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(resource, null, true);

            holder = new ViewHolder();
            holder.route_row = (TextView) convertView.findViewById(R.id.route_row);
            holder.route_arrives_leaves_time = (TextView) convertView.findViewById(R.id.route_arrives_leaves_time);
            holder.show_route_on_map = (ImageView) convertView.findViewById(R.id.show_route_on_map);
            holder.rt_time = (TextView) convertView.findViewById(R.id.rt_time);
            holder.rt_distance = (TextView) convertView.findViewById(R.id.rt_distance);
            holder.rt_duration = (TextView) convertView.findViewById(R.id.rt_duration);
            holder.route_steps = (LinearLayout) convertView.findViewById(R.id.route_steps);


            holder.show_route_on_map.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = (Integer) v.getTag();


                }
            });


            MyUtils.fillColorViewItem(holder.rt_time, context.getResources().getColor(R.color.project_color));
            MyUtils.fillColorViewItem(holder.rt_distance, context.getResources().getColor(R.color.project_color));
            MyUtils.fillColorViewItem(holder.rt_duration, context.getResources().getColor(R.color.project_color));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        //I have to set the tag here aswell because holder passes tag from the other
        //row see above at holder = (ViewHolder) convertView.getTag();
        holder.show_route_on_map.setTag(position);

        Route route = getItem(position);

        // Rows are numbered from 1, so position 0 shows 1.
        holder.route_row.setText(String.valueOf(position + 1));

        // The Date constructor reads the departure time as milliseconds since the epoch.
        Date myDeparture = new Date(route.getDeparture_time());

        // hh:mm a is a 12-hour clock with a marker: 14:05 shows as 02:05 PM after the leaves text.
        holder.route_arrives_leaves_time.setText(convertView.getResources().getString(R.string.leaves) + " " + DateFormat.format("hh:mm a", myDeparture).toString());


        // No AM/PM marker here, so 14:05 to 15:20 shows as 02:05-03:20.
        String departureTime = DateFormat.format("hh:mm", new Date(route.getDeparture_time())).toString();

        String arrivalTime = DateFormat.format("hh:mm", new Date(route.getArrival_time())).toString();

        holder.rt_time.setText(departureTime + "-" + arrivalTime);

        holder.rt_duration.setText(route.getDurationText());

        holder.rt_distance.setText(route.getDistanceText());

        //here I will generate the route info: walk -> bus -> walk, etc...
        holder.route_steps.removeAllViews();


        // A 1-based count of segments handled so far; equality with the segment count marks the
        // last one.
        int i = 0;
        for (Segment _mSeg : route.getSegments()) {
            i++;

            Context myCont = (this.context);


            //one icon or label per segment, depending on its transport mode
            switch (_mSeg.getTransportMode()){
                // The walking icon is tinted with the project colour so it matches the text.
                case Walking:
                    ImageView img_walk = new ImageView(myCont);
                    img_walk.setImageDrawable(myCont.getResources().getDrawable(R.drawable.ic_1413901007_walking_256));
                    //set here the same color of the text
                    img_walk.setColorFilter(myCont.getResources().getColor(R.color.project_color));
                    holder.route_steps.addView(img_walk);
                    break;
                // Transit segments show the line type's icon and a label; their transit details
                // and line must be present.
                case PublicTransporation:
                    TextView _route_descr = new TextView(myCont);
                    String short_name;
                    ImageView img_transit = new ImageView(myCont);
                    img_transit.setImageResource(_mSeg.getTransitDetails().getTransitLine().getType().getResourceIcon());

                    // The short name is preferred; without one, the full line name is used and
                    // must then be non-null.
                    if (_mSeg.getTransitDetails().getTransitLine().getShort_name() != null) {
                        short_name = _mSeg.getTransitDetails().getTransitLine().getShort_name().toString();
                    } else {
                        short_name = _mSeg.getTransitDetails().getTransitLine().getName().toString();
                    }

                    _route_descr.setText(short_name);


                    //set here the same color of the text
                    img_transit.setColorFilter(myCont.getResources().getColor(R.color.project_color));
                    holder.route_steps.addView(img_transit);
                    holder.route_steps.addView(_route_descr);
                    break;
                // Other modes show their enum name as text, with a comma added unless the segment
                // is last.
                default:
                    TextView _mText = new TextView(myCont);
                    _mText.setText(_mSeg.getTransportMode().toString());
                    if (route.getSegments().size() != i)
                        _mText.setText(_mText.getText() + ", ");
                    holder.route_steps.addView(_mText);
                    break;
            }

            // An arrow follows each segment but the last, so walk, bus, walk gives icon, arrow,
            // icon and label, arrow, icon.
            if (route.getSegments().size() != i) {
                //here I will print a right arrow to show step progress if there are other elements on the list
                ImageView img_right = new ImageView(myCont);
                img_right.setImageDrawable(myCont.getResources().getDrawable(R.drawable.ic_navigation_next_item));
                //set here the same color of the text
                img_right.setColorFilter(myCont.getResources().getColor(R.color.project_color));
                holder.route_steps.addView(img_right);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views for reuse when a row is recycled.
     */
    class ViewHolder {
        public TextView rt_distance;
        public ImageView show_route_on_map;
        public TextView rt_time;
        public TextView route_arrives_leaves_time;
        public LinearLayout route_steps;
        public TextView route_row;
        public TextView rt_duration;
    }
}
