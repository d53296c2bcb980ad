/*
 * Feeds SchedulesCats entries to a spinner, showing each entry's getSdc_desc text in a new black,
 * padded TextView for the closed view and for each drop-down row.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.SchedulesCats;

public class AdapterSpinnerShcedulesCats extends ArrayAdapter<SchedulesCats> {
	private Context context;
	private List<SchedulesCats> values;

	public AdapterSpinnerShcedulesCats(Context context, int textViewResourceId, List<SchedulesCats> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.values = objects;

	}

	/**
	 * Count, item and id all read the list passed to the constructor, and an item's id is simply
	 * its position.
	 */
	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public SchedulesCats getItem(int position) {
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

		txt.setText(values.get(position).getSdc_desc());

		txt.setPadding(20, 30, 10, 30);
		return txt;
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		// A fresh view is built for every row instead of reusing cnvtView.
		TextView txt = new TextView(this.context);
		txt.setText(values.get(position).getSdc_desc());
		txt.setPadding(20, 30, 10, 30);
		txt.setTextColor(Color.BLACK);
		return txt;
	}

}
