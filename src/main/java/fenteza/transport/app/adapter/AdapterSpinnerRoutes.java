/*
 * Feeds Routes entries to a spinner as plain black TextViews, each holding a route's description,
 * in an order fixed once when the adapter is built.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.att.android.tfa.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fenteza.transport.app.model.Routes;

public class AdapterSpinnerRoutes extends ArrayAdapter<Routes> {
	private Context context;
	private List<Routes> values;

	public AdapterSpinnerRoutes(Context context, int textViewResourceId, List<Routes> values) {
		super(context, textViewResourceId, values);
		this.context = context;
		// Sorts the caller's list in place by ROUTE_TYPE and then by description length, so
		// (2,"AB"), (1,"ABCDE"), (1,"AB") become (1,"AB"), (1,"ABCDE"), (2,"AB"). The superclass
		// holds the same list object, so its order matches values.
		Collections.sort(values, new Comparator<Routes>() {
			public int compare(Routes s1, Routes s2) {
				int ret = Integer.valueOf(s1.getROUTE_TYPE()).compareTo(s2.getROUTE_TYPE());
				if (ret == 0) {
					ret = Integer.valueOf(s1.getROUTE_DESCR().length()).compareTo(s2.getROUTE_DESCR().length());
				}
				return ret;
			}
		});
		this.values = values;

	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Routes getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt = new TextView(context);
		txt.setTextColor(Color.BLACK);

		txt.setText(values.get(position).getROUTE_DESCR());

		txt.setPadding(20, 30, 10, 30);
		return txt;
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		TextView txt = new TextView(this.context);
		txt.setTextColor(Color.BLACK);

		txt.setPadding(20, 30, 10, 30);
		txt.setText(values.get(position).getROUTE_DESCR());

		return txt;
	}

	/**
	 * Maps a route type to a string resource: type 1 gives the metavash string, type 2 gives the
	 * epistrofh string, and any other type gives an empty string.
	 */
	public String getRouteText(Routes _r) {
		return (_r.getROUTE_TYPE() == 1) ? context.getApplicationContext().getResources().getString(R.string.metavash) : (_r.getROUTE_TYPE() == 2) ? context.getApplicationContext()
				.getResources().getString(R.string.epistrofh) : (_r.getROUTE_TYPE() == 2) ? context.getApplicationContext().getResources().getString(R.string.epistrofh) : "";
	}

}
