/*
 * Shows each stop as a row with its description in row_name and its street in row_distance. New
 * rows are a RelativeLayout wrapping the inflated resource, and recycled rows are cast back to
 * RelativeLayout, so any convertView passed in must come from this adapter.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.tfa.R;

import java.util.List;

import fenteza.transport.app.model.Stops;

public class AdapterListViewImageText extends ArrayAdapter<Stops> {
	
	
	
	Context context;
	String response;
	int resource;
	
	public AdapterListViewImageText(Context context, int resource, List<Stops> items ) {
		super(context, resource, items);
		this.resource = resource;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Stops item = getItem(position);
		RelativeLayout row = null;
		// Check if the view already exists. If so, no need to inflate it again!
		if (convertView == null) {
			// Inflate a new view
			row = new RelativeLayout(getContext());	  
			LayoutInflater inflater;
			inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing true attaches the inflated layout inside the wrapper, which is the view
			// getView returns.
			inflater.inflate(resource, row, true);
		} else {
			// View already exists, reuse it
			row = (RelativeLayout) convertView;
		}

		TextView rowName = (TextView) row.findViewById(R.id.row_name);
		TextView rowDistance = (TextView) row.findViewById(R.id.row_distance);
		
		rowName.setText(item.getSTOP_DESCR());
		rowDistance.setText(item.getSTOP_STREET());

		return row;
	}

}
