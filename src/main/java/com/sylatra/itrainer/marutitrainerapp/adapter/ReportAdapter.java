/*
 * Shows one row per training day for a single nominee, marked present when a signature file path
 * is stored for that day and absent otherwise. The row's image keeps that path as its tag, and
 * tapping a row that has a path opens a full-screen, non-cancelable dialog that draws the
 * signature file as a background image. Only the nominee at nomineePosition is read, so every row
 * refers to the same nominee.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.CommonNomineeDetails;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.SignatureView;

import java.io.File;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {

    /**
     * Also cast to Activity when the dialog copies the window's system UI flags, so it must be an
     * Activity.
     */
    private Context context;
    private List<CommonNomineeDetails> nominees;
    private List<String> days;
    /**
     * An index into nominees. It is shared by every row.
     */
    public int nomineePosition;

    public ReportAdapter(Context context, List<CommonNomineeDetails> nominees, List<String> days, int nomineePosition) {
        this.days = days;
        this.context = context;
        this.nominees = nominees;
        this.nomineePosition = nomineePosition;
    }

    @Override
    public int getItemCount() {

        // A null day list gives an empty list rather than an error.
        return (null != days ? days.size() : 0);
    }

    public class ReportHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView signatureImage;


        public ReportHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.tvTitle);
            this.signatureImage = (ImageView) view.findViewById(R.id.itemImage);
        }
    }

    public ReportHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_report_view, null);
        ReportHolder listHolder = new ReportHolder(view);
        return listHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ReportHolder holder = (ReportHolder) viewHolder;
        bindHolder(holder, position);
    }

    /**
     * Looks up the signature path twice through separate TrainingDao instances, once to test it
     * and once to store it; the tag left here decides what a tap does.
     */
    public void bindHolder(final ReportHolder holder, final int position) {
        holder.title.setText(days.get(position));
        // The tag holds the signature file path, empty when no signature exists for the day
        if (!AppUtils.isEmpty(new TrainingDao(context).getSignatureByDay(nominees.get(this.nomineePosition).nomineeId, days.get(position)))) {
            holder.signatureImage.setTag(new TrainingDao(context).getSignatureByDay(nominees.get(this.nomineePosition).nomineeId, days.get(position)));
            holder.signatureImage.setImageResource(R.drawable.present);
        } else {
            // An empty string rather than null keeps the click handler's toString call valid and
            // makes the tap do nothing.
            holder.signatureImage.setTag("");
            holder.signatureImage.setImageResource(R.drawable.absent);
        }
        // Reads the path from the tag at click time, so the handler follows whatever the latest
        // bind of this recycled holder stored.
        holder.signatureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isEmpty(holder.signatureImage.getTag().toString())) {
                    showSignature(holder.signatureImage.getTag().toString());
                }
            }
        });

    }

    /**
     * Builds a full-screen dialog over the current screen and, after showing it, copies the
     * activity's system UI visibility so the status and navigation bar state match the screen
     * beneath.
     */
    protected void showSignature(String signaturePath) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_signature, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context,
                android.R.style.Theme_NoTitleBar_Fullscreen);
        // Not cancelable, so the back key and outside taps are ignored and only the cancel image
        // closes the dialog.
        builder.setCancelable(false);
        builder.setView(view);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());

        // A transparent window background leaves only the layout's own content visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SignatureView signatureView = (SignatureView) view.findViewById(R.id.signatureView);
        ImageView cancelImage = (ImageView) view.findViewById(R.id.imgCancel);

        // The saved file is decoded straight from its path and used as the view's background.
        signatureView.setBackground(Drawable.createFromPath(new File(signaturePath).getAbsolutePath()));
        signatureView.setSignatureEventListener(null);

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is still showing, so repeated taps have no
                // further effect.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
