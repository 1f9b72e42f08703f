/*
 * Shows a signature pad for one trainer on one training, saves the drawing as a PNG under the
 * app's data directory, records its path in a trainer review through TrainingDao and returns it as
 * the "SignaturePath" result extra. onCreate reads the trainer id, name, training id and an
 * earlier signature path from the intent, and draws that file as the pad background. When
 * hasReviewStatus is true it locks the pad. The isEmpty flag, cleared by onSignatureStarted,
 * decides whether accept saves a new bitmap or just returns the current path. Clear deletes the
 * file, blanks the stored signature and sets the flag again.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureSignature extends AppCompatActivity implements SignatureView.SignatureEventListener {
	TextView acceptButton, nameView, trainerIdView, clearButton, disclaimerView;
	ImageView closeView;
	String trainerId, trainerName, trainingId;
	String signaturePath;
	SignatureView signatureView;
	/**
	 * True until the first stroke and set back to true by clear; accept reads it to choose between
	 * saving and returning.
	 */
	boolean isEmpty = true;
	OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnClear:
				// Clear deletes the saved file and its stored path too, so a later accept with no
				// strokes returns an empty path.
				if (!AppUtils.isEmpty(signaturePath)) {
					File signatureFile = new File(signaturePath);
					if (signatureFile.exists()) {
						signatureFile.delete();
					}
				}
				signaturePath = null;
				// Blanks the signature column of the stored review as well as the file.
				new TrainingDao(CaptureSignature.this).updateReviewSignature(trainerId, trainingId, "");
				signatureView.setBackground(new ColorDrawable(Color.WHITE));
				signatureView.clearSignature();
				isEmpty = true;
				break;
			case R.id.close:
				finish();
				break;
			case R.id.accept_btn:
				// With no new strokes, accept returns the current path, possibly the one passed
				// in, without writing a file.
				if (!isEmpty) {
					Bitmap bitmap = signatureView.getViewBitmap(signatureView);
					saveSignature(bitmap);
				} else {
					returnSignaturePath();
				}
				break;
			}
		}
	};

	private void returnSignaturePath() {
		Intent intent = new Intent();
		intent.putExtra("SignaturePath", AppUtils.nullToEmpty(signaturePath));
		// The result is RESULT_OK even when the path is empty, so the caller has to tell a missing
		// signature from the extra's value.
		setResult(Activity.RESULT_OK,intent);
		finish();
	}

	final void saveSignature(Bitmap bitmap) {
		Environment.getExternalStorageDirectory().toString();
		File file = new File("/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/"+trainerId+"/"+trainingId+"/");
		if (!file.exists()) {
			// mkdir creates only the last folder and fails when its parents are missing; the
			// mkdirs call below then creates the whole chain.
			file.mkdir();
		}


		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss: a");
        Date resultdate = new Date();
        sdf.format(resultdate);
		if (!file.exists()) {
			file.mkdirs();
		}

		// An epoch-millisecond name means each accept writes a new file, and no earlier file is
		// removed here.
		String photoPathName = System.currentTimeMillis() + ".png";
		File signatureFile = new File(file, photoPathName);
		if (signatureFile.exists()) {
			signatureFile.delete();
		}

		try (FileOutputStream fileOutputStream = new FileOutputStream(signatureFile)) {
			// PNG is lossless, so the quality value 90 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			Log.e("Sigature Path ::", signatureFile.getAbsolutePath());
			Toast.makeText(getApplicationContext(), "Signature saved.", Toast.LENGTH_LONG).show();
			signaturePath = signatureFile.getAbsolutePath();
			// An unsynced review for this training and trainer only has its signature updated;
			// otherwise a new review row is inserted with the path and an empty last argument.
			Cursor cursor = new TrainingDao(this).getUnsyncedReviews(trainingId, trainerId);
			if (cursor.getCount() > 0) {
				new TrainingDao(this).updateReviewSignature(trainerId, trainingId, signaturePath);
			} else {
				new TrainingDao(this).insertTrainerReview(trainerId, trainingId, signaturePath, "");
			}
			cursor.close();
			// Reached only after the file and the database writes succeed; an exception in this
			// block prints its trace and leaves the screen open.
			returnSignaturePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSignatureStarted() {
		// Accept is disabled when a stroke starts and enabled again by onSignatureUpdated.
		acceptButton.setEnabled(false);
		isEmpty = false;
		Log.e("clear", "false");
	}

	@Override
	public void onSignatureUpdated() {
		acceptButton.setEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_signature);
		// Initialise Views
		nameView = (TextView) findViewById(R.id.name);
		trainerIdView = (TextView) findViewById(R.id.msipn);
		acceptButton = (TextView) findViewById(R.id.accept_btn);
		closeView = (ImageView) findViewById(R.id.close);
		clearButton = (TextView) findViewById(R.id.btnClear);
		signatureView = (SignatureView) findViewById(R.id.signature_view);
		disclaimerView = (TextView) findViewById(R.id.txtDisclaimer);
		if (getIntent() != null) {
			trainerId = getIntent().getStringExtra("TrainerId");
			trainerName = getIntent().getStringExtra("TrainerName");
			trainingId = getIntent().getStringExtra("TrainingId");
			signaturePath = getIntent().getStringExtra("SignaturePath");
			// Loads the earlier signature file as the pad background, so the saved signature shows
			// until it is cleared or drawn over.
			Drawable dr = Drawable.createFromPath(new File(signaturePath).getAbsolutePath());
			signatureView.setBackground(dr);
			nameView.setText(trainerName);
			trainerIdView.setText("Trainer Id - " + trainerId);
			disclaimerView.setText(getString(R.string.txtDisclaimer) + " " + new TrainingDao(this).getProgramName(trainingId));
			// For a reviewed training, accept and clear are dimmed and disabled and no signature
			// listener is set, so strokes never change isEmpty.
			if (new TrainingDao(this).hasReviewStatus(trainerId, trainingId)) {
				acceptButton.setEnabled(false);
				acceptButton.setAlpha(0.6f);
				clearButton.setEnabled(false);
				clearButton.setAlpha(0.6f);
				signatureView.setSignatureEventListener(null);
			} else {
				signatureView.setSignatureEventListener(this);
			}
		}
		// Disabled views get no clicks, so on a locked pad only the close icon still responds.
		clearButton.setOnClickListener(buttonListener);
		closeView.setOnClickListener(buttonListener);
		acceptButton.setOnClickListener(buttonListener);
	}
}
