/*
 * Shows one row per training day with its date, a "DayN" label and a look that depends on the
 * day's status. getView picks colors, the arrow icon and which of two sub-layouts to show from
 * each DateCommonList status. Completed days also look up a present count in the database through
 * TrainingDao, using the presentOverrides map, keyed by date, when that count is "0". Because rows
 * are recycled, every status branch sets the background, text colors and arrow itself.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TrainingDateAdapter extends BaseAdapter {
	Context context;
	List<DateCommonList> dates;
	/**
	 * Maps a date string, in the same form as DateCommonList.date, to the present count shown when
	 * the database reports "0" for that day.
	 */
	HashMap<String, String> presentOverrides;

	public TrainingDateAdapter(Context context, List<DateCommonList> dates,
			HashMap<String, String> presentOverrides) {
		this.context = context;
		this.dates = dates;
		this.presentOverrides = presentOverrides;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int pos) {
		return dates.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row position serves as the item id.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.detail_list_item, null);
			holder = new ViewHolder();
			
			holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.llParent);
			holder.statusScheduleLayout = (LinearLayout) convertView.findViewById(R.id.rlStatusSchedule);
			holder.dateText = (TextView) convertView.findViewById(R.id.txtDate);
			holder.dayText = (TextView) convertView.findViewById(R.id.txtNumDay);
			holder.statusText = (TextView) convertView.findViewById(R.id.txtStatus);
			holder.presentCountText = (TextView) convertView.findViewById(R.id.txtPresentCount);
			holder.scheduleText = (TextView) convertView.findViewById(R.id.txtSchedule);
			holder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.rlStatus);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.imgArrow);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The date helper's output is parsed as HTML before it is displayed.
		holder.dateText.setText(Html.fromHtml(DateUtils
				.getDayWithSuffixShortMonth(dates.get(position).date)));
		// Labels are 1-based with no space, so position 0 gives "Day1". The same text is passed to
		// countPresent below, so changing this format changes that lookup.
		holder.dayText.setText("Day" + String.valueOf(position + 1));
		
		// "Cancelled" and "Completed" are matched ignoring case. A cancelled day shows the
		// schedule line in red and hides the present-count block.
		if (dates.get(position).status.equalsIgnoreCase("Cancelled")) {
			holder.parentLayout.setBackgroundResource(R.color.white);
			holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
			holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
			holder.scheduleText.setTextColor(ContextCompat.getColor(context, R.color.calenderRed));
			holder.arrowImage.setImageResource(R.drawable.arrow_right);
			
			holder.scheduleText.setText("Cancelled");
			holder.statusLayout.setVisibility(View.GONE);
			holder.statusScheduleLayout.setVisibility(View.VISIBLE);
			
		} else if (dates.get(position).status.equalsIgnoreCase("Completed")) {
			holder.parentLayout.setBackgroundResource(R.color.white);
			holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
			holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
			holder.scheduleText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
			holder.arrowImage.setImageResource(R.drawable.blue_arrow_right);
			
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.statusScheduleLayout.setVisibility(View.GONE);
			
			// A new TrainingDao is built on each bind, and the count is looked up by the training
			// id and the day label set above, for example "Day3".
			String presentCount = new TrainingDao(context).countPresent(
					dates.get(position).trainingId,
					holder.dayText.getText().toString());
			// The override replaces only an exact "0" result, and only when the map has an entry
			// for this date; any other result is shown as returned.
			if(presentCount!=null && presentCount.equals("0") && presentOverrides.containsKey(dates.get(position).date)){
				presentCount = presentOverrides.get(dates.get(position).date);
			}

			holder.presentCountText.setText("Present " + presentCount);
		} else {
			// Every status other than cancelled or completed hides the present-count block and
			// shows the schedule line.
			holder.statusLayout.setVisibility(View.GONE);
			holder.statusScheduleLayout.setVisibility(View.VISIBLE);
			
			if (dates.get(position).status.equalsIgnoreCase("On Going")) {
				holder.parentLayout.setBackgroundResource(R.color.blueBack);
				holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.white));
				holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
				holder.scheduleText.setTextColor(ContextCompat.getColor(context, R.color.white));
				holder.arrowImage.setImageResource(R.drawable.white_arrow);
				
				holder.scheduleText.setText("On Going");
			} else {
				// Clears schedule text left over from a recycled row, because the cases below set
				// text only for "Closed".
				holder.scheduleText.setText("");
				// Today's date is formatted as dd/MM/yyyy and compared as a string, so it matches
				// only when DateCommonList.date uses exactly that form, with day and month padded
				// to two digits.
				String currDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
				// A day that is today gets the blue highlighted look even when its status is
				// "Closed".
				if (currDate.equals(dates.get(position).date)) {
					holder.parentLayout.setBackgroundResource(R.color.blueBack);
					holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.scheduleText.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.arrowImage.setImageResource(R.drawable.white_arrow);
					
				} else {
					// Unlike the status checks above, "Closed" is compared case-sensitively.
					if (dates.get(position).status.equals("Closed")) {
						holder.parentLayout.setBackgroundResource(R.color.white);
						holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
						holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
						holder.scheduleText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
						holder.arrowImage.setImageResource(R.drawable.blue_arrow_right);
						holder.scheduleText.setText("Closed");
					} else {
						holder.parentLayout.setBackgroundResource(R.color.white);
						holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
						holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
						holder.scheduleText.setTextColor(ContextCompat.getColor(context, R.color.textColorListView));
						holder.arrowImage.setImageResource(R.drawable.blue_arrow_right);
						
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views, looked up once at inflation and reused through the convertView tag.
	 */
	class ViewHolder {
		LinearLayout parentLayout, statusScheduleLayout;
		TextView dateText, dayText, statusText, scheduleText, presentCountText;
		RelativeLayout statusLayout;
		ImageView arrowImage;
	}
}
