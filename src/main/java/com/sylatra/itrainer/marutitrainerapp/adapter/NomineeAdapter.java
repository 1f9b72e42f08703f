/*
 * Lists the nominees of a training by name and MSPIN, lets a search string narrow the list, and
 * opens a full-screen details dialog for the tapped row. The adapter keeps two references:
 * allNominees, the list given at construction, and nominees, the list currently shown. filter
 * points nominees at either the full list or a new filtered copy and then refreshes, while
 * getCount and getView always read nominees. Tapping a row calls showDetailsDialog, whose contact
 * area starts the phone dialer when the device supports telephony.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NomineeAdapter extends BaseAdapter {

	Activity activity;
	/**
	 * nominees is what getCount and getView read; allNominees keeps pointing at the constructor's
	 * list so every filter starts from the full set.
	 */
	List<GetTrainingDetailsResponse> nominees, allNominees;

	public NomineeAdapter(Activity activity, List<GetTrainingDetailsResponse> nominees) {
		this.activity = activity;
		this.nominees = nominees;
		this.allNominees = nominees;
	}

	/**
	 * Builds a new list of nominees whose name contains the query ignoring case, or whose MSPIN
	 * contains it exactly as typed; for example "ra" matches the name "Ravi", and "23" matches
	 * MSPIN "1234". An empty query skips matching and restores the full list. The source list is
	 * never changed.
	 */
	public void filter(String charText) {
		List<GetTrainingDetailsResponse> queryList = new ArrayList<GetTrainingDetailsResponse>();
		for (GetTrainingDetailsResponse details : allNominees) {
			if (!AppUtils.isEmpty(charText)) {
				if (details.getName().toUpperCase().contains(charText.toUpperCase())
						|| AppUtils.nullToEmpty(details.getMspin()).contains(charText)) {
					queryList.add(details);
				}
			}
		}

		// Swapping the reference instead of editing a list keeps allNominees intact for the next
		// query; notifyDataSetChanged makes the list view re-read getCount and getView.
		nominees = AppUtils.isEmpty(charText) ? allNominees : queryList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nominees.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void showDetailsDialog(GetTrainingDetailsResponse details) {
		View alertLayout = activity.getLayoutInflater().inflate(R.layout.nominee_details, null);
		// The full-screen no-title theme, together with the match-parent window size set below,
		// makes the dialog cover the whole screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		builder.setCancelable(true);
		builder.setView(alertLayout);
		AlertDialog dialog = builder.create();
		
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		dialog.show();

		// Runs after show, so the dialog's window copies the activity's current system UI
		// visibility flags and the system bars stay in the same state as the activity behind it.
		dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView()
				.getSystemUiVisibility());

		// A transparent window background lets the inflated layout draw its own background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView txtName = (TextView) alertLayout.findViewById(R.id.txtName);
		TextView txtDesignation = (TextView) alertLayout.findViewById(R.id.txtDesignation);
		TextView txtMspin = (TextView) alertLayout.findViewById(R.id.txtMspin);
		TextView txtMobile = (TextView) alertLayout.findViewById(R.id.txtMobile);
		TextView txtAgencyName = (TextView) alertLayout.findViewById(R.id.txtAgencyName);
		TextView txtCode = (TextView) alertLayout.findViewById(R.id.txtCode);
		RelativeLayout rlContact = (RelativeLayout) alertLayout.findViewById(R.id.rlContact);
		ImageView imgClose = (ImageView) alertLayout.findViewById(R.id.imgClose);
		
		txtName.setText(AppUtils.nullToEmpty(details.getName()));
		txtDesignation.setText(AppUtils.nullToEmpty(details.getEmpDesgCd()));
		txtMspin.setText(AppUtils.nullToEmpty(details.getMspin()));
		txtMobile.setText(AppUtils.nullToEmpty(details.getMobile()));
		txtAgencyName.setText(AppUtils.nullToEmpty(details.getDealer()));
		// Shows the two codes as "dealerCode - forCode"; a missing value becomes an empty string,
		// so a missing second code gives "AB12 - ".
		txtCode.setText(AppUtils.nullToEmpty(details.getMulDealerCd()) + " - " + 
				AppUtils.nullToEmpty(details.getForCd()));
		
		rlContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without telephony there is no dialer to take ACTION_DIAL, so a toast is shown
				// instead. ACTION_DIAL only fills in the number, and the user still places the
				// call.
				if (activity.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_TELEPHONY)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + AppUtils.nullToEmpty(details.getMobile())));
                    activity.startActivity(intent);
                }else {
                    Toast.makeText(activity, "Feature not available", Toast.LENGTH_SHORT).show();
                }
			}
		});
		
		
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}
	
	class ViewHolder{
		TextView nameText, mspinText;
		RelativeLayout parentLayout;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.list_nominee_name,
					null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.txtNomineeName);
			holder.mspinText = (TextView) convertView.findViewById(R.id.txtMSPINNominee);
			holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.rlParent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			// Shows the MSPIN when it is present and shorter than 10 characters, otherwise the
			// mobile number. For example, "123456789" (9 characters) gives "MSPIN 123456789",
			// while an empty or 10-character MSPIN falls back to "MOB. " plus the mobile number.
			if(!AppUtils.isEmpty(nominees.get(pos).getMspin()) && nominees.get(pos).getMspin().length() < 10){
				holder.mspinText.setText("MSPIN " + AppUtils.nullToEmpty(nominees.get(pos).getMspin()));
			}else{
				holder.mspinText.setText("MOB. " + AppUtils.nullToEmpty(nominees.get(pos).getMobile()));
			}
			holder.nameText.setText(AppUtils.nullToEmpty(nominees.get(pos).getName()));
			// The listener is set on every bind, not only on inflation, because a recycled row
			// must open the nominee at its new position.
			holder.parentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDetailsDialog(nominees.get(pos));
				}
			});
			
		} catch (Exception e) {
			// Any exception while binding is logged, and the row is returned with whatever was set
			// before the failure.
			e.printStackTrace();
		}
		return convertView;
	}

}
