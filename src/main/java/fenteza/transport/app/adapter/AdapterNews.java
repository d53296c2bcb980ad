/*
 * Binds a list of News items to rows that show each item's title and the date it was added.
 * getView reuses a row view when the list passes one back, and reaches its two text views through
 * the ViewHolder stored in the view's tag. It inflates the resource layout only for a new row.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import fenteza.transport.app.model.News;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

public class AdapterNews extends ArrayAdapter<News> {

	private String TAG = getClass().getSimpleName();
	DatabaseManager db = null;

	List<News> items;
	MyUtils utils = new MyUtils();
	String response;
	Context context;
	int resource;

	Location location;

	ViewHolder holder;
	SearchResults searchResults;

	public AdapterNews(Context context, int resource, List<News> items)
	{
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.items = items;

		db = DatabaseManager.getInstance(context.getApplicationContext());

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// holder is a field shared by every call, so it is reset here and then set either from a
		// fresh inflation or from the recycled view's tag before any text is written.
		holder = null;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null, true);

			holder = new ViewHolder();
			holder.title =	(TextView)convertView.findViewById(R.id.title);
			holder.subtitle = (TextView)convertView.findViewById(com.att.android.tfa.R.id.subtitle);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();

		}
		holder.title.setText(items.get(position).getN_title());
		// The stored value is multiplied by 1000 to turn seconds into milliseconds and is
		// formatted in UTC, so 86400 shows as "02/01/1970" whatever the device time zone.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		holder.subtitle.setText(format.format(items.get(position).getN_date_added()*1000L));
		return convertView;
	}
	class ViewHolder
	{
		public RelativeLayout relativeLayout;
		public TextView title;
		public TextView subtitle;

	}
}
