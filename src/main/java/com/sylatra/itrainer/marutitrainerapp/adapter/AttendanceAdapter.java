/*
 * Binds one nominee's attendance and signature state into one row per training day, and lets the
 * trainer toggle attendance or open the signature dialog. Which icons show, which are enabled and
 * how dimmed a row is depend on three things: whether the row's day label equals "Day" plus the
 * training date's day, the training status, and which screen the context is. The current day reads
 * the in-memory Attandence entry chosen by nomineePosition, while other days and the review screen
 * read Tbl_Attandence through a new DatabaseOperations helper. Clicks change that same in-memory
 * entry, and outside AttendanceTakenScreen they also write the change through TrainingDao and
 * refresh the review screen's adapter.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.app_screens.AttendanceTakenScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.DialogScreenSignature;
import com.sylatra.itrainer.marutitrainerapp.app_screens.SignatureTakenScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingReviewScreen;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per training day for a single nominee. The nomineePosition field picks the nominee in
 * attendances and nominees. The bind position picks only the day.
 */
public class AttendanceAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate and start activities, and also as a screen test: instanceof checks on it
     * decide visibility, enabling and click behavior, and it is cast to Activity to start the
     * signature dialog.
     */
    private Context context;
    /**
     * Indexed by nomineePosition, the same index used for attendances, so the two lists must line
     * up entry for entry.
     */
    private List<GetTrainingDetailsResponse> nominees;
    /**
     * The constructor replaces this empty list with the caller's list, so edits made by the click
     * handlers are seen by whoever passed that list in.
     */
    public List<Attandence> attendances = new ArrayList<>();
    /**
     * Each label is the row title, the attendance image's tag, the day value in database queries,
     * and is compared with "Day" + trainingDate.day to find the current day.
     */
    private List<String> days;
    /**
     * Supplies the current day number and the status; an empty status or "On Going" in any case
     * keeps the current day's attendance editable, and the whole object is passed to the signature
     * dialog.
     */
    private DateCommonList trainingDate;
    /**
     * Every row reads the same attendance entry through it.
     */
    public int nomineePosition;

    public AttendanceAdapter(Context context, List<String> days, DateCommonList trainingDate,
                             List<GetTrainingDetailsResponse> nominees, int nomineePosition, List<Attandence> attendances) {
        this.days = days;
        this.context = context;
        this.trainingDate = trainingDate;
        this.nominees = nominees;
        this.nomineePosition = nomineePosition;
        this.attendances = attendances;

    }

    @Override
    public int getItemCount() {

        // A null day list gives an empty list rather than an error.
        return (null != days ? days.size() : 0);
    }

    /**
     * Caches the row's views; the same holder is rebound to other days as the list scrolls, which
     * is why bindHolder resets both images' alpha before any branch runs.
     */
    public class AttendanceHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected ImageView attendanceImage;
        protected LinearLayout parentLayout;
        protected ImageView signatureImage;

        public AttendanceHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.tvTitle);
            this.attendanceImage = (ImageView) view.findViewById(R.id.itemImage);
            this.parentLayout = (LinearLayout) view.findViewById(R.id.llParent);
            this.signatureImage = (ImageView) view.findViewById(R.id.itemImageSignature);
        }
    }

    public AttendanceHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_single_card_attendance, null);
        AttendanceHolder listHolder = new AttendanceHolder(view);
        return listHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        AttendanceHolder holder = (AttendanceHolder) viewHolder;
        bindHolder(holder, position);
    }

    /**
     * Runs in four stages: the current-day or other-day branch sets icons and enabling, a
     * review-screen pass then overrides the attendance icon from the database and disables it,
     * visibility is set per screen, and both click listeners are attached. The listeners capture
     * this holder, so a tap reads the day from the image tag set here.
     */
    public void bindHolder(final AttendanceHolder holder, final int position) {

        holder.title.setText(days.get(position));
        // The day label is kept as the tag so the click handler can pass it to updateAttendance as
        // the day.
        holder.attendanceImage.setTag(days.get(position));
        // Reset because a recycled holder may still carry the 0.6 dimming of a previous row.
        holder.attendanceImage.setAlpha(1f);
        holder.signatureImage.setAlpha(1f);
        // Example: with trainingDate.day 3 only the row labelled "Day3" takes this branch; every
        // other row is treated as another day and is read from the database or locked.
        if (("Day" + trainingDate.day).equals(days.get(position))) {

            holder.attendanceImage.setEnabled(true);
            holder.signatureImage.setEnabled(true);
            holder.itemView.setAlpha(1f);
            // Any non-empty signature value counts as signed and shows the tick icon.
            if (!AppUtils.isEmpty(attendances.get(this.nomineePosition).getSignature())) {
                holder.signatureImage.setImageResource(R.drawable.right_icon);
            } else {
                holder.signatureImage.setImageResource(R.drawable.signatureadd);
            }
            // Matching is exact and case-sensitive: only "P" or "A" count, and any other value
            // falls to the no-status branch.
            if (!AppUtils.isEmpty(attendances.get(this.nomineePosition).getAttendence())
                    && attendances.get(this.nomineePosition).getAttendence().equals("P")) {
                holder.attendanceImage.setImageResource(R.drawable.present);
                holder.signatureImage.setAlpha(1f);
                // On the review screen the image is enabled here whatever the status, though the
                // review pass further down disables it again.
                if (context instanceof TrainingReviewScreen) {
                    holder.attendanceImage.setEnabled(true);
                } else if (AppUtils.isEmpty(trainingDate.status)
                        || trainingDate.status
                        .equalsIgnoreCase("On Going")) {
                    holder.attendanceImage.setEnabled(true);
                    holder.itemView.setAlpha(1f);
                } else {
                    // A training that is not ongoing locks a present mark; only the two images are
                    // dimmed here, not the whole row.
                    holder.attendanceImage.setEnabled(false);
                    holder.attendanceImage.setAlpha(0.6f);
                    holder.signatureImage.setAlpha(0.6f);
                }
            } else if (!AppUtils.isEmpty(attendances.get(this.nomineePosition).getAttendence())
                    && attendances.get(this.nomineePosition).getAttendence().equals("A")) {
                holder.attendanceImage.setImageResource(R.drawable.absent);
                if (context instanceof TrainingReviewScreen) {
                    holder.attendanceImage.setEnabled(true);
                } else if (AppUtils.isEmpty(trainingDate.status)
                        || trainingDate.status
                        .equalsIgnoreCase("On Going")) {
                    holder.attendanceImage.setEnabled(true);
                    holder.itemView.setAlpha(1f);
                } else {
                    // Here the whole row is dimmed, unlike the present case, which dims only the
                    // images.
                    holder.attendanceImage.setEnabled(false);
                    holder.itemView.setAlpha(0.6f);
                }
                // The signature image is dimmed for every absent nominee, since signing needs a
                // present mark.
                holder.signatureImage.setAlpha(0.6f);
            } else {
                // No valid mark yet; unlike the P and A cases there is no review-screen case here,
                // so only the status decides whether a mark can be set.
                holder.attendanceImage.setImageResource(R.drawable.nostatus);
                if (AppUtils.isEmpty(trainingDate.status)
                        || trainingDate.status
                        .equalsIgnoreCase("On Going")) {
                    holder.attendanceImage.setEnabled(true);
                    holder.itemView.setAlpha(1f);
                } else {
                    holder.attendanceImage.setEnabled(false);
                    holder.itemView.setAlpha(0.6f);
                }
                // A value other than P or A still leaves the signature image at full opacity.
                if (AppUtils.isEmpty(attendances.get(this.nomineePosition).getAttendence())) {
                    holder.signatureImage.setAlpha(0.6f);
                } else {
                    holder.signatureImage.setAlpha(1f);
                }
            }
        } else {
            // Other days show stored values only on the attendance and signature screens.
            if (context instanceof AttendanceTakenScreen ||
                    context instanceof SignatureTakenScreen) {
                DatabaseOperations helper = new DatabaseOperations(context);

                // Looks up this nominee, training and day label with bound arguments; only the
                // first matching row is used.
                Cursor cursor = helper.db.rawQuery("select attendance, signature from Tbl_Attandence"
                        + " where nomineeId = ? and trainingId = ? and day = ?",
                        new String[]{String.valueOf(attendances.get(this.nomineePosition).getNominneId()),
                                String.valueOf(attendances.get(this.nomineePosition).getTrainingId()),
                                days.get(position)});

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String attendance = cursor.getString(0);
                    String signature = cursor.getString(1);
                    if (!AppUtils.isEmpty(attendance)) {
                        if (attendance.equals("P")) {
                            holder.attendanceImage.setImageResource(R.drawable.present);
                        } else if (attendance.equals("A")) {
                            holder.attendanceImage.setImageResource(R.drawable.absent);
                        }
                    } else {
                        holder.attendanceImage.setImageResource(R.drawable.nostatus);
                    }
                    if (!AppUtils.isEmpty(signature)) {
                        holder.signatureImage.setImageResource(R.drawable.right_icon);
                    } else {
                        holder.signatureImage.setImageResource(R.drawable.signatureadd);
                    }
                } else {
                    // No stored row means neither a mark nor a signature exists for that day.
                    holder.attendanceImage.setImageResource(R.drawable.nostatus);
                    holder.signatureImage.setImageResource(R.drawable.signatureadd);
                }
                cursor.close();
            }
            if (context instanceof AttendanceTakenScreen || context instanceof TrainingReviewScreen) {
                holder.attendanceImage.setVisibility(View.VISIBLE);
                holder.signatureImage.setVisibility(View.GONE);
            } else {
                holder.attendanceImage.setVisibility(View.GONE);
                holder.signatureImage.setVisibility(View.VISIBLE);
            }

            // Other days are read-only outside the review screen: both images are disabled and the
            // row is dimmed.
            if (context instanceof TrainingReviewScreen) {
                holder.attendanceImage.setEnabled(true);
                holder.signatureImage.setEnabled(true);
            } else {
                holder.attendanceImage.setEnabled(false);
                holder.signatureImage.setEnabled(false);
                holder.itemView.setAlpha(0.6f);
            }
        }

        // Runs after either branch, so on the review screen every row, the current day included,
        // ends with the attendance icon from the database, a disabled attendance image and a
        // dimmed row. If no row is found the icon set above is kept.
        if (context instanceof TrainingReviewScreen) {
            DatabaseOperations helper = new DatabaseOperations(context);
            Cursor cursor = helper.db.rawQuery("select attendance, signature from Tbl_Attandence"
                    + " where nomineeId = ? and trainingId = ? and day = ?",
                    new String[]{String.valueOf(attendances.get(this.nomineePosition).getNominneId()),
                            String.valueOf(attendances.get(this.nomineePosition).getTrainingId()),
                            days.get(position)});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String attendance = cursor.getString(0);
                cursor.getString(1);
                if (!AppUtils.isEmpty(attendance)) {
                    if (attendance.equals("P")) {
                        holder.attendanceImage.setImageResource(R.drawable.present);
                    } else if (attendance.equals("A")) {
                        holder.attendanceImage.setImageResource(R.drawable.absent);
                    }
                } else {
                    holder.attendanceImage.setImageResource(R.drawable.nostatus);
                }
            }
            cursor.close();
            holder.attendanceImage.setEnabled(false);
            holder.itemView.setAlpha(0.6f);
        }

        // Applied to every row, including the current day, whose branch above sets no visibility:
        // the attendance image on the attendance and review screens, the signature image
        // elsewhere.
        if (context instanceof AttendanceTakenScreen || context instanceof TrainingReviewScreen) {
            holder.attendanceImage.setVisibility(View.VISIBLE);
            holder.signatureImage.setVisibility(View.GONE);
        } else {
            holder.attendanceImage.setVisibility(View.GONE);
            holder.signatureImage.setVisibility(View.VISIBLE);
        }


        // Acts only while the image is enabled, and always edits the single entry at
        // nomineePosition whichever day row was tapped; the day written to the database comes from
        // the image tag.
        holder.attendanceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("v_pos", "" + AttendanceAdapter.this.nomineePosition);
                if (v.isEnabled()) {
                    if (context instanceof AttendanceTakenScreen) {
                        // On the attendance screen a tap only changes memory: absent or unset
                        // becomes P and P becomes A, with null treated as unset through
                        // nullToEmpty; any other value is left unchanged.
                        if (AppUtils.nullToEmpty(attendances.get(AttendanceAdapter.this.nomineePosition).getAttendence()).equals("A") || AppUtils.nullToEmpty(attendances.get(AttendanceAdapter.this.nomineePosition).getAttendence()).equals("")) {
                            holder.attendanceImage.setImageResource(R.drawable.present);
                            attendances.get(AttendanceAdapter.this.nomineePosition).setAttendence("P");
                        } else if (AppUtils.nullToEmpty(attendances.get(AttendanceAdapter.this.nomineePosition).getAttendence()).equals("P")) {
                            holder.attendanceImage.setImageResource(R.drawable.absent);
                            attendances.get(AttendanceAdapter.this.nomineePosition).setAttendence("A");
                        }
                    } else {
                        if (attendances.get(AttendanceAdapter.this.nomineePosition).getAttendence().equals("A") || attendances.get(AttendanceAdapter.this.nomineePosition).getAttendence().equals("")) {
                            holder.attendanceImage.setImageResource(R.drawable.present);
                            attendances.get(AttendanceAdapter.this.nomineePosition).setAttendence("P");
                            // Persists the new mark for this nominee, training and the tapped
                            // row's day label.
                            new TrainingDao(context).updateAttendance(attendances.get(AttendanceAdapter.this.nomineePosition).getNominneId(), attendances.get(AttendanceAdapter.this.nomineePosition).getTrainingId(), "P", holder.attendanceImage.getTag().toString());
                        } else if (attendances.get(AttendanceAdapter.this.nomineePosition).getAttendence().equals("P")) {
                            holder.attendanceImage.setImageResource(R.drawable.absent);
                            attendances.get(AttendanceAdapter.this.nomineePosition).setAttendence("A");
                            new TrainingDao(context).updateAttendance(attendances.get(AttendanceAdapter.this.nomineePosition).getNominneId(), attendances.get(AttendanceAdapter.this.nomineePosition).getTrainingId(), "A", holder.attendanceImage.getTag().toString());
                        }
                        ((TrainingReviewScreen) context).attendanceAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Opens the signature dialog only for an enabled image on a nominee marked P; the result
        // returns to the host activity with request code 1.
        holder.signatureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("v_pos", "" + AttendanceAdapter.this.nomineePosition);
                if (v.isEnabled()
                        && !AppUtils.isEmpty(attendances.get(AttendanceAdapter.this.nomineePosition).getAttendence())
                        && attendances.get(AttendanceAdapter.this.nomineePosition).getAttendence().equals("P")) {
                    Intent intent = new Intent(context, DialogScreenSignature.class);
                    intent.putExtra("nomineeList", nominees.get(AttendanceAdapter.this.nomineePosition));
                    intent.putExtra("TBL_Training_Date", trainingDate);
                    intent.putExtra("Tbl_Attandence", attendances.get(AttendanceAdapter.this.nomineePosition));
                    intent.putExtra("position", AttendanceAdapter.this.nomineePosition);
                    ((Activity) context).startActivityForResult(intent, 1);
                } else if (AppUtils.isEmpty(trainingDate.status)
                        || trainingDate.status
                        .equalsIgnoreCase("On Going")) {
                    // Also reached when the image is disabled, so tapping a locked row shows this
                    // message while the training is ongoing or has no status, and a training with
                    // any other status shows nothing.
                    Toast.makeText(context,
                            nominees.get(AttendanceAdapter.this.nomineePosition).getName() + " is not present."
                            , Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
