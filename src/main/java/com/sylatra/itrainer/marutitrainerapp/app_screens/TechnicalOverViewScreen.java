/*
 * Runs one training day's screen. It shows the day's date, a final-day label and a non-ongoing
 * status. Three step layouts open the picture, signature and attendance screens. Each time the
 * screen resumes, the step marks and the end button are refreshed from the database. Ending the
 * day sets its local status to Completed and, when online, runs a chain of requests in which each
 * stage is started from the previous stage's network callback: pending photos one by one, then
 * unsynced attendance, then the end-training request and a closing dialog. Every later method
 * depends on trainingDate, which is set from the launching intent in initViews.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.AttendanceDetails;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.EndTraining;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GeneralResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.SaveAttendance;
import com.sylatra.itrainer.marutitrainerapp.datamodels.UploadPhoto;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class TechnicalOverViewScreen extends BaseActivity implements View.OnClickListener {

	TextView dayOverviewText, finalDayText, endTrainingButton,ongoingStatusText;
	ImageView takePictureImage,attendanceImage,signatureImage;
	private RelativeLayout takePictureLayout,takeAttendanceLayout, takeSignatureLayout;
	/**
	 * Read from the "TBL_Training_Date" intent extra in initViews and passed on unchanged to each
	 * step screen; refreshStepMarks, onClick and sendEndTraining all read its fields.
	 */
	DateCommonList trainingDate;
	String trainingStatus = "";

	// Uploads the pending photos one at a time; once none are left, the attendance is submitted.
	private void uploadPendingPhotos(final String trainingId, final String trainingDate) {
		// The ORDER BY rebuilds a DD-MM-YYYY style value as YYYYMMDD by taking substr(7,4) for the
		// year, substr(4,2) for the month and substr(1,2) for the day.
		String query = "select * from TBL_Photo where trainingId = ? and trainingDate = ? and uploaded = 0 order by DATE(substr(trainingDate,7,4)||substr(trainingDate,4,2)||substr(trainingDate,1,2))";
		Cursor imageCursor = dbHelper.db.rawQuery(query, new String[]{trainingId, trainingDate});
		// Only the first pending row is sent per call. The callback marks it uploaded and calls
		// this method again, so each call re-queries and takes the next row. Once the count
		// reaches zero, control passes to submitAttendance.
		if(imageCursor.getCount() > 0){
			try{
				imageCursor.moveToFirst();
				// The file name is the text after the last "/". For "a/b/c.jpg" this gives
				// "c.jpg", and an empty path gives a single empty part.
				String[] pathParts = AppUtils.nullToEmpty(imageCursor.getString(imageCursor.getColumnIndex("photo"))).split("/");

				final UploadPhoto photo = new UploadPhoto();
				photo.setTrainerId(new AesEncryptor().encrypt(imageCursor.getString(imageCursor.getColumnIndex("trainerId"))));
				photo.setTrainingId(new AesEncryptor().encrypt(imageCursor.getString(imageCursor.getColumnIndex("trainingId"))));
				photo.setCaptureddate(new AesEncryptor().encrypt(DateUtils.stripMeridiem(imageCursor.getString(imageCursor.getColumnIndex("captureDate")))));
				photo.setTrainingdate(new AesEncryptor().encrypt(imageCursor.getString(imageCursor.getColumnIndex("trainingDate"))));
				// Unlike the other fields, the photo body is Base64 file content and is not passed
				// through AesEncryptor.
				photo.setPhoto(AppUtils.encodeFileToBase64(imageCursor.getString(imageCursor.getColumnIndex("photo"))));
				photo.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length-1]));
				photo.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
				photo.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(this))));
				// Kept final so the callback can match the exact row it marks as uploaded.
				final String photoPath = AppUtils.nullToEmpty(imageCursor.getString(imageCursor.getColumnIndex("photo")));
				new NetworkTask(this, "POST", "https://api.example/sync/saveTrainingPhoto", AppUtils.toJson(photo, false), new NetworkTask.ResultListener() {

					@Override
					public void onResult(String result) {
						try {
							// A null result, or one containing "[]", is ignored. The row stays
							// pending and no later stage starts.
							if (result != null && !result.contains("[]")) {

								ObjectMapper mapper = new ObjectMapper();
								GeneralResponse response = mapper.readValue(result, new TypeReference<GeneralResponse>() {

								});
								// Because && binds tighter than ||, this accepts either a
								// "Success" result or the "This Training is closed" error. A
								// closed training therefore still lets the chain move past this
								// photo.
								if(response.getResult() != null && response.getResult().equalsIgnoreCase("Success") || !AppUtils.isEmpty(response.getErrorMsg()) && response.getErrorMsg().equalsIgnoreCase("This Training is closed") ){
									dbHelper.db.execSQL("update TBL_Photo set uploaded = 1 where trainingId = ? and trainingDate = ? and photo = ?", new Object[]{trainingId, trainingDate, photoPath});
									uploadPendingPhotos(trainingId, trainingDate);
								}else{
									// On any other error the chain stops here and the progress is
									// hidden; the row keeps uploaded = 0.
									hideProgress();
									Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
								}

							}
						}catch (Exception e){
							hideProgress();
							e.printStackTrace();
						}
					}
				}).execute();
			}catch (Exception e){
				// If building the payload throws, for example while reading or encrypting, no
				// request is sent and the chain ends here.
				e.printStackTrace();
			}
		}else{
			submitAttendance( trainingId, trainingDate);
		}
		// Closing right after starting the request is possible because the callback uses only the
		// captured strings, not the cursor.
		imageCursor.close();
	}

	// Sends the not yet synced attendance of the day; afterwards the training day is ended.
	private void submitAttendance(String trainingId, String trainingDate){
		final SaveAttendance attendance = new SaveAttendance();
		// If encryption fails, the id fields stay unset and the request below is still built with
		// them empty.
		try {
			attendance.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(this,"TrainerId")));
			attendance.setTrainingId(new AesEncryptor().encrypt(trainingId));
			attendance.setTrainingdate(new AesEncryptor().encrypt(trainingDate));

		} catch (Exception e) {
			e.printStackTrace();
		}
		List<AttendanceDetails> details=new ArrayList<AttendanceDetails>();
		// Only rows of this day that are not yet synced are sent.
		Cursor cursor =dbHelper.db.rawQuery("select * from Tbl_Attandence where trainingId = ? and date = ? and sync = 0 order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))",new String[]{trainingId, trainingDate});
		if(cursor.getCount() > 0){
			try {
				while (cursor.moveToNext()){
					String[] pathParts = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Signature"))).split("/");
					AttendanceDetails detail=new AttendanceDetails();
					detail.setTrainingdate(new AesEncryptor().encrypt(trainingDate));
					detail.setMspin(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("Mspin"))));
					detail.setAttendance(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("Attendance"))));
					detail.setNomineeId(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("NomineeId"))));

					// Rows without a signature send empty strings for both the signature and the
					// file name, not encrypted values.
					if(!AppUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Signature")))) {
						detail.setSignature(AppUtils.encodeFileToBase64(cursor.getString(cursor.getColumnIndex("Signature"))));
						detail.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));
					}else{
						detail.setSignature("");
						detail.setFileName("");
					}
					details.add(detail);
				}
				attendance.setUserdetails(details);
				attendance.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(this))));
				attendance.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));

				new NetworkTask(this, "POST", "https://api.example/sync/saveAttendence", AppUtils.toJson(attendance, false), new NetworkTask.ResultListener() {

					@Override
					public void onResult(String result) {
						try {
							if (result != null && !result.contains("[]")) {
								ObjectMapper mapper = new ObjectMapper();
								GeneralResponse response = mapper.readValue(result, new TypeReference<GeneralResponse>() {

								});
								if (response != null) {
									// A result containing "success" in any case, such as
									// "Success", or one of the two known errors counts as done.
									if(!AppUtils.isEmpty(response.getResult()) && response.getResult().toLowerCase().contains("success") || !AppUtils.isEmpty(response.getErrorMsg()) && (response.getErrorMsg().equalsIgnoreCase("This Training is closed") || response.getErrorMsg().equalsIgnoreCase("Attendance is already submitted"))){
										// Marks every attendance row of the day as synced.
										// Accepted errors such as "Attendance is already
										// submitted" are treated the same as success.
										dbHelper.db.execSQL("update Tbl_Attandence set sync = 1  where trainingId = ? and date = ? ", new Object[]{trainingId, trainingDate});
										Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
										// sendEndTraining reads the trainingDate field rather than
										// these parameters.
										sendEndTraining();
									}else{
										// On any other response the screen closes without sending
										// the end-training request, and the rows keep sync = 0.
										hideProgress();
										finish();
										Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));

									}
								}
							}
						}catch (Exception e){
							hideProgress();
							e.printStackTrace();

						}
					}
				}).execute();

			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			// When nothing is left unsynced, the chain goes straight to the end-training request.
			sendEndTraining();
		}
		cursor.close();
	}
	private void initViews() {

		trainingStatus = AppUtils.nullToEmpty(AppUtils.getStringPref(this, "trainingStatus"));
		dayOverviewText = (TextView)findViewById(R.id.day_technical_overview);
		finalDayText = (TextView)findViewById(R.id.txtFinalDay);
		endTrainingButton = (TextView)findViewById(R.id.btn_end_training);
		takePictureImage = (ImageView) findViewById(R.id.imgtakePic);
		attendanceImage = (ImageView) findViewById(R.id.imgAttendance);
		signatureImage = (ImageView) findViewById(R.id.imgtakeSign);
		ongoingStatusText = (TextView) findViewById(R.id.tv_on_going);

		if(getIntent() != null){

			// The extra must be present, because its fields are dereferenced below without a null
			// check.
			trainingDate = (DateCommonList)getIntent().getSerializableExtra("TBL_Training_Date");
			if(!AppUtils.isEmpty(trainingDate.status)) {
				// An empty status or "On Going" leaves the layout's default text in place.
				if (!trainingDate.status.equalsIgnoreCase("On Going")) {
					ongoingStatusText.setText(trainingDate.status);
				}
			}

			// Uses equals, so the day value and getMaxDay's result must match in both type and
			// value for the label to appear.
			if(trainingDate.day.equals(new TrainingDao(this).getMaxDay(trainingDate.trainingId))){
				finalDayText.setText("FINAL DAY");
			}
			// The formatted day text goes through Html.fromHtml, so any markup it contains is
			// rendered.
			dayOverviewText.setText(Html.fromHtml(DateUtils.getDayWithSuffixShortMonth(trainingDate.date)));

		}
		takePictureLayout = (RelativeLayout) findViewById(R.id.take_piceture);
		takePictureLayout.setOnClickListener(this);
		takeAttendanceLayout = (RelativeLayout) findViewById(R.id.TakeAttendance);
		takeAttendanceLayout.setOnClickListener(this);
		takeSignatureLayout = (RelativeLayout)findViewById(R.id.take_signature);
		takeSignatureLayout.setOnClickListener(this);
		endTrainingButton.setOnClickListener(this);

		// Without a photo for the day the picture screen is opened right away.
		if(!new TrainingDao(this).hasPhoto(trainingDate.trainingId, trainingDate.date)){
			// performClick runs onClick synchronously. It either opens the capture screen or asks
			// for the camera permission, and it also hides the progress shown in onCreate.
			takePictureLayout.performClick();
		}
	}

	public void onMenuIcon(View v) {
		toggleDrawer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.training_session_screen);
		// Hidden either by the picture branch of onClick or by refreshStepMarks, which onResume
		// calls.
		showProgress();
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.take_piceture:
				if(AppUtils.hasMissingPermissions(this)){
					// Request code 9999 is matched in onRequestPermissionsResult, which opens the
					// capture screen once the permission is granted.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 9999);
				}else {
					Intent intent = new Intent(this, CapturePictureScreen.class);
					intent.putExtra("TBL_Training_Date", trainingDate);
					startActivity(intent);
				}
				// Runs in both branches, so the progress shown in onCreate is dismissed even while
				// the permission dialog is up.
				hideProgress();
				break;

			case R.id.take_signature:
				Intent intentSign = new Intent(this, SignatureTakenScreen.class);
				intentSign.putExtra("TBL_Training_Date", trainingDate);
				startActivity(intentSign);
				break;

			case R.id.TakeAttendance :
				Intent intentAtt = new Intent(this,AttendanceTakenScreen.class);
				intentAtt.putExtra("TBL_Training_Date", trainingDate);
				startActivity(intentAtt);
				break;


			case R.id.btn_end_training:
				// The local row is set to Completed before the connectivity check, so it changes
				// whether or not the sync below runs or succeeds.
				dbHelper.db.execSQL("update TBL_Training_Date set status = 'Completed' where trainingId = ? and date = ?", new Object[]{trainingDate.trainingId, trainingDate.date});
				// A status of 0 is treated as no connection: the screen just closes and nothing is
				// sent.
				if(NetworkUtils.getConnectivityStatus(this) != 0) {
					showProgress();
					uploadPendingPhotos(trainingDate.trainingId, trainingDate.date);
				}else {
					finish();
				}
		}
	}
	/**
	 * Each mark is shown only when its DAO check passes. The end button reads those visibilities,
	 * so the three checks must run before the button logic.
	 */
	private  void refreshStepMarks(){
		if(new TrainingDao(this).isAttendanceComplete(trainingDate.trainingId, trainingDate.date)){
			attendanceImage.setVisibility(View.VISIBLE);
		}else {
			attendanceImage.setVisibility(View.INVISIBLE);
		}if(new TrainingDao(this).isSignatureComplete(trainingDate.trainingId, trainingDate.date)){
			signatureImage.setVisibility(View.VISIBLE);
		}else {
			signatureImage.setVisibility(View.INVISIBLE);
		}
		if(new TrainingDao(this).hasPhoto(trainingDate.trainingId, trainingDate.date)){
			takePictureImage.setVisibility(View.VISIBLE);
		}else {
			takePictureImage.setVisibility(View.INVISIBLE);
		}

		// The day can only be ended while it is on going and all three steps are done.
		if(!AppUtils.isEmpty(trainingDate.status) && !trainingDate.status.equalsIgnoreCase("On Going")) {
			endTrainingButton.setEnabled(false);
			endTrainingButton.setAlpha(0.6f);
		} else if(attendanceImage.getVisibility() == View.VISIBLE && signatureImage.getVisibility() == View.VISIBLE && takePictureImage.getVisibility() == View.VISIBLE)
		{
			endTrainingButton.setEnabled(true);
			endTrainingButton.setAlpha(1f);
		}
		else
		{
			endTrainingButton.setEnabled(false);
			endTrainingButton.setAlpha(0.6f);
		}
		// Dismisses the progress shown in onCreate on the first resume.
		hideProgress();
	}

	/**
	 * Final stage of the sync chain. It sends the TrainerId preference and the day from the
	 * trainingDate field.
	 */
	private void sendEndTraining(){
		try {
			final EndTraining endTraining =new EndTraining();
			endTraining.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(this,"TrainerId")));
			endTraining.setTrainingId(new AesEncryptor().encrypt(trainingDate.trainingId));
			endTraining.setTrainingdate(new AesEncryptor().encrypt(trainingDate.date));
			endTraining.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(this))));
			endTraining.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));

			new NetworkTask(this, "POST", "https://api.example/sync/EndTraining", AppUtils.toJson(endTraining, false), new NetworkTask.ResultListener() {

				@Override
				public void onResult(String result) {
					// This check uses exact equality with "[]", while the earlier stages use
					// contains. A null or "[]" result is ignored, leaving the progress shown.
					if (result != null && !result.equals("[]")) {
						Log.e("EndTraining", result);
						try {
							ObjectMapper mapper = new ObjectMapper();
							GeneralResponse response = mapper.readValue(result, new TypeReference<GeneralResponse>() {
							});
							// A non-success result only adds a toast with the error message, and
							// the dialog below is shown in either case.
							if(response.getResult() == null || !response.getResult().equalsIgnoreCase("Success")){
								Toast.makeText(getApplicationContext(), AppUtils.nullToEmpty(response.getErrorMsg()), Toast.LENGTH_SHORT).show();
							}
							hideProgress();
							// The text joins "Day" and the day value with no space, so day 2 gives
							// "Day2 Submitted Successfully !".
							showActionDialog("Training","Day"+trainingDate.day+" Submitted Successfully !",false);


						}catch (Exception e){
							hideProgress();
							e.printStackTrace();
						}
					}
				}
			}).execute();

		}catch (Exception e){
			e.printStackTrace();
			// If building the payload fails, no request is sent, but the same dialog is still
			// shown.
			showActionDialog("Training","Day"+trainingDate.day+" Submitted Successfully !",false);
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Android may return empty results when the request is interrupted. Only the first result
		// is checked because only CAMERA is requested.
		if(requestCode == 9999 && grantResults.length > 0){
			boolean cameraPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if(cameraPermissionGranted){
				Intent intent = new Intent(this, CapturePictureScreen.class);
				intent.putExtra("TBL_Training_Date", trainingDate);
				startActivity(intent);
			}else{
				Toast.makeText(this, "You need to grant permission for taking picture", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume means returning from a step screen updates its mark and
		// re-evaluates the end button.
		refreshStepMarks();
	}
}
