/*
 * Shows one row per segment of a single directions route: a mode icon, a time, the duration and
 * distance, the segment's step instructions, and a coloured strip. Rows are recycled through a
 * ViewHolder stored in the view tag. The colour fill from MyUtils is applied only when a row is
 * first inflated. The time column takes the whole route's departure or arrival time for the first
 * and last rows and the segment's own time elsewhere.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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

import java.util.List;

import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

public class AdapterListViewTransitRouteSegments extends ArrayAdapter<Segment> {

    private String TAG = this.getClass().getSimpleName();
    Context context;
    int resource;
    List<Segment> items;
    /**
     * Supplies the departure and arrival texts shown on the first and last rows.
     */
    Route route;
    DatabaseManager db = null;
    ViewHolder holder;
    String response;
    MyUtils utils = new MyUtils();

    public AdapterListViewTransitRouteSegments(Context context, int resource, List<Segment> items, Route route) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.items = items;
        this.route = route;
        db = DatabaseManager.getInstance(context.getApplicationContext());

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(resource, null, true);

            holder = new ViewHolder();
            holder.start_time = (TextView) convertView.findViewById(R.id.start_time);
            holder.transit_type_img = (ImageView) convertView.findViewById(R.id.transit_type_img);
            holder.html_instructions = (TextView) convertView.findViewById(R.id.html_instructions);
            holder.html_instructions2 = (TextView) convertView.findViewById(R.id.html_instructions2);
            holder.html_instructions3 = (TextView) convertView.findViewById(R.id.html_instructions3);
            holder.rt_duration = (TextView) convertView.findViewById(R.id.rt_duration);
            holder.rt_distance = (TextView) convertView.findViewById(R.id.rt_distance);
            holder.stops_numner = (TextView) convertView.findViewById(R.id.stops_numner);
            holder.line = (TextView) convertView.findViewById(R.id.line);
            holder.transit_details_container = (LinearLayout) convertView.findViewById(R.id.transit_details_container);
            holder.imgline_container = (LinearLayout) convertView.findViewById(R.id.imgline_container);


            convertView.setTag(holder);

            // Applied only on inflation; a recycled row already carries these fills.
            MyUtils.fillColorViewItem(holder.start_time, context.getResources().getColor(R.color.project_color));
            MyUtils.fillColorViewItem(holder.rt_duration, context.getResources().getColor(R.color.project_color));
            MyUtils.fillColorViewItem(holder.rt_distance, context.getResources().getColor(R.color.project_color));
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        Segment mySegment = getItem(position);

        // Transit segments take their icon from the line type, so their transit details and line
        // must be present.
        switch (mySegment.getTransportMode()){
            case Walking:
                holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_1413901007_walking_256));
                break;
            case PublicTransporation:
                holder.transit_type_img.setImageResource(mySegment.getTransitDetails().getTransitLine().getType().getResourceIcon());
                break;
            default:
                holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent));
                break;
        }

        //here I have to check if it's the first element and set the departure time to the right text view
        if ((position == 0) && (getCount()>1)){
            holder.start_time.setText(route.getDepartureTimeText());
        }
        else if((position == getCount()-1) && (getCount()>1)){
            holder.start_time.setText(route.getArrivalTimeText());
        }
        else
        {
            holder.start_time.setText(mySegment.getTime());
        }

        holder.rt_duration.setText(mySegment.getDurationText());
        holder.rt_distance.setText(mySegment.getDistanceText());


        // Both views are hidden on every bind, so a recycled row never shows them.
        holder.html_instructions.setVisibility(View.GONE);

        holder.transit_details_container.setVisibility(View.GONE);

        //join the instructions of the steps, separated by line breaks
        holder.html_instructions2.setText("");
        // The steps' instructions are joined with line breaks and parsed as HTML once, so steps A
        // and B become "A", a line break, then "B", with no break after the last step. Null steps
        // leave the text empty.
        if(mySegment.getSteps() != null){
            // i counts steps handled so far; when it equals the size, the last step was added and
            // no break follows it.
            int i = 0;
            String instructions = "";
            for(Segment _step:mySegment.getSteps()){
                i++;
                instructions += _step.getInstruction();
                if(i!=mySegment.getSteps().size())
                    instructions += " <br ></br>";
            }
            // The joined text is parsed as HTML in a single pass, so tags inside each step's
            // instruction are rendered.
            holder.html_instructions2.setText(Html.fromHtml(instructions));
        }


        //colour the line strip by transport mode

        switch (mySegment.getTransportMode()) {
            case Walking:
                // Walking segments always get this fixed green.
                int mainPallette = Color.parseColor("#94C947");
                holder.imgline_container.setBackgroundColor(mainPallette);
                break;
            case PublicTransporation:
                String color_as_string = mySegment.getTransitDetails().getTransitLine().getColor();
                // A line with no colour gets this default blue; a colour string Color.parseColor
                // cannot read throws IllegalArgumentException.
                if(color_as_string == null)
                    color_as_string = "#529BF6";
                holder.imgline_container.setBackgroundColor(Color.parseColor(color_as_string));
                break;
            default:
                // Other modes get no strip colour.
                holder.imgline_container.setBackgroundColor(Color.TRANSPARENT);
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's child views for reuse when a row is recycled.
     */
    class ViewHolder {
        public ImageView transit_type_img;
        public TextView start_time;
        public TextView rt_duration;
        public TextView rt_distance;
        public LinearLayout transit_details_container;
        public TextView line;
        public TextView stops_numner;
        public TextView html_instructions;
        public TextView html_instructions2;
        public TextView html_instructions3;
        public LinearLayout imgline_container;
    }
}
