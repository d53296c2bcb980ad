/*
 * Lists arrival reminders, one row per reminder, showing the stop, the line and route, the
 * reminder time with its lead in minutes, and the days it repeats. Rows are recycled through a
 * ViewHolder kept in the view tag, so every field of a reused row is rewritten on each bind. The
 * delete button on each row hands that row's reminder and the context to Api.deleteReminders.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;

import java.util.List;

import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;

import utils.DateUtils;
import utils.MyUtils;

public class AdapterReminderArrivals extends ArrayAdapter<ArrivalReminder>
{
	private String TAG = getClass().getSimpleName();
	DatabaseManager db = null;

	List<ArrivalReminder> items;
	MyUtils utils = new MyUtils();
	String response;
	Context context;
	int resource;

	Location location;

	ViewHolder holder;
	SearchResults searchResults;

	public AdapterReminderArrivals(Context context, int resource, List<ArrivalReminder> items)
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
		// holder is shared by all calls and is reassigned on every bind, either from inflation or
		// from the tag.
		holder = null;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null, true);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(com.att.android.tfa.R.id.subtitle);
			holder.detail = (TextView) convertView.findViewById(com.att.android.tfa.R.id.details);
			holder.detail2 = (TextView) convertView.findViewById(com.att.android.tfa.R.id.details2);
			holder.action_delete_button = (Button) convertView.findViewById(com.att.android.tfa.R.id.action_delete_button);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();

		}
		final ArrivalReminder reminder = items.get(position);
		holder.title.setText(reminder.getStop().getSTOP_DESCR());
		String lineAndRoute = reminder.getRoute().getLINE_CODE() + ": " + reminder.getRoute().getROUTE_DESCR();
		holder.subtitle.setText(lineAndRoute);

		// Hour and minute are zero-padded to two digits, so hour 7 and minute 5 give "07:05". The
		// lead time follows, as in "07:05, 10' " plus the localized "before" string.
		String minute = String.valueOf(reminder.getMinute());
		if (minute.length() == 1)
			minute = "0" + minute;
		String hour = String.valueOf(reminder.getHour());
		if (hour.length() == 1)
			hour = "0" + hour;
		holder.detail.setText(hour + ":" + minute + ", " + reminder.getMinutes_before() + "' " + context.getResources().getString(com.att.android.tfa.R.string.before));
		// This must be cleared first, because a recycled row still holds the previous reminder's
		// days and the loop appends to whatever text is already there.
		holder.detail2.setText("");
		// Each day id is turned into its name and appended with ", ", so two days give, for
		// example, "Mon, Tue, ". With no days the text stays empty, and the length check below
		// skips the trim.
		for (Integer dayId : reminder.getDay())
		{
			String dayName = DateUtils.getDayName(dayId, context);
			String text = holder.detail2.getText() + dayName + ", ";
			holder.detail2.setText(text);
		}
		// Strip the trailing ", " after the last day name
		if (holder.detail2.length() >= 2 && holder.detail2.getText().charAt(holder.detail2.length() - 2) == ',')
		{
			CharSequence text2 = holder.detail2.getText().subSequence(0, holder.detail2.length() - 2);
			holder.detail2.setText(text2);
		}
		// A new listener is attached on every bind, so a recycled button deletes the reminder it
		// now shows, captured through the final local.
		holder.action_delete_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Api.deleteReminders(reminder, context);
			}
		});
		return convertView;

	}

	class ViewHolder
	{
		public RelativeLayout relativeLayout;
		public TextView title;
		public TextView subtitle;
		public TextView detail;
		public TextView detail2;
		public Button action_delete_button;
	}
}
