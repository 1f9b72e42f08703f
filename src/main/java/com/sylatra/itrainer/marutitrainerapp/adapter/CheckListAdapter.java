/*
 * Lists fixed checklist items and, for the first five positions, shows either a tick or a progress
 * spinner depending on whether that part of the training's data has been synced. Positions map to
 * TrainingDao checks: 0 to photos uploaded, 1 and 2 to attendance synced, 3 and 4 to reviews
 * synced, so the item order must follow that mapping. Each bind of those positions queries the
 * store again, so refreshing the list re-reads the sync state.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;

public class CheckListAdapter extends BaseAdapter {

    Context context;
    String[] items;
    String trainingId;
    /**
     * Created once per adapter and reused for every status check.
     */
    TrainingDao store;

    public CheckListAdapter(Context context, String[] items, String trainingId) {
        this.context = context;
        this.items = items;
        this.trainingId = trainingId;
        store = new TrainingDao(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckListHolder holder;
        // Reuses recycled rows; the holder is kept in the view tag so the view lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.check_list_items, null);
            holder = new CheckListHolder();

            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.imgCheck);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.mProgress);
            convertView.setTag(holder);
        } else {
            holder = (CheckListHolder) convertView.getTag();
        }

        holder.title.setText(items[position]);
        // Example: with five items, position 2 shows the tick only once isAttendanceSynced returns
        // true for this training, and the spinner until then.
        if (position == 0) {
            if (store.isPhotosUploaded(trainingId)) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }
        } else if (position == 1 || position == 2) {
            if (store.isAttendanceSynced(trainingId)) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }
        } else if (position == 3 || position == 4) {
            if (store.isReviewsSynced(trainingId)) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class CheckListHolder {
        TextView title;
        ImageView checkImage;
        ProgressBar progress;
    }
}
