/*
 * Lists transit stops as rows, each showing the stop's name, its distance and street, its
 * terminals, and a strip of arriving line codes with the first arrival time of each route. getView
 * reuses rows through a ViewHolder kept in the row's tag. It re-tags the two buttons with the
 * current position on every bind, so their click listeners read the row being shown. The favourite
 * button writes through the database singleton taken in the constructor. The map button starts the
 * stops map screen with a one-stop list, the current location and, when present, the search
 * keyword.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.tfa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActStopsMap;

import utils.MyUtils;

public class AdapterListViewStops extends ArrayAdapter<Stops> {

    private String TAG = this.getClass().getSimpleName();
    Context context;
    int resource;
    List<Stops> items;
    /**
     * Singleton taken from the application context, so it does not hold on to the activity passed
     * in.
     */
    DatabaseManager db = null;
    /**
     * Shared by every getView call and overwritten on each one; the click listeners read their row
     * from the view tag instead.
     */
    ViewHolder holder;
    String response;
    /**
     * May be null; the map click then replaces it in this field with a provider-less Location,
     * whose latitude and longitude are 0.
     */
    Location location;
    /**
     * Optional; when present, its keyword becomes the map screen's title.
     */
    SearchResults searchResults;
    MyUtils utils = new MyUtils();

    public AdapterListViewStops(Context context, int resource, List<Stops> items, Location location, SearchResults searchResults) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.items = items;
        db = DatabaseManager.getInstance(context.getApplicationContext());
        this.location = location;
        this.searchResults = searchResults;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Cleared first so each call works only with the holder of the view it returns.
        holder = null;

        // Views are inflated and listeners attached only for a fresh row; a recycled row keeps its
        // holder and listeners.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the attach flag has no effect, and the inflated row itself is
            // returned.
            convertView = mInflater.inflate(resource, null, true);

            holder = new ViewHolder();
            holder.add_fav = (ImageButton) convertView.findViewById(R.id.add_fav);
            holder.arrivals_text_view_cont = (LinearLayout) convertView.findViewById(R.id.arrivals_container);
            holder.rowDist = (TextView) convertView.findViewById(R.id.row_distance);
            holder.rowName = (TextView) convertView.findViewById(R.id.row_name);
            holder.show_on_map = (ImageButton) convertView.findViewById(R.id.show_loc);
            holder.stop_terminals = (TextView) convertView.findViewById(R.id.stop_terminals);
            holder.stop_terminals_label = (TextView) convertView.findViewById(R.id.stop_terminals_label);


            holder.show_on_map.setTag(position);
            holder.add_fav.setTag(position);

            holder.add_fav.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read from the tag at click time rather than captured,
                    // because a recycled row keeps this listener while showing another stop.
                    int position = (Integer) v.getTag();
                    Log.d(TAG, "selected" + v.isSelected());
                    // The flag is taken from the button's selected state; this handler does not
                    // change that state itself.
                    items.get(position).setFavorite(v.isSelected());
                    // Selected means the stop is removed from favourites and unselected means it
                    // is added; the first argument is always 1.
                    if (v.isSelected()) {
                        //I have to remove this favorire from db
                        db.deleteFavorite(1, items.get(position).getSTOP_ID());
                        // The database is closed after each single write.
                        db.close();
                    } else {
                        //I have to add this favorite to db
                        db.insertFavorite(1, items.get(position).getSTOP_ID());
                        db.close();
                    }
                }
            });

            holder.show_on_map.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    //here I create a fake stops list to pass to ActStopsMap
                    //in order to show only the single stop
                    ArrayList<Stops> _stops = new ArrayList<Stops>();
                    // A copy without lines and arriving routes is sent, so the row keeps its
                    // arrivals.
                    Parcel parcel = Parcel.obtain();
                    // The Parcel round trip gives a separate Stops object, so clearing its lists
                    // below leaves the list item untouched.
                    items.get(position).writeToParcel(parcel, 0);
                    // Rewinds to the start; without this, reading would begin after the written
                    // data.
                    parcel.setDataPosition(0);
                    Stops stop = Stops.CREATOR.createFromParcel(parcel);
                    // Returns the Parcel to the pool once the copy is built; it must not be used
                    // after this.
                    parcel.recycle();
                    stop.setLines(new ArrayList<>());
                    stop.setArrivingRoutes(new ArrayList<>());
                    _stops.add(stop);

                    // Replacing a null location here means a stop can still be shown when no
                    // location fix was passed in.
                    if (location == null) {
                        location = new Location("");
                    }
                    // Started from the application context, which has no activity task, so
                    // FLAG_ACTIVITY_NEW_TASK is required.
                    Intent myintent = new Intent(v.getContext().getApplicationContext(), ActStopsMap.class)
                            .putExtra("Stops", _stops)
                            .putExtra("curLat", location.getLatitude())
                            .putExtra("curLon", location.getLongitude()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The title extra is added only for search results; otherwise the map screen
                    // gets none.
                    if (searchResults != null) {
                        myintent.putExtra("Title", searchResults.getKeyword());
                    }
                    v.getContext().getApplicationContext().startActivity(myintent);


                }
            });

            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the holder stored when it was inflated.
            holder = (ViewHolder) convertView.getTag();

        }
        //I have to set the tag here aswell because holder passes tag from the other
        //row see above at holder = (ViewHolder) convertView.getTag();
        holder.add_fav.setTag(position);
        holder.show_on_map.setTag(position);

        // All three maps are keyed by route id; a repeated id keeps the later route's line code
        // and description and collects the arrivals of both.
        HashMap<Integer, List<Arrivals>> arrivalsHashMap = new HashMap<Integer, List<Arrivals>>();
        HashMap<Integer, String> LineCodesHashMap = new HashMap<Integer, String>();
        HashMap<Integer, String> DescrHashMap = new HashMap<Integer, String>();

        // Clears pills left by the stop this recycled row showed before.
        holder.arrivals_text_view_cont.removeAllViews();

        // The list must be non-null, since its size is read directly.
        List<Routes> arrivingRoutes = getItem(position).getArrivingRoutes();

        if (arrivingRoutes.size() > 0) {
            for (Routes r : arrivingRoutes) {
                LineCodesHashMap.put(r.getROUTE_ID(), r.getLINE_CODE());
                DescrHashMap.put(r.getROUTE_ID(), r.getROUTE_DESCR() == null ? "" : r.getROUTE_DESCR());
                // Groups arrivals per route id; a route with no arrivals gets no entry and so no
                // pill.
                for (Arrivals a : r.getRoute_Arrivals()) {
                    List<Arrivals> _arr = arrivalsHashMap.get(r.getROUTE_ID());
                    if (_arr == null) {
                        _arr = new ArrayList<Arrivals>();
                    }
                    _arr.add(a);
                    arrivalsHashMap.put(r.getROUTE_ID(), _arr);
                }
            }

            // Becomes true once any route contributes a first arrival time.
            boolean must_show_arrivals = false;

            // one line code + first arrival time per route
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // HashMap keys have no set order, so pills may not follow the order of the arriving
            // routes.
            Set<Integer> arr = arrivalsHashMap.keySet();
            for (Integer id : arr) {
                // Inflated with no parent, so the layout's own root params are dropped; params are
                // set on the wrapper below.
                TextView textview = (TextView) inflater.inflate(R.layout.arriving_route_text_view, null);

                textview.setTextAppearance(convertView.getContext(), R.style.ArrivingRouteTextView);

                try {
                    // A failure while setting the line code is ignored and leaves the inflated
                    // text.
                    textview.setText(LineCodesHashMap.get(id));
                } catch (Exception ex) {
                }

                String _show_time = "";

                List<Arrivals> myListArrivals = arrivalsHashMap.get(id);
                // Only the first arrival is used: a BTime2 of 5 gives the text 5'.
                for (Arrivals myArr : myListArrivals) {
                    _show_time = myArr.getBTime2() + "'";
                    must_show_arrivals = true;
                    break;
                }

                TextView textviewtime = new TextView(convertView.getContext());


                textviewtime.setTextAppearance(convertView.getContext(), R.style.ArrivingRouteTimeTextView);
                textviewtime.setText(_show_time);
                // Padding and the margin below are raw pixels, not density-scaled.
                textviewtime.setPadding(10, 0, 5, 0);


                LinearLayout myLayoutArrival = new LinearLayout(convertView.getContext());
                myLayoutArrival.addView(textview);
                myLayoutArrival.addView(textviewtime);
                myLayoutArrival.setBackgroundColor(convertView.getResources().getColor(R.color.yellow_back));
                myLayoutArrival.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 25, 0);
                myLayoutArrival.setLayoutParams(params);


                holder.arrivals_text_view_cont.addView(myLayoutArrival);
            }


            // INVISIBLE keeps the strip's space when routes exist but none has an arrival; GONE
            // below collapses it when there are no arriving routes.
            if (!must_show_arrivals) {
                holder.arrivals_text_view_cont.setVisibility(View.INVISIBLE);
            } else {
                holder.arrivals_text_view_cont.setVisibility(View.VISIBLE);

            }

        } else {
            holder.arrivals_text_view_cont.setVisibility(View.GONE);
        }

        Location myLocation = new Location("temp");
        myLocation.setLatitude(getItem(position).getSTOP_LAT());
        myLocation.setLongitude(getItem(position).getSTOP_LNG());


        // The favourite button is hidden on every row, whatever the stop's favourite state.
        holder.add_fav.setVisibility(View.GONE);
        holder.rowName.setText(getItem(position).getSTOP_DESCR());

        if (holder.rowDist != null) {
            // Rounded to two decimals: 1.234 becomes 1.23 and shows as 1.23 km. followed by the
            // street.
            double _distance = utils.round(getItem(position).getDistance(), 2);
            // A distance of 0.0001 or less, such as 0, shows only the street, or nothing when the
            // street is missing.
            if (_distance > 0.0001) {
                // The literal text null is treated the same as a missing street.
                if ((getItem(position).getSTOP_STREET() != null) && (getItem(position).getSTOP_STREET().compareTo("null") != 0))
                    holder.rowDist.setText(String.valueOf(_distance) + " km. " + getItem(position).getSTOP_STREET());
                else
                    holder.rowDist.setText(String.valueOf(_distance) + " km.");
            } else if ((getItem(position).getSTOP_STREET() != null) && (getItem(position).getSTOP_STREET().compareTo("null") != 0))
                holder.rowDist.setText(getItem(position).getSTOP_STREET());
            else
                holder.rowDist.setText("");


        }

        if (holder.stop_terminals != null) {
            if (getItem(position).getArriving_routes_terminals() != null) {
                holder.stop_terminals.setText(getItem(position).getArriving_routes_terminals());
            }
        }


        String stop_terminal = getItem(position).getArriving_routes_terminals();

        // With terminals, the text and its label are shown and the text scrolls inside its view;
        // without them, both are hidden but keep their space.
        if (holder.stop_terminals != null) {
            if (stop_terminal != null) {
                holder.stop_terminals.setText(stop_terminal);
                holder.stop_terminals.setVisibility(View.VISIBLE);
                holder.stop_terminals_label.setVisibility(View.VISIBLE);
                holder.stop_terminals.setMovementMethod(new ScrollingMovementMethod());
            } else {
                holder.stop_terminals.setVisibility(View.INVISIBLE);
                holder.stop_terminals_label.setVisibility(View.INVISIBLE);
            }
        }


        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        public LinearLayout arrivals_text_view_cont;
        public TextView rowName;
        public TextView rowDist;
        public ImageButton show_on_map;
        public ImageButton add_fav;
        public RelativeLayout relativeLayout;
        public TextView stop_terminals_label;
        public TextView stop_terminals;
    }
}
