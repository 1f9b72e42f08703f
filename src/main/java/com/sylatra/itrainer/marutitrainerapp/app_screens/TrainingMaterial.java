/*
 * Lists the materials of one training, given by the "TrainingId" extra. When online, it posts an
 * encrypted request and parses a list of GetTrainingMaterialResponse. Any non-empty list is
 * written to TBL_TrainingMaterial on a background thread and shown at the same time. When offline,
 * it reads the same table ordered by DisplayOrder. Both paths end in showMaterials, which drops
 * entries flagged deleted and hides the progress indicator. Database access goes through the
 * dbHelper inherited from BaseActivity.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.TrainingMaterialAdapter;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingMaterialResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingMaterialInput;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrainingMaterial extends BaseActivity {

        ListView listView;
        String trainingId;

        /**
         * Progress shown here is hidden by showMaterials on success, or directly on a null or "[]"
         * reply or on any exception.
         */
        private void loadMaterials(String trainingId) {
            if (NetworkUtils.getConnectivityStatus(this) != 0) {
                showProgress();
                try {
                    TrainingMaterialInput trainingMaterialInput = new TrainingMaterialInput();
                    trainingMaterialInput.setTrainingId(new AesEncryptor().encrypt(trainingId));
                    trainingMaterialInput.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(TrainingMaterial.this))));
                    trainingMaterialInput.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));

                    new NetworkTask(TrainingMaterial.this, "POST", "https://api.example/sync/GetTrainingMaterial", AppUtils.toJson(trainingMaterialInput, false), new NetworkTask.ResultListener() {
                        @Override
                        public void onResult(String result) {
                            // A null or "[]" reply leaves the list without an adapter; cached rows
                            // are not shown in that case.
                            if (result != null && !result.equals("[]")) {
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    List<GetTrainingMaterialResponse> files = mapper.readValue(result, new TypeReference<List<GetTrainingMaterialResponse>>(){});
                                    if (files != null && files.size() > 0) {
                                    // syncMaterials runs on its own thread, so the list is built
                                    // from the server data without waiting for the database
                                    // writes.
                                    syncMaterials(files);
                                    showMaterials(files);
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    hideProgress();
                                }

                            } else {
                                hideProgress();
                            }
                        }
                    }).execute();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    hideProgress();
                }

            } else {
                loadLocalMaterials();
            }
        }

        /**
         * Keeps only entries not flagged deleted, in their given order; for example, three entries
         * with one deleted produce a two-row list.
         */
        private void showMaterials(List<GetTrainingMaterialResponse> files) {
            List<GetTrainingMaterialResponse> materials = new ArrayList();
            Iterator<GetTrainingMaterialResponse> it = files.iterator();
            GetTrainingMaterialResponse f;
            while (it.hasNext()) {
                f = it.next();
                if (!f.isDeleted()) {
                    materials.add(f);
                }
            }
            listView.setAdapter(new TrainingMaterialAdapter(TrainingMaterial.this, materials));
            hideProgress();
        }

        /**
         * Reconciles each server entry with its local row by TrainingMaterialId. Deleted entries
         * remove the row. Unknown ids are inserted with the two trailing values as 0. Known ids
         * whose Asset differs have the old file at AssetPath deleted and the row replaced. An
         * unchanged Asset leaves the row as is.
         */
        private void syncMaterials(final List<GetTrainingMaterialResponse> files) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (GetTrainingMaterialResponse f : files) {
                        // The lookup runs for every entry, deleted or not, and its cursor is
                        // closed at the end of each pass.
                        Cursor materialC = dbHelper.query("TBL_TrainingMaterial", "TrainingMaterialId", f.getTrainingMaterialId());
                        if (f.isDeleted()) {
                            new DatabaseOperations(TrainingMaterial.this).delete("TBL_TrainingMaterial", "TrainingMaterialId", f.getTrainingMaterialId());
                        } else if (materialC.getCount() == 0) {
                                new TrainingDao(TrainingMaterial.this).insertTrainingMaterial(f.getTrainingMaterialId(), f.getTrainingId(), f.getAsset(), f.getDisplayOrder(), f.getTrainingMaterialName(), 0, 0);
                        } else {
                            materialC.moveToFirst();
                            // The comparison ignores case, so "A.PDF" against "a.pdf" counts as
                            // unchanged and keeps the stored file.
                            if (!materialC.getString(materialC.getColumnIndex("Asset")).equalsIgnoreCase(f.getAsset())) {
                                File deleteFile = new File(materialC.getString(materialC.getColumnIndex("AssetPath")));
                                if (deleteFile.exists()) {
                                    deleteFile.delete();
                                }
                                new TrainingDao(TrainingMaterial.this).replaceTrainingMaterial(f.getTrainingMaterialId(), f.getTrainingId(), f.getAsset(), f.getDisplayOrder(), f.getTrainingMaterialName(), 0, 0);
                            }
                        }
                        materialC.close();
                    }
                }
            });
            thread.start();
        }

        /**
         * Uses the trainingId field set in onCreate. Unlike server entries, rows built here carry
         * an AssetPath.
         */
        private void loadLocalMaterials() {
            GetTrainingMaterialResponse f;
            List<GetTrainingMaterialResponse> files = new ArrayList<>();
            String sql = "select TrainingMaterialId, TrainingId, Asset, DisplayOrder, TrainingMaterialName, AssetPath" + " from TBL_TrainingMaterial where TrainingId = ?" +
                    " order by DisplayOrder";
            Cursor materialC = dbHelper.db.rawQuery(sql, new String[]{String.valueOf(trainingId)});
            // Columns are read by position, so their order must match the select list above.
            while (materialC.moveToNext()) {
                f = new GetTrainingMaterialResponse();
                f.setTrainingMaterialId(materialC.getString(0));
                f.setTrainingId(materialC.getString(1));
                f.setAsset(materialC.getString(2));
                f.setDisplayOrder(materialC.getInt(3));
                f.setTrainingMaterialName(materialC.getString(4));
                f.setAssetPath(materialC.getString(5));
                files.add(f);
            }
            materialC.close();
            showMaterials(files);
        }

        public void onCancel(View view) {
            finish();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentLayout(R.layout.training_material);
            listView = (ListView) findViewById(R.id.mListView);
            // Loading starts as soon as the layout is set; the id is also kept in the field for
            // the offline query.
            if (getIntent() != null) {
                trainingId = getIntent().getStringExtra("TrainingId");
                loadMaterials(trainingId);
            }
         }

        public void onMenuIcon(View view) {
            toggleDrawer();
        }
    }
