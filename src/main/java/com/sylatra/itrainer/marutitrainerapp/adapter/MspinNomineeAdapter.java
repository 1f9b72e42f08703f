/*
 * Lists MSPIN search results in a ListView, one row per GetMspinDetailsResponse. Each row shows
 * the name, the MSPIN and mobile, and the dealer name followed by two codes in parentheses. Rows
 * reuse convertView through a NomineeHolder stored as the view's tag.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetMspinDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import java.util.List;

public class MspinNomineeAdapter extends BaseAdapter{
	Activity context ;
	List<GetMspinDetailsResponse> nominees;


	public MspinNomineeAdapter(Activity context, List<GetMspinDetailsResponse> nominees) {
		this.context = context;
		this.nominees = nominees;
	}

	@Override
	public int getCount() {
		// nominees must not be null, because its size is read directly.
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

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {


		View v = convertView;
		NomineeHolder holder;

		// A view is inflated and given a holder only when none is offered for reuse; a recycled
		// view gets its holder back from the tag.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.search_nominee_item, null);

			holder = new NomineeHolder();
			holder.nameTV = (TextView) v.findViewById(R.id.txtNomineeName);
			holder.mspinTV= (TextView) v.findViewById(R.id.txtMSPINNominee);
			holder.dealershipTV=(TextView) v.findViewById(R.id.txtDealerShip);
			holder.radioButton=(RadioButton)v.findViewById(R.id.radioNominee);
			v.setTag(holder);

		} else {
			holder = (NomineeHolder) v.getTag();
		}
		// An exception while filling the row is only printed, and the view is still returned.
		try {

			GetMspinDetailsResponse nominee=nominees.get(position);
			holder.nameTV.setText(AppUtils.nullToEmpty(nominee.getName()));
			holder.mspinTV.setText(AppUtils.nullToEmpty(nominee.getMspin())+" | "+
					AppUtils.nullToEmpty(nominee.getMobile()));
			// The dealership line is the dealer name, then the two codes joined by " - " inside
			// parentheses; null parts become empty text.
			holder.dealershipTV.setText(AppUtils.nullToEmpty(nominee.getDealerName())+"("+
					AppUtils.nullToEmpty(nominee.getMuldealercd())+" - "+
					AppUtils.nullToEmpty(nominee.getForcd())+")");
			holder.radioButton.setSelected(true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	class NomineeHolder{
		TextView nameTV;
		TextView mspinTV;
		TextView dealershipTV;

		RadioButton radioButton;


	}
}
