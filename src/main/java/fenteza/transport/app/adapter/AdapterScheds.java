/*
 * Lists the departure times of a schedule, one row per ScheduleInfo, marking times that have
 * remarks with an asterisk and colouring the time nearest to now. A title may also get the item's
 * own line code in brackets when that code differs from the code of the line being viewed. That
 * code comes from either the selected Lines entry or the MasterLine, depending on
 * ApplicationController.MasterLinesNotUsedForUI. ScheduleInfo is built from Schedules records
 * through fromScheduleList or fromSchedule, and its line code is filled in only through
 * setLineIdGr.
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

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

public class AdapterScheds extends ArrayAdapter<AdapterScheds.ScheduleInfo>
{

	private String TAG = getClass().getSimpleName();
	DatabaseManager db = null;

	List<ScheduleInfo> items;
	MyUtils utils = new MyUtils();
	String response;
	Context context;
	int resource;

	MasterLine masterLine;

	Location location;

	ViewHolder holder;
	SearchResults searchResults;
	Lines selectedline;

	public AdapterScheds(Context context, int resource, List<ScheduleInfo> items, MasterLine masterLine, Lines selectedline)
	{
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.masterLine = masterLine;
		this.items = items;
		db = DatabaseManager.getInstance(context.getApplicationContext());
		this.selectedline = selectedline;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		holder = null;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null, true);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(com.att.android.tfa.R.id.subtitle);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The suffix stays empty unless a comparison below finds a different code. Anything thrown
		// inside the try, such as a null code, also leaves it empty.
		String _extra_message = "";
		try{
		String scheduleCode = masterLine.getCode();
		// When neither isOASTH nor isOASA is set, one leading zero is removed, so "040" becomes
		// "40" before it is compared.
		if (!ApplicationController.isOASTH && scheduleCode != null && scheduleCode.startsWith("0") && !ApplicationController.isOASA)
		{
			scheduleCode = scheduleCode.substring(1, scheduleCode.length());

		}
		if (ApplicationController.MasterLinesNotUsedForUI)
		{
			if (selectedline.getLINE_CODE().compareTo(items.get(position).getLineIdGr()) != 0)
			{
				_extra_message = " (" + items.get(position).getLineIdGr() + ")";
			}
		}
		else
		{

			// With code "40" and an item whose lineIdGr is "40A" at time "07:30", the title reads
			// "07:30 (40A)".
			if (scheduleCode.compareTo(items.get(position).getLineIdGr()) != 0)
			{
				_extra_message = " (" + items.get(position).getLineIdGr() + ")";
			}
		}
		}catch(Exception e){

		}


		holder.title.setText(items.get(position).getTime() + _extra_message);

		if (items.get(position).hasMRemarks())
		{
			holder.title.setText(holder.title.getText() + " *");
		}

		// Both branches set a colour, so a recycled row does not keep the highlight that belonged
		// to another time.
		if (items.get(position).isNearestTimeToNow())
		{
			holder.title.setTextColor(context.getResources().getColor(com.att.android.tfa.R.color.project_color));
		}
		else
		{
			holder.title.setTextColor(context.getResources().getColor(com.att.android.tfa.R.color.l_blue));

		}

		return convertView;
	}

	class ViewHolder
	{
		public RelativeLayout relativeLayout;
		public TextView title;
		public TextView subtitle;

	}


	public static class ScheduleInfo
	{
		private String time;
		private String lineIdGr;
		private String remarks;
		private boolean isNearestTimeToNow;

		public ScheduleInfo(String time, String remarks, boolean isNearestTimeToNow)
		{
			this.time = time;
			this.remarks = remarks;
			this.isNearestTimeToNow = isNearestTimeToNow;
		}

		/**
		 * Builds one ScheduleInfo per Schedules, in the same order. Each uses the start time, the
		 * description as remarks and isNext as the nearest-time flag, while lineIdGr stays null.
		 */
		public static List<ScheduleInfo> fromScheduleList(List<Schedules> list)
		{
			List<ScheduleInfo> result = new ArrayList<>();
			for (Schedules s : list)
			{
				result.add(fromSchedule(s));
			}

			return result;
		}

		public static ScheduleInfo fromSchedule(Schedules s)
		{
			return new ScheduleInfo(s.getSde_start1(), s.getSde_descr1(), s.isNext());
		}

		public String getTime()
		{
			return time;
		}

		public void setTime(String time)
		{
			this.time = time;
		}

		public String getRemarks()
		{
			return remarks;
		}

		public void setRemarks(String remarks)
		{
			this.remarks = remarks;
		}

		public boolean isNearestTimeToNow()
		{
			return isNearestTimeToNow;
		}

		public void setNearestTimeToNow(boolean isNearestTimeToNow)
		{
			this.isNearestTimeToNow = isNearestTimeToNow;
		}

		public String getLineIdGr() {
			return lineIdGr;
		}

		public void setLineIdGr(String lineIdGr){
			this.lineIdGr = lineIdGr;
		}

		public boolean hasMRemarks()
		{
			return this.remarks != null && !this.remarks.equals("");
		}

		/**
		 * Joins time and remarks with "_", so "07:30" with remarks "X" gives "07:30_X". Two
		 * entries with the same time and remarks get the same key.
		 */
		public String getUniqueKey()
		{
			return time + "_" + remarks;
		}
	}
}
