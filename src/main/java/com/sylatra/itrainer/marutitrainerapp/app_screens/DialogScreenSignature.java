/*
 * Hosts a SignatureFragment shown as a dialog. onCreate copies the nominee list, attendance,
 * training date and position extras from the intent into a Bundle under the same keys, then shows
 * the fragment. Pressing back dismisses the dialog and finishes the activity.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;

public class DialogScreenSignature extends BaseActivity {
    SignatureFragment signatureDialog;
    GetTrainingDetailsResponse trainingDetails;
    DateCommonList trainingDate;
    Attandence attendance;


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// signatureDialog is assigned in onCreate, so it is set by the time back can be pressed.
		signatureDialog.dismiss();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_dialog_signature);
		// Stays 0 when the intent is null or carries no "position" extra.
		int position = 0;
		if (getIntent() != null) {
			trainingDetails = (GetTrainingDetailsResponse)getIntent().getSerializableExtra("nomineeList");
			attendance = (Attandence)getIntent().getSerializableExtra("Tbl_Attandence");
			trainingDate = (DateCommonList)getIntent().getSerializableExtra("TBL_Training_Date");
			position = getIntent().getIntExtra("position", 0);
		}
		// The keys match the intent's, so the fragment reads the same names; when the intent is
		// null the model entries are stored as null.
		Bundle bundle = new Bundle();
		bundle.putSerializable("nomineeList", trainingDetails);
		bundle.putSerializable("Tbl_Attandence", attendance);
		bundle.putSerializable("TBL_Training_Date", trainingDate);
		bundle.putInt("position", position);
		FragmentManager manager = getSupportFragmentManager();
		signatureDialog = new SignatureFragment();
		signatureDialog.setArguments(bundle);
		// "display_service" is the tag the fragment manager keeps for this dialog.
		signatureDialog.show(manager, "display_service");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
