/*
 * Shows a five-item checklist for a training's final submission and refreshes it as sync events
 * arrive. While the screen is resumed, a local receiver listens for "SYNC_Event". Each event
 * increments receivedCount, redraws the CheckListAdapter and asks TrainingDao whether photos,
 * attendance and reviews are all synced, showing a success dialog when they are. onResume
 * registers the receiver and builds a new adapter for the training id, and onPause unregisters it.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ListView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.CheckListAdapter;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;

public class FinalCheckList extends BaseActivity {
	
	/**
	 * The array order sets the row order passed to CheckListAdapter.
	 */
	String[] checkItems = new String[] {"Photos", "Attendance", "Signature", "Scores", "Ratings" };
	CheckListAdapter adapter;
	String trainingId;
	int receivedCount = 0;

    private BroadcastReceiver syncReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "Got message: " + intent.getStringExtra("message"));
            receivedCount ++;
            Log.e ("Final_count", ""+receivedCount);
            if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Only photos, attendance and reviews are checked here; once all three hold, every
			// later event shows the dialog again.
			if (new TrainingDao(context).isPhotosUploaded(trainingId) && new TrainingDao(context).isAttendanceSynced(trainingId) && new TrainingDao(context).isReviewsSynced(trainingId)) {
				showActionDialog("Training", "Submitted Successfully !",true);
			}
        }
    };
	
    ListView listView;
    
	
	
	@Override
	public void onBackPressed() {
		// super is not called, so back starts TrainingScreen and leaves this activity in the back
		// stack under it.
		startActivity(new Intent(FinalCheckList.this, TrainingScreen.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_check_list);
		listView = (ListView)findViewById(R.id.mListView);
		if (getIntent() != null) {
			trainingId = getIntent().getStringExtra("TrainingId");
		}
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Events sent while the screen is paused are missed; the adapter rebuilt below is how the
		// list catches up after a resume.
		LocalBroadcastManager.getInstance(this).registerReceiver((syncReceiver),new IntentFilter("SYNC_Event"));
		adapter = new CheckListAdapter(this, checkItems,trainingId);
		listView.setAdapter(adapter);
	}

}
