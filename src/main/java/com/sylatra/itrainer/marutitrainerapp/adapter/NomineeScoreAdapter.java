/*
 * Shows an editable pair of pre-test and post-test scores for each nominee in a ListView, and
 * writes the user's edits straight back into the CommonNomineeDetails objects passed in. getView
 * reuses rows through ScoreHolder, detaches the previous TextWatchers, fills the fields, then
 * attaches new watchers bound to the current position. TrainingDao decides which rows can be
 * edited. On EnterScoreScreen only nominees marked present are enabled, and a row is disabled
 * whenever its training has a review status for the stored TrainerId.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.app_screens.EnterScoreScreen;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.CommonNomineeDetails;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NomineeScoreAdapter extends BaseAdapter{
	Context context;
	private List<CommonNomineeDetails> nominees = new ArrayList<CommonNomineeDetails>();
	ArrayList<String> headers = new ArrayList<>();
	ArrayList<String> footers = new ArrayList<>();
	/**
	 * When set on a view, a touch enables that view and moves focus to it; returning false leaves
	 * the event to the view's own handling.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.setEnabled(true);
			v.requestFocus();
			return false;
		}
	};

	public NomineeScoreAdapter(Context context, List<CommonNomineeDetails> nominees) {
		this.context = context;
		this.nominees = nominees;
	}

	@Override
	public int getCount() {
		return nominees.size();
	}

	@Override
	public Object getItem(int position) {
		return nominees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		Log.e("preScore", nominees.get(position).preScore);
		Log.e("postScore", nominees.get(position).postScore);
		View v = convertView;
		final ScoreHolder holder;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.list_item_score, null);
			holder = new ScoreHolder();
			holder.nomineeNameView = (TextView) v.findViewById(R.id.txtnameOfTrainer);
			holder.nomineePhoneView = (TextView) v.findViewById(R.id.txtmobOfTrainer);
			holder.preTestScoreView = (EditText) v.findViewById(R.id.edtpreTestMarks);
			holder.postTestScoreView = (EditText)v. findViewById(R.id.edtpostTestMarks);
			holder.linearLayoutParent = (LinearLayout) v.findViewById(R.id.llParent);
			holder.mobTV = (TextView) v.findViewById(R.id.txtMob);
			v.setTag(holder);
		} else {
			holder = (ScoreHolder) v.getTag();
		}

		// A recycled row still carries the watchers of its previous position
		if (holder.mPreTestWatcher != null)
			holder.preTestScoreView.removeTextChangedListener(holder.mPreTestWatcher);
		if (holder.mPostTestWatcher != null)
			holder.postTestScoreView.removeTextChangedListener(holder.mPostTestWatcher);

		holder.nomineeNameView.setText(nominees.get(position).name);
		// Short MSPINs are shown as such, otherwise the mobile number is shown
		if(!AppUtils.isEmpty(nominees.get(position).mspin) && nominees.get(position).mspin.length() < 10) {
			holder.mobTV.setText("MSPIN");
			holder.nomineePhoneView.setText(nominees.get(position).mspin);
		}
		else{
			holder.mobTV.setText("MOB.");
			holder.nomineePhoneView.setText(nominees.get(position).mobile);
		}

		if (position<nominees.size()) {
			holder.postTestScoreView.setText(nominees.get(position).postScore);
			holder.preTestScoreView.setText(nominees.get(position).preScore);
		} else {
			holder.postTestScoreView.setText("");
			holder.preTestScoreView.setText("");
			holder.postTestScoreView.clearFocus();
			holder.preTestScoreView.clearFocus();
		}

		// Presence is checked per nominee and training. Absent nominees get disabled fields and a
		// row dimmed to 40% opacity. Present nominees are fully re-enabled, because the row may be
		// a recycled, dimmed one.
		if(context instanceof EnterScoreScreen){
			TrainingDao trainingDao = new TrainingDao(context);
			if (trainingDao.hasPresent(nominees.get(position).nomineeId,nominees.get(position).trainingId)) {
				holder.postTestScoreView.setEnabled(true);
				holder.preTestScoreView.setEnabled(true);
				holder.linearLayoutParent.setAlpha(1);
			} else {
				holder.postTestScoreView.setEnabled(false);
				holder.preTestScoreView.setEnabled(false);
				holder.linearLayoutParent.setAlpha(0.4f);

			}
		}
		// The watchers are attached only after the fields are filled, so the setText calls above
		// do not trigger them.
		holder.mPreTestWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text equal to the stored score is ignored, so showing the same value again
				// changes nothing; preScore must not be null here.
				if(nominees.get(position).preScore.equals(s.toString()))return;
				// Only edits made by the user in this field are stored
                if (holder.preTestScoreView.hasFocus() ){
					// position is captured when the row is bound, and the watcher is replaced on
					// the next bind, so writes go to the nominee the row shows now.
					nominees.get(position).preScore = s.toString();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		holder.preTestScoreView.addTextChangedListener(holder.mPreTestWatcher);
		holder.mPostTestWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
				// Same rule as the pre-test watcher: unchanged text is skipped, and only a focused
				// field writes to postScore.
				if(nominees.get(position).postScore.equals(s.toString()))return;
				if ( holder.postTestScoreView.hasFocus() ) {
					nominees.get(position).postScore = s.toString();
				}

			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		holder.postTestScoreView.addTextChangedListener(holder.mPostTestWatcher);
        // Checked last, so a reviewed training disables both fields even where the presence check
        // above enabled them; the row's alpha is left as already set.
        boolean isReviewStatus = new TrainingDao(context).
                hasReviewStatus(AppUtils.getStringPref(context,"TrainerId"),nominees.get(position).trainingId);
        if(isReviewStatus) {
            holder.postTestScoreView.setEnabled(false);
            holder.preTestScoreView.setEnabled(false);
        }

		return v;
	}

	/**
	 * One per inflated row; it also keeps the current watchers so the next bind can detach them.
	 */
	class ScoreHolder {
		TextView nomineeNameView;
		TextView mobTV;
		TextView nomineePhoneView;
		EditText preTestScoreView;
		EditText postTestScoreView;
		LinearLayout linearLayoutParent;
		TextWatcher mPreTestWatcher;
		TextWatcher mPostTestWatcher;
	}
}
