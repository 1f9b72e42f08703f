/*
 * Lets the user photograph a training day, keeps each shot as a JPEG under the app's data
 * directory, shows the shots in a grid, and on submit records them and may start an upload.
 * onCreate takes the DateCommonList from the intent, disables capture and submit unless its status
 * is blank or "On Going", and fills photoPaths from TBL_Photo for that training id and date.
 * onClick either requests the camera permission (request 9999) or starts the camera (request
 * 1888). onRequestPermissionsResult starts the camera after a grant, and onActivityResult writes
 * the returned bitmap to a file and appends its path. The shared photoPaths list backs
 * PhotoAdapter, whose delete icon removes the file, the row and the list entry.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.SyncManager;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CapturePictureScreen extends BaseActivity implements OnClickListener{

	Button captureButton = null;
	private GridView gridView;
	private List<String> photoPaths;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Replaced in onCreate by the intent extra; its trainingId and date key both the TBL_Photo
	 * query and the photo folder, and its status decides whether editing is allowed.
	 */
	DateCommonList trainingDate = new DateCommonList();

	/**
	 * Caches the two image views of a grid cell on the cell's tag, so a recycled cell skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView albumImage,deleteImage;
	}


	/**
	 * Load list of photo paths from database.
	 * @return the stored photo paths of the current training and date
	 */
	private List<String> loadPhotoPaths() {
		String selectPhotos = "select photo from TBL_Photo where trainingId = ? and trainingDate = ?" ;
		Cursor cursor = dbHelper.db.rawQuery(selectPhotos,
				new String[]{String.valueOf(trainingDate.trainingId), String.valueOf(trainingDate.date)});
		List<String> photoList = new ArrayList<String>();
		// Adds one path per matching row in the order the cursor returns them; with no rows the
		// result is an empty list, never null.
		while(cursor.moveToNext()) {
			photoList.add(cursor.getString(0));
		}
		cursor.close();
		return photoList;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a camera request started with code 1888 that ends in RESULT_OK is handled, so a
		// cancelled capture leaves the grid unchanged.
		if (resultCode == RESULT_OK && requestCode == 1888) {
			// With ACTION_IMAGE_CAPTURE and no output URI, the camera app returns a small bitmap
			// in the "data" extra.
			Bitmap bitmapPhoto = data.getExtras().getParcelable("data");
			dateFormat.format(new Date());
			// Save file in the app's data directory - id/DAY/date
			File photoFileDir = new File("/data/data/com.sylatra.itrainer.marutitrainerapp/Photos/" + trainingDate.trainingId + "/DAY/" + trainingDate.date + "/");
			// Make directory if not available
			if (!photoFileDir.exists()) {
				photoFileDir.mkdirs();
			}
			// The file name is the current epoch milliseconds, so a capture at millisecond
			// 1700000000000 is saved as .../1700000000000.jpg in the day folder.
			String filePath = photoFileDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
			try (FileOutputStream fos = new FileOutputStream(filePath)) {
				if (fos != null) {
					bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				}
			}
			catch (FileNotFoundException e) {
				e.getMessage();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			if (photoPaths == null) {
				photoPaths = new ArrayList<>();
			}
			// The path only joins the in-memory list here; rows are written per path when onSubmit
			// runs.
			photoPaths.add(filePath);
			if (photoPaths != null) {
				// A new adapter over the same list is set after each capture, so the grid redraws
				// with the new image last.
				gridView.setAdapter(new PhotoAdapter(this, photoPaths));
			}
		}
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.capture_btn1:
			try {
				// When permissions are missing, the camera permission is requested and the capture
				// is started later from onRequestPermissionsResult with the same request code
				// 1888.
				if (AppUtils.hasMissingPermissions(this) == true){
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 9999);
				} else {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(takePictureIntent, 1888);
				}
			} catch (ActivityNotFoundException anfe) {
				//display an error message
				String errorMessage = "Whoops - your device doesn't support capturing images!";
				// Reached when no installed activity handles ACTION_IMAGE_CAPTURE.
				Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.picture_capture_list);
		captureButton = (Button)findViewById(R.id.capture_btn1);
		captureButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridviewimg);
		if (getIntent() != null) {
			trainingDate = (DateCommonList)getIntent().getSerializableExtra("TBL_Training_Date");
			// A blank status counts as editable; any other status than "On Going" (case ignored)
			// dims capture and submit to 60% alpha and disables them.
			if (!AppUtils.isEmpty(trainingDate.status) && !trainingDate.status.equalsIgnoreCase("On Going")) {
				captureButton.setEnabled(false);
				captureButton.setAlpha(0.6f);
				findViewById(R.id.submit).setEnabled(false);
				findViewById(R.id.submit).setAlpha(0.6f);
			}
		}
		// Must run after trainingDate is read, because the query keys come from it.
		photoPaths = loadPhotoPaths();
		// With no stored photos the grid gets no adapter until the first capture sets one.
		if (photoPaths != null && photoPaths.size() != 0){
			gridView.setAdapter(new PhotoAdapter(this, photoPaths));
		}
	}

	public void onMenuIcon(View v) {
		toggleDrawer();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The camera starts only for request 9999 when the first result is a grant; a denial does
		// nothing further.
		if (requestCode == 9999 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(takePictureIntent, 1888);
		}
	}

	public void onSubmit(View v) {
		if (photoPaths != null && photoPaths.size() > 0) {
			// Every path in the list goes to insertPhoto with the TrainerId preference, including
			// paths loaded from TBL_Photo in onCreate.
			for(int i = 0; i < photoPaths.size(); i++) {
				new TrainingDao(this).insertPhoto(AppUtils.getStringPref(this, "TrainerId"), trainingDate.trainingId,
						trainingDate.date, photoPaths.get(i));
			}
			// An upload is tried only when getConnectivityStatus returns non-zero. Otherwise the rows are
			// just inserted.
			if (NetworkUtils.getConnectivityStatus(this) != 0) {
				// The Handler posts the upload to this thread's queue, so it runs after onSubmit
				// has returned.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						SyncManager syncManager = new SyncManager(CapturePictureScreen.this);
						syncManager.uploadPhotos(trainingDate.trainingId);
					}
				});
			}
		}
		// The success dialog appears only when there was at least one photo; an empty list submits
		// nothing and shows nothing.
		if (photoPaths != null && photoPaths.size() > 0) {
			showActionDialog("Photos", "Submitted Successfully", false);
		}
	}

	/**
	 * Holds the list reference it is given, so a removal through the delete icon also changes the
	 * activity's photoPaths.
	 */
	public class PhotoAdapter extends BaseAdapter{
		private List<String> photoPaths;
		private Context context;
		FileInputStream inputStream = null;
		File selectedFile = null;
		public PhotoAdapter(Context context, List<String> photoPaths) {
			this.context = context;
			this.photoPaths = photoPaths;
		}

		@Override
		public int getCount() {
			return photoPaths != null ? photoPaths.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the path.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(null == convertView) {  
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				convertView = inflater.inflate(R.layout.picture_each_item, parent, false);  
				holder = new ViewHolder();
				holder.albumImage = (ImageView) convertView.findViewById(R.id.album_image);
				holder.deleteImage = (ImageView)convertView.findViewById(R.id.image_name);
				// The lock is applied only when a cell is inflated; recycled cells keep the state
				// set then.
				if (!AppUtils.isEmpty(trainingDate.status) && !trainingDate.status.equalsIgnoreCase("On Going")) {
					holder.deleteImage.setEnabled(false);
					holder.deleteImage.setAlpha(0.6f);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.albumImage.setImageURI(Uri.parse(photoPaths.get(position)));
			// The image view's id is overwritten with its position.
			holder.albumImage.setId(position);
			// Runs a hasPhotoRecord lookup on every bind; the delete icon is hidden when it
			// reports true for the path and shown otherwise.
			if (!AppUtils.isEmpty(photoPaths.get(position)) && new TrainingDao(context).hasPhotoRecord(photoPaths.get(position))) {
				holder.deleteImage.setVisibility(View.GONE);
			} else {
				holder.deleteImage.setVisibility(View.VISIBLE);
			}
			// A new listener is set on each bind, so it always captures the position of the cell's
			// current item.
			holder.deleteImage.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					selectedFile = new File(photoPaths.get(position));
					if (selectedFile.exists()) {
						selectedFile.delete();
					}
					new TrainingDao(CapturePictureScreen.this).deletePhoto(photoPaths.get(position));
					// Removes by index; notifyDataSetChanged then rebinds the cells, so later
					// items get their shifted positions.
					photoPaths.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
