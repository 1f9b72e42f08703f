package com.sylatra.itrainer.marutitrainerapp.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("NetworkConnection **",""+NetworkUtils.getConnectivityStatus(context));

        // The reset runs only when getConnectivityStatus returns 0; any other value leaves the table
        // untouched.
        if (NetworkUtils.getConnectivityStatus(context)==0) {
            // reset material downloads that had started but not completed
            DatabaseOperations op = new DatabaseOperations(context);
            // Rows that already have downloadCount above 0 keep their counts.
            op.db.execSQL("update TBL_TrainingMaterial set totalCount = 0 , downloadCount = 0 where totalCount>0 and downloadCount=0");
            Log.e("TBL_TrainingMaterial","UPDATED");
        }
    }
}
