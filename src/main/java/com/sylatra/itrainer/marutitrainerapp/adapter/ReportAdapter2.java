/*
 * Builds a read-only report row per nominee: name, an MSPIN or mobile label, pre-test score,
 * post-test score and ratings. Each row nests a horizontal ReportAdapter with one "DayN" column
 * per training day. The day range is looked up for each nominee's own trainingId, so rows from
 * different trainings can have different column counts. Each nested adapter receives the full
 * nominees list and the row position.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.CommonNomineeDetails;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CommonNomineeDetails> nominees;
    private Context context;

    public ReportAdapter2(Context context, List<CommonNomineeDetails> nominees) {

        this.nominees = nominees;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty report rather than an error.
        return nominees != null ? nominees.size() : 0;
    }

    /**
     * viewType is not used; every row inflates vertical_report_view.
     */
    public ReportHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_report_view, null);
        return new ReportHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ReportHolder) holder, position);
    }

    public void bindHolder(final ReportHolder holder, final int position) {
        holder.nameView.setText(AppUtils.nullToEmpty(nominees.get(position).name));
        // MSPINs shorter than 10 characters are labelled "MSPIN : "; an empty or longer one shows
        // the mobile number instead.
        if (!AppUtils.isEmpty(nominees.get(position).mspin) && nominees.get(position).mspin.length() < 10) {
            holder.mspinView.setText("MSPIN : " + AppUtils.nullToEmpty(nominees.get(position).mspin));
        } else {
            holder.mspinView.setText( "MOB. " +AppUtils.nullToEmpty(nominees.get(position).mobile));
        }
        // Null scores or ratings show as empty text.
        holder.preScoreView.setText(AppUtils.nullToEmpty(nominees.get(position).preScore));
        holder.postScoreView.setText(AppUtils.nullToEmpty(nominees.get(position).postScore));
        holder.ratingsView.setText(AppUtils.nullToEmpty(nominees.get(position).ratings));
        // Only the day-of-month numbers are compared, to tell single-day trainings from multi-day
        // ones.
        int fromDate = Integer.parseInt(DateUtils.getDayOfMonth(new TrainingDao(context).
                getRoFromDate(nominees.get(position).trainingId)));
        int toDate = Integer.parseInt(DateUtils.getDayOfMonth(new TrainingDao(context).
                getRoToDate(nominees.get(position).trainingId)));
        List<Date> datesBetween = DateUtils.getDatesBetween(DateUtils.convertToDayFirstDate(new TrainingDao(context).
                getRoFromDate(nominees.get(position).trainingId)), DateUtils.convertToDayFirstDate(new TrainingDao(context).
                getRoToDate(nominees.get(position).trainingId)));
        // One column per training day
        ArrayList<String> days = new ArrayList<>();
        // For example, dates giving four entries in datesBetween produce Day1 to Day4, while equal
        // day numbers produce just Day1.
        if (toDate != fromDate) {
            for (int i = 0; i < datesBetween.size(); i++)
                days.add("Day" + (i + 1));
        } else
            days.add("Day1");
        // A new nested adapter and layout manager are set on each bind, replacing whatever a
        // recycled row held.
        ReportAdapter reportAdapter = new ReportAdapter(context, nominees, days, position);
        holder.dayRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.dayRecycler.setAdapter(reportAdapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class ReportHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;
        protected TextView mspinView;
        protected TextView preScoreView;
        protected TextView postScoreView;
        protected TextView ratingsView;
        RecyclerView dayRecycler;

        public ReportHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtName);
            mspinView = (TextView) view.findViewById(R.id.txtMspin);
            preScoreView = (TextView) view.findViewById(R.id.txtPreScore);
            postScoreView = (TextView) view.findViewById(R.id.txtPostScore);
            ratingsView = (TextView) view.findViewById(R.id.txtRatings);
            dayRecycler = (RecyclerView) view.findViewById(R.id.recycleH);
        }
    }
}
