/*
 * Lists training materials with a thumbnail chosen by file type and a download icon or progress
 * bar, and opens a preview when a row with a saved file is tapped. Tapping the download icon
 * records counts through TrainingDao. A background thread then downloads the asset into a
 * per-training folder, saves the local path and posts a list refresh to the UI thread. getView
 * reads totalCount and DownloadCount for each row straight from Tbl_TrainingMaterial, so the
 * stored counts decide whether a row shows the icon, the progress bar or neither. The context must
 * be an Activity, because refreshList casts it to run on the UI thread.
 */
package com.sylatra.itrainer.marutitrainerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingMaterialPreview;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingMaterialResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TrainingMaterialAdapter extends BaseAdapter {

	Context context;
	List<GetTrainingMaterialResponse> materials;

	public TrainingMaterialAdapter(Context con,
			List<GetTrainingMaterialResponse> materials) {
		this.context = con;
		this.materials = materials;
	}

	/**
	 * Runs the download off the UI thread and does nothing when the material has no asset. The
	 * target is the asset name under the training's folder, which is created with mkdirs when
	 * missing. On success the path is written both to the database and to the in-memory item at
	 * the captured position. The list is refreshed on every path that reaches the end.
	 */
	private void downloadInBackground(final GetTrainingMaterialResponse material, final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (material.getAsset() != null) {
					// download the file
					String downloadURL = "https://content-host.example/Content/Assets/Trainings/"
							+ material.getTrainingId()
							+ "/TrainingMaterial/" + material.getAsset();
					String path = "/data/data/com.sylatra.itrainer.marutitrainerapp/TrainingMaterial/"
							+ material.getTrainingId() + "/";
					File folder = new File(path);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					// Refuses an asset name whose canonical path leaves the training folder, for
					// example "../other.pdf". The counts are reset to 0 and 0, the list is
					// refreshed so the row shows the download icon again, and nothing is
					// downloaded.
					if (!isInsideFolder(folder, new File(path + material.getAsset()))) {
						// Update document download count in database
						TrainingDao dao = new TrainingDao(context);
						dao.updateMaterialCounts(material.getTrainingMaterialId(), 0, 0);
						refreshList();
						return;
					}
					File assetFile = downloadFile(material, downloadURL, path + material.getAsset());
					// On failure downloadFile returns an empty File whose path is empty, so the
					// database and the list item keep their previous path.
					String assetPath = assetFile.getPath();
					if (!AppUtils.isEmpty(assetPath)) {
						// update Asset Path in DB
						TrainingDao dao = new TrainingDao(context);
						dao.updateAssetPath(material.getTrainingMaterialId(), assetPath);
						
						materials.get(position).setAssetPath(assetPath);
					}
					refreshList();
				}
			}
		}).start();
	}

	/**
	 * notifyDataSetChanged must run on the UI thread, and this method is called from the download
	 * thread, so the call is posted through the Activity.
	 */
	private void refreshList() {
		((Activity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Compares canonical paths, which resolve ".." segments. The folder path gets a trailing
	 * separator so that a sibling such as ".../1234/x" is not taken as inside ".../123". Any
	 * IOException counts as outside.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the whole response into memory one byte at a time, then writes it to filePath in one
	 * write. Any URL, file or I/O error resets the stored counts to 0 and 0 and returns an empty
	 * File; only a completed write sets them to 1 and 1. The finally block closes both streams on
	 * every path.
	 */
	public File downloadFile(GetTrainingMaterialResponse material, String fileUrl, String filePath) {
		File file = new File(filePath);
		InputStream in = null;
		FileOutputStream output = null;
		try {

			URL myFileUrl = new URL(fileUrl);
			Log.d("download link=", fileUrl + "?" + Math.random());
			Log.d("File url with path=", file.getAbsolutePath());
			in = myFileUrl.openConnection().getInputStream();
			BufferedInputStream bufferinstream = new BufferedInputStream(in);
			// The buffer grows as needed; 50 is only its starting capacity.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(50);

			int ch;
			while ((ch = bufferinstream.read()) != -1) {
				buffer.write((byte) ch);
			}

			output = new FileOutputStream(file);
			output.write(buffer.toByteArray());

			output.flush();
			output.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Update document download count in database
			TrainingDao dao = new TrainingDao(context);
			dao.updateMaterialCounts(material.getTrainingMaterialId(), 0, 0);
			return new File("");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Update document download count in database
			TrainingDao dao = new TrainingDao(context);
			dao.updateMaterialCounts(material.getTrainingMaterialId(), 0, 0);
			return new File("");
		} catch (IOException e) {
			e.printStackTrace();
			// Update document download count in database
			TrainingDao dao = new TrainingDao(context);
			dao.updateMaterialCounts(material.getTrainingMaterialId(), 0, 0);
			return new File("");
		} finally {
			try {
				if (in != null)
					in.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Update document download count in database
		TrainingDao dao = new TrainingDao(context);
		dao.updateMaterialCounts(material.getTrainingMaterialId(), 1, 1);
		
		return file;
	}
	
	@Override
	public int getCount() {
		return materials.size();
	}

	@Override
	public Object getItem(int pos) {
		return materials.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.list_training_material,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgItem);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.imgDownload);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.llParent);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The thumbnail is chosen from the asset name: the video check comes first, then any name
		// containing ".pdf", and the image thumbnail otherwise.
		if(AppUtils.isVideoFile(materials.get(position).getAsset())) {
			holder.thumbnail.setImageResource(R.drawable.video_thumb);
		}else if(!AppUtils.isEmpty(materials.get(position).getAsset()) && materials.get(position).getAsset().contains(".pdf")) {
			holder.thumbnail.setImageResource(R.drawable.pdf_icon);
		}else{
			holder.thumbnail.setImageResource(R.drawable.img_thumb);
		}
		
		// Get document download counts
		DatabaseOperations dop = new DatabaseOperations(context);
		// Counts are read fresh from the database on every bind, so the row reflects the latest
		// writes from the click handler and the download thread. When there is no matching row,
		// both counts stay 0.
		Cursor cur = dop.db.rawQuery("select totalCount, DownloadCount from Tbl_TrainingMaterial where TrainingMaterialId = ?",
				new String[]{String.valueOf(materials.get(position).getTrainingMaterialId())});
		int totalCount = 0,downloadCount = 0;
		
		if(cur.getCount() > 0){
			cur.moveToFirst();
			totalCount = cur.getInt(0);
			downloadCount = cur.getInt(1);
		}
		cur.close();
		
		// Equal positive counts mean the file is done, so neither the icon nor the progress bar
		// shows. A total above the download count means a download is in progress. Otherwise the
		// download icon shows, except for a material with no asset and both counts at 0.
		if(totalCount > 0 && downloadCount > 0 && totalCount == downloadCount){
			holder.downloadIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		}else if(totalCount > downloadCount){
			holder.downloadIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		}else{
			if(AppUtils.isEmpty(materials.get(position).getAsset()) && totalCount == 0 && downloadCount == 0){
				holder.downloadIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}else{
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			}
		}
		
		holder.title.setText(AppUtils.nullToEmpty(materials.get(position).getTrainingMaterialName()));
		// The icon is swapped for the progress bar at once. The counts are written before the
		// thread starts because getView rebuilds this state from the database on every bind.
		holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.downloadIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// Update document download count in database
				TrainingDao dao = new TrainingDao(context);
				dao.updateMaterialCounts(materials.get(position).getTrainingMaterialId(), 1, 0);
				downloadInBackground(materials.get(position), position);
			}
		});
		
		holder.parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is read from the database, where downloadInBackground stores it, rather
				// than from the list item; nothing opens while the path is empty.
				TrainingDao dao = new TrainingDao(context);
				String previewPath = dao.getAssetPath(materials.get(position).getTrainingMaterialId());
				Log.e("PreviewPath :::", previewPath);
				if(!AppUtils.isEmpty(previewPath)){
					Intent previewIntent = new Intent(context, TrainingMaterialPreview.class);
					previewIntent.putExtra("Path", previewPath);
					context.startActivity(previewIntent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's views, looked up once at inflation and reused through the convertView tag.
	 */
	class ViewHolder {
		TextView title;
		ImageView thumbnail, downloadIcon;
		ProgressBar progressBar;
		LinearLayout parentLayout;
	}

}
