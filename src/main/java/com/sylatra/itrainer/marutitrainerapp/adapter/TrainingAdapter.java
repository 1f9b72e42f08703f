/*
 * Shows a list of trainings. Each row gives the start date split into day, month, time and AM/PM,
 * plus the program name, the venue and a status badge. The badge text, its colours and the side
 * stripe are chosen by checking substrings of the training's status. The hideDate flag controls,
 * for the whole list, whether a date header appears above each row.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainingAdapter extends BaseAdapter{
	Context context ;
	List<TrainingResponse> trainings =new ArrayList<TrainingResponse>();
	/**
	 * When true, every row's date header is removed from the layout; when false, each row shows a
	 * day label derived from its start date.
	 */
	boolean hideDate;
	
	public TrainingAdapter(Context context, List<TrainingResponse> trainings, boolean hideDate) {
		this.context = context;
		this.trainings = trainings;
		this.hideDate = hideDate;
	}
	
	@Override
	public int getCount() {
		// trainings must not be null.
		return trainings.size();
	}

	@Override
	public Object getItem(int position) {
		return trainings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		TrainingHolder holder;

		// Rows are inflated only when the ListView has none to recycle; the holder travels with
		// the view as its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.upcoming_training_list, null);

			holder = new TrainingHolder();
			holder.dateHeader = (TextView) view.findViewById(R.id.txtHeader);
			holder.day = (TextView) view.findViewById(R.id.txtDay);
			holder.month = (TextView) view.findViewById(R.id.txtMonth);
			holder.time = (TextView) view.findViewById(R.id.txtTime);
			holder.amPm = (TextView) view.findViewById(R.id.txtAmPm);
			holder.programName = (TextView) view.findViewById(R.id.txtProgramName);
			holder.venue = (TextView) view.findViewById(R.id.txtVenue);
			holder.status = (TextView) view.findViewById(R.id.txtStatus);
			holder.statusStripe = view.findViewById(R.id.viewHeader);
			
			view.setTag(holder);

		} else {
			holder = (TrainingHolder) view.getTag();
		}
		bind(holder,trainings.get(position));
		return view;
	}
	
	private void bind(TrainingHolder holder,TrainingResponse training) {
		// A null entry skips binding entirely.
		if(training!=null){
			// Visibility is set in both branches, so a recycled row never keeps the other state.
			if(hideDate)
				holder.dateHeader.setVisibility(View.GONE);
			else {
				holder.dateHeader.setVisibility(View.VISIBLE);
				holder.dateHeader.setText(DateUtils.getDayLabel(training.getRofrmdate()));
			}
			// All four date parts come from getRofrmdate, the same date used for the header label.
			holder.day.setText(DateUtils.getDayOfMonth(training.getRofrmdate()));
			holder.month.setText(DateUtils.getMonthNameFromString(training.getRofrmdate()));
			holder.time.setText(DateUtils.getTimeHourMinute(training.getRofrmdate()));
			holder.amPm.setText(DateUtils.getAmPm(training.getRofrmdate()));
			holder.programName.setText(AppUtils.nullToEmpty(training.getPrgName()));
			holder.venue.setText(AppUtils.nullToEmpty(training.getPrgVenue()));
			// The checks run in order. A status containing "Cancelled" wins, then one containing
			// "Completed" or "Submit", and anything else, including an empty or null status, shows
			// SCHEDULED. For example, "Submitted" falls into the second branch.
			if (!AppUtils.isEmpty(training.getStatus()) && training.getStatus().contains("Cancelled")) {
				holder.status.setText("CANCELLED");
				holder.status.setTextColor(ContextCompat.getColor(context,R.color.orangeRounded));
				holder.status.setBackgroundResource(R.drawable.red_rectangle);
				// Every branch sets the text, colour, background and stripe, so no value carries
				// over from a recycled row.
				holder.statusStripe.setBackgroundResource(R.color.calenderRed);
			} else if (!AppUtils.isEmpty(training.getStatus()) && (training.getStatus().contains("Completed") || training.getStatus().contains("Submit"))) {
				holder.status.setText("Completed");
				holder.status.setTextColor(ContextCompat.getColor(context,R.color.green));
				holder.status.setBackgroundResource(R.drawable.edit_text_green);
				holder.statusStripe.setBackgroundResource(R.color.listViewBackground);
			} else {
				holder.status.setText("SCHEDULED");
				holder.status.setTextColor(ContextCompat.getColor(context,R.color.green));
				holder.status.setBackgroundResource(R.drawable.edit_text_green);
				holder.statusStripe.setBackgroundResource(R.color.listViewBackground);
			}
		}
	}
	
	/**
	 * Looks up the row's views once for each inflated layout.
	 */
	class TrainingHolder{
		TextView dateHeader;
		TextView day;
		TextView month;
		TextView time;
		TextView amPm;
		TextView programName;
		TextView venue;
		TextView status;
		View statusStripe;
	}
}
