/*
 * Feeds Lines entries to a spinner. It builds a new black, padded TextView for the closed view and
 * for each drop-down row instead of reusing the view it is given. An entry whose LINE_ID is -1
 * shows only its description, and any other entry shows its code, ": " and its description.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.Lines;

public class AdapterSpinnerLines extends ArrayAdapter<Lines> {
	private Context context;
	private List<Lines> values;

	public AdapterSpinnerLines(Context context, int textViewResourceId, List<Lines> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.values = objects;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Lines getItem(int position) {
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

		Lines _r = values.get(position);

		if (_r.getLINE_ID() == -1) {
			txt
					.setText(_r.getLINE_DESCR());
		}
		else {
			txt
					.setText(_r.getLINE_CODE() + ": "
							+ _r.getLINE_DESCR());
		}

		txt.setPadding(20, 40, 20, 40);
		return txt;
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		// The drop-down row follows the same text rule as getView and ignores cnvtView.
		TextView txt = new TextView(this.context);
		Lines _r = values.get(position);

		if (_r.getLINE_ID() == -1) {
			txt.setText(_r.getLINE_DESCR());
		} else {
			txt.setText(_r.getLINE_CODE() + ": "
					+ _r.getLINE_DESCR());
		}
		txt.setPadding(20, 40, 20, 40);
		txt.setTextColor(Color.BLACK);

		return txt;
	}
}
