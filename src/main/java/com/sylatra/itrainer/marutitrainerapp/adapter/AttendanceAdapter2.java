/*
 * Builds one attendance row per nominee in a vertical RecyclerView. Each row shows the nominee's
 * name and either an MSPIN or a mobile label, then nests a horizontal AttendanceAdapter with one
 * "DayN" column per training day. bindHolder derives the day list from the from and to dates that
 * TrainingDao returns for trainingDate.trainingId, so every row gets the same columns. The
 * nominees list, the attendances list and trainingDate are handed to each nested AttendanceAdapter
 * together with the row position. When the context is a TrainingReviewScreen, each row also shows
 * the stored final attendance result read back from TrainingDao.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingReviewScreen;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reassigned on every bind, so it holds only the nested adapter of the row bound most
     * recently, not one per row.
     */
    public AttendanceAdapter dayAdapter;
    public List<Attandence> attendances = new ArrayList<>();
    /**
     * Drives the row count; a null list gives zero rows instead of an error.
     */
    private List<GetTrainingDetailsResponse> nominees;
    private Context context;
    /**
     * Only trainingId is read here, to look up the training's date range; the whole object is also
     * passed to each nested adapter.
     */
    private DateCommonList trainingDate;

    public AttendanceAdapter2(Context context, List<GetTrainingDetailsResponse> nominees, DateCommonList trainingDate, List<Attandence> attendances) {
        this.nominees = nominees;
        this.context = context;
        this.trainingDate = trainingDate;
        // attendances is read by the same position as nominees on the review screen, so it must
        // be at least as long.
        this.attendances = attendances;
    }

    @Override
    public int getItemCount() {
        return nominees != null ? nominees.size() : 0;
    }

    /**
     * Reached through onCreateViewHolder; viewType is ignored, so every row inflates
     * list_item_attendance.
     */
    public AttendanceHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_attendance, null);
        return new AttendanceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns holders made by
        // createHolder.
        bindHolder((AttendanceHolder) holder, position);
    }

    public void bindHolder(final AttendanceHolder holder, final int position) {
        holder.nameView.setText(AppUtils.nullToEmpty(nominees.get(position).getName()));
        // An MSPIN shorter than 10 characters is shown with the MSPIN label. An empty MSPIN, or
        // one of 10 or more characters, falls back to the mobile number; for example, a
        // 12-character value shows "MOB. " and the mobile.
        if(!AppUtils.isEmpty(nominees.get(position).getMspin()) && nominees.get(position).getMspin().length() < 10 )
            holder.detailsView.setText("MSPIN " +AppUtils.nullToEmpty(nominees.get(position).getMspin()));
        else
            holder.detailsView.setText("MOB. " +AppUtils.nullToEmpty(nominees.get(position).getMobile()));
        // fromDate and toDate hold only the day-of-month numbers parsed from the two dates. They
        // serve only to decide whether the training spans more than one day.
        int fromDate = Integer.parseInt(DateUtils.getDayOfMonth(new TrainingDao(context).
                getRoFromDate(trainingDate.trainingId)));
        int toDate = Integer.parseInt(DateUtils.getDayOfMonth(new TrainingDao(context).
                getRoToDate(trainingDate.trainingId)));
        // Built from the same two dates after convertToDayFirstDate; only its size is used, and
        // each entry becomes one column.
        List<Date> datesBetween = DateUtils.getDatesBetween(DateUtils.convertToDayFirstDate(new TrainingDao(context).
                getRoFromDate(trainingDate.trainingId)), DateUtils.convertToDayFirstDate(new TrainingDao(context).
                getRoToDate(trainingDate.trainingId)));
        // One column per training day
        ArrayList<String> days = new ArrayList<>();
        // If datesBetween has three entries, days becomes Day1, Day2, Day3. Equal day numbers give
        // the single column Day1, whatever datesBetween holds.
        if(toDate != fromDate) {
            for(int i =0;i<datesBetween.size();i++)
                days.add("Day" + (i+1));
        }else
            days.add("Day1");
        // The nested adapter gets the whole nominees and attendances lists plus this row's
        // position, and it uses them to find this nominee's entries.
        dayAdapter = new AttendanceAdapter(context, days, trainingDate, nominees,position,attendances);
        // A fresh horizontal layout manager and adapter are set on each bind, replacing whatever a
        // recycled row showed before.
        holder.dayRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        holder.dayRecycler.setAdapter(dayAdapter);
        // The context never changes, so every row takes the same branch. On the review screen the
        // final result is read-only at 60% opacity: "P" present, "A" absent, anything else no
        // status. finalAttendance must be non-null.
        if(context instanceof TrainingReviewScreen){
            // The lookup uses the nominee and training ids taken from attendances at this row's
            // position, not from nominees.
            String finalAttendance = new TrainingDao(context).
                    getAttendanceResult(attendances.get(position).getNominneId(),attendances.get(position).getTrainingId());
            holder.finalDayImage.setVisibility(View.VISIBLE);
            holder.finalDayImage.setEnabled(false);
            holder.finalDayImage.setAlpha(0.6f);
            if(finalAttendance.equalsIgnoreCase("P"))
                holder.finalDayImage.setImageResource(R.drawable.present);
            else if(finalAttendance.equalsIgnoreCase("A"))
                holder.finalDayImage.setImageResource(R.drawable.absent);
            else
                holder.finalDayImage.setImageResource(R.drawable.nostatus);
        }else{
            // Outside the review screen the whole final-day block is removed from the layout
            // instead of being left blank.
            holder.finalDayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Looks up the row's views once for each inflated layout, so binding does not search the view
     * tree again.
     */
    public class AttendanceHolder extends RecyclerView.ViewHolder{
        protected TextView nameView;
        protected RecyclerView dayRecycler;
        protected TextView detailsView;
        LinearLayout finalDayLayout;
        ImageView finalDayImage;
        public AttendanceHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtName);
            dayRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            detailsView = (TextView) view.findViewById(R.id.txtDetails);
            finalDayLayout = (LinearLayout)view.findViewById(R.id.ll_finalDay);
            finalDayImage = (ImageView)view.findViewById(R.id.iv_finalDay);
        }
    }

}
