/*
 * Lists the nominees of one training with their pre and post scores and writes the scores back to
 * TBL_FinalScore. onCreate calls loadNominees, which reads the training id from the intent, joins
 * TBL_TrainingDetails with TBL_FinalScore and gives the resulting CommonNomineeDetails list to
 * NomineeScoreAdapter. Submit shows progress, runs updateScores, which reads preScore and
 * postScore from that same list object, then shows a full-screen confirmation. Its OK button hides
 * the progress and closes the screen half a second later.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.NomineeScoreAdapter;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.CommonNomineeDetails;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EnterScoreScreen extends BaseActivity implements OnClickListener{
	List<CommonNomineeDetails> nominees = new ArrayList<>();
	private DatabaseOperations databaseManager;
	String trainingId = "";
	ListView scoreList;
	private TextView submitButton;

	private void showConfirmation(String header, String body) {
		View layout = getLayoutInflater().inflate(R.layout.confirmation_page, null);
		TextView txtHeader = (TextView) layout.findViewById(R.id.txtHeader);
		TextView txtBody = (TextView) layout.findViewById(R.id.txtBody);
		TextView btnOk = (TextView) layout.findViewById(R.id.btnOk);
		AlertDialog.Builder mBuilder = 
				new AlertDialog.Builder(this, android.R.style.Theme_NoTitleBar_Fullscreen);
		// The dialog can't be cancelled with back, so only OK ends it, and that path also hides
		// the progress shown in onClick.
		mBuilder.setCancelable(false);
		mBuilder.setView(layout);
		final AlertDialog dialog = mBuilder.create();
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.show();
		// Copies the activity's system UI flags to the dialog window after show, so the dialog
		// keeps the same bar visibility as the screen.
		dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		txtHeader.setText(header);
		txtBody.setText(body);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a 500 ms delay the dialog is dismissed if still showing, the progress is
				// hidden and the activity finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {    
							dialog.dismiss();
						}
						hideProgress();
						finish();
					}
				}, 500);
			}
		});
	}


	public void onCancel(View v) {
		finish();
	}

	private void loadNominees() {
		databaseManager = new DatabaseOperations(this);
		scoreList = (ListView)findViewById(R.id.mListView);
		submitButton = (TextView)findViewById(R.id.txtSubmitEnterScore);
		if (getIntent() != null) {
			trainingId = getIntent().getStringExtra("TrainingId");
		} 
		// The where clause filters on b, so only nominees with a TBL_FinalScore row for this
		// training are listed, sorted by name.
		String selectSql = "select a.id , a.name , a.mspin , a.mobile , b.preScore, b.postScore from TBL_TrainingDetails as a " + 
				"left join TBL_FinalScore as b on a.trainingid = b.trainingid and a.id = b.nomineeId where b.trainingid = ? order by a.name";
		Cursor cursor = databaseManager.db.rawQuery(selectSql, new String[]{String.valueOf(trainingId)});
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Each row becomes a model tagged with the intent's training id; scores pass
				// through nullToEmpty like the other columns.
				CommonNomineeDetails model = new CommonNomineeDetails();
				model.trainingId = trainingId;
				model.nomineeId = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Id")));
				model.name = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Name")));
				model.mspin = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Mspin")));
				model.mobile = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Mobile")));
				model.preScore = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("preScore")));
				model.postScore = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("postScore")));
				nominees.add(model);
			}
		}
		cursor.close();
		NomineeScoreAdapter adapter = new NomineeScoreAdapter(this, nominees);
		scoreList.setAdapter(adapter);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.txtSubmitEnterScore :
			// Progress is shown before the synchronous update and stays up until OK is pressed on
			// the confirmation.
			showProgress();
			updateScores();
			showConfirmation("Scores", "Scores has saved successfully and will be submitted on final submission of the training");
			break;
		}
	}

	private void updateScores() {
		for(int i = 0; i < nominees.size(); i++) {
			try {
				String preScore = nominees.get(i).preScore;
				String postScore = nominees.get(i).postScore;
				// Blank scores become "0" only for nominees that hasPresent reports present: a
				// present nominee with pre "" and post "7" saves "0" and "7", while an absent one
				// keeps "".
				if (new TrainingDao(this).hasPresent(nominees.get(i).nomineeId, nominees.get(i).trainingId)) {
					if (preScore != null && preScore.equalsIgnoreCase("")) {
						preScore = "0";
					}
					if (postScore != null && postScore.equalsIgnoreCase("")) {
						postScore = "0";
					}
				}
				// Only updates rows, so a nominee without a TBL_FinalScore row for this training
				// gets nothing written.
				String updateSql = "update TBL_FinalScore set preScore = ?, postScore = ?" + 
						" where nomineeId = ? and trainingId = ?";
				databaseManager.db.execSQL(updateSql, new Object[]{String.valueOf(preScore), String.valueOf(postScore),
						String.valueOf(nominees.get(i).nomineeId), String.valueOf(trainingId)});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_score_screen);
		loadNominees();
	}
}
