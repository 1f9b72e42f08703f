/*
 * Lets the user give one nominee of a training a 1 to 5 star rating, writes it into
 * TBL_FinalScore, and closes once a read-back confirms it. onCreate reads an Attandence from the
 * "Tbl_Attandence" extra, shows the nominee's name and mspin through TrainingDao, and binds all
 * five stars to one shared listener. That listener shows a progress dialog and runs the update.
 * After 200 ms it asks TrainingDao.hasRating, then either finishes or shows an error dialog. The
 * rating field starts at -1 and is also read by onBackPressed.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;

public class NomineeReviewScreen extends AppCompatActivity {

  TextView nomineeNameView, mspinView;
  ImageView star1, star2, star3, star4, star5;
  /**
   * Replaced in onCreate by the intent extra; the update statement and the rating check both read
   * its trainingId and nominneId.
   */
  Attandence attendance = new Attandence();
  /**
   * -1 means no star has been tapped yet. After any tap it holds 1 to 5 and keeps that value even
   * when the save check fails.
   */
  int rating = -1;
  ProgressDialog progressDialog;

  /**
   * Shared by all five stars, so the tapped view's id alone picks the value; tapping rate3 stores
   * 3 and writes "3" into Rating.
   */
  View.OnClickListener ratingClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      showProgress();
      int id = v.getId();
      if (id == R.id.rate1) {
        rating = 1;
      } else if (id == R.id.rate2) {
        rating = 2;
      } else if (id == R.id.rate3) {
        rating = 3;
      } else if (id == R.id.rate4) {
        rating = 4;
      } else if (id == R.id.rate5) {
        rating = 5;
      }
      // Bound in order: Rating, trainingId, nomineeId. This only updates an existing row, so if no
      // row matches, the statement changes nothing.
      String updateRating = "update TBL_FinalScore set Rating = ? where trainingId = ? and nomineeId = ?";
      DatabaseOperations dbOperation = new DatabaseOperations(NomineeReviewScreen.this);
      dbOperation.db.execSQL(updateRating, new Object[]{String.valueOf(rating),
              String.valueOf(attendance.getTrainingId()), String.valueOf(attendance.getNominneId())});

      // The check runs 200 ms later on a handler for the current thread, and the progress dialog
      // stays up until it does.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          boolean hasRating = new TrainingDao(NomineeReviewScreen.this).hasRating(attendance.getTrainingId(), attendance.getNominneId());
          hideProgress();
          // On failure the screen stays open so the user can tap a star again; only success
          // reaches finish.
          if (!hasRating) {
            showMessage("Error", "Rating not saved. " + "\n" + " Please rate again");
          } else {
            finish();
          }
        }
      }, 200);
    }
  };

  /**
   * Builds a fullscreen, non-cancelable dialog from confirmation_page, so only its OK button can
   * dismiss it.
   */
  protected void showMessage(String header, String body) {
    LayoutInflater inflater = getLayoutInflater();
    View dialogLayout = inflater.inflate(R.layout.confirmation_page, null);
    final TextView headerText = (TextView) dialogLayout.findViewById(R.id.txtHeader);
    final TextView bodyText = (TextView) dialogLayout.findViewById(R.id.txtBody);
    final TextView okBtn = (TextView) dialogLayout.findViewById(R.id.btnOk);
    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_NoTitleBar_Fullscreen);
    builder.setCancelable(false);
    builder.setView(dialogLayout);
    final AlertDialog dialog = builder.create();
    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    dialog.show();
    // Runs after show, once the dialog's window is displayed, and copies the activity's system UI
    // visibility flags so the dialog uses the same bar settings.
    dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    headerText.setText(header);
    bodyText.setText(body);
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    });
  }

  /**
   * Each call builds a new dialog and stores it in progressDialog, so hideProgress only reaches
   * the most recent one.
   */
  protected void showProgress() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(false);
    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    progressDialog.show();
    // Set after show so the custom progress_layout replaces the default content.
    progressDialog.setContentView(R.layout.progress_layout);
    // Fallback that dismisses the dialog after 30 seconds if nothing else has.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    }, 30 * 1000);
  }

  protected void hideProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onBackPressed() {
    // super is never called, so Back never leaves this screen; before any rating it shows a
    // prompt, and afterwards it does nothing.
    if (rating == -1) {
      showMessage("Error", "Please rate the training");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nominee_ratings);
    nomineeNameView = (TextView) findViewById(R.id.txtNomineeName);
    mspinView = (TextView) findViewById(R.id.txtMspin);
    star1 = (ImageView) findViewById(R.id.rate1);
    star2 = (ImageView) findViewById(R.id.rate2);
    star3 = (ImageView) findViewById(R.id.rate3);
    star4 = (ImageView) findViewById(R.id.rate4);
    star5 = (ImageView) findViewById(R.id.rate5);

    if (getIntent() != null) {
      attendance = (Attandence) getIntent().getSerializableExtra("Tbl_Attandence");
      // Name and mspin are both looked up by the nominee id from the extra.
      nomineeNameView.setText(new TrainingDao(this).getNomineeName(attendance.getNominneId()));
      mspinView.setText(new TrainingDao(this).getMspin(attendance.getNominneId()));
    }

    star1.setOnClickListener(ratingClickListener);
    star2.setOnClickListener(ratingClickListener);
    star3.setOnClickListener(ratingClickListener);
    star4.setOnClickListener(ratingClickListener);
    star5.setOnClickListener(ratingClickListener);
  }

  @Override
  protected void onDestroy() {
    // Dismisses any open progress dialog before the activity's window goes away.
    hideProgress();
    super.onDestroy();
  }
}
