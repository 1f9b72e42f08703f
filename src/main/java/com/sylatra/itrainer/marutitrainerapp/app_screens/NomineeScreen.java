/*
 * Lists the nominees of one training from TBL_TrainingDetails, sorted by name, with live search
 * and buttons to add a nominee or close the screen. onCreate only binds views and opens
 * DatabaseOperations. onResume calls loadNominees, so the list is read again each time the screen
 * comes back to the front, for example after AddNomineeScreen. The trainingId read from the
 * "TrainingId" extra is kept in a field that onClick passes on to AddNomineeScreen.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.NomineeAdapter;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;

import java.util.ArrayList;
import java.util.List;

public class NomineeScreen extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView addNomineeButton;
    private ImageView searchButton;
    private ListView nomineeList;
    DatabaseOperations db;
    private EditText searchEdit;
    List<GetTrainingDetailsResponse> nominees;
    NomineeAdapter adapter;
    /**
     * Empty until loadNominees reads the extra; onClick forwards whatever it holds at the time.
     */
    String trainingId = "";

    /**
     * Maps each cursor row, by column name, into a GetTrainingDetailsResponse, then wires search
     * and button listeners.
     */
    private void loadNominees() {
        if (getIntent() != null) {
            trainingId = getIntent().getStringExtra("TrainingId");
            // The training id is bound as a parameter, and the ordering by name is what the list
            // shows.
            Cursor cursor = db.db.rawQuery("Select * from 'TBL_TrainingDetails' where TrainingId = ? " + "order by name",
                    new String[]{String.valueOf(trainingId)});
            // Rebuilt on every call, so repeated resumes never duplicate rows.
            nominees = new ArrayList<>();
            while (cursor.moveToNext()) {
                GetTrainingDetailsResponse details = new GetTrainingDetailsResponse();
                details.setId(cursor.getString(cursor.getColumnIndex("Id")));
                details.setTrainingId(cursor.getString(cursor.getColumnIndex("TrainingId")));
                details.setMspin(cursor.getString(cursor.getColumnIndex("Mspin")));
                details.setName(cursor.getString(cursor.getColumnIndex("Name")));
                details.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                details.setAddress1(cursor.getString(cursor.getColumnIndex("Address1")));
                details.setAddress2(cursor.getString(cursor.getColumnIndex("Address2")));
                details.setAddress3(cursor.getString(cursor.getColumnIndex("Address3")));
                details.setState(cursor.getString(cursor.getColumnIndex("State")));
                details.setDealerMapCd(cursor.getString(cursor.getColumnIndex("DealerMapCd")));
                details.setMulDealerCd(cursor.getString(cursor.getColumnIndex("MulDealerCd")));
                details.setForCd(cursor.getString(cursor.getColumnIndex("ForCd")));
                details.setDealer(cursor.getString(cursor.getColumnIndex("Dealer")));
                details.setEmpDesgCd(cursor.getString(cursor.getColumnIndex("EmpDesgCd")));
                details.setTrainerId(cursor.getString(cursor.getColumnIndex("TrainerId")));
                nominees.add(details);
            }
            cursor.close();
            // When hasNoOngoingDates is true, the add button is disabled and dimmed to 60%
            // opacity; nothing here enables it again.
            if (new TrainingDao(this).hasNoOngoingDates(trainingId)) {
                addNomineeButton.setEnabled(false);
                addNomineeButton.setAlpha(0.6f);
            }
        }

        // A new adapter replaces the old one on every resume.
        adapter = new NomineeAdapter(this, nominees);
        nomineeList.setAdapter(adapter);
        // A new watcher is added on every resume. Each one reads the adapter field when it fires,
        // so all of them filter the newest adapter.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke using the raw text, spaces included.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addNomineeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action filters on trimmed text, so " 123 " searches "123". Returning
                // true consumes the action.
                adapter.filter(searchEdit.getText().toString().trim());
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_nominee: {
                Intent in = new Intent(NomineeScreen.this, AddNomineeScreen.class);
                // Passes the same training id so the new nominee belongs to this training.
                in.putExtra("TrainingId", trainingId);
                startActivity(in);
            }
            break;
            case R.id.nominee_closeIcon:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.nominee_screen);
        db = new DatabaseOperations(this);
        nomineeList = (ListView) findViewById(R.id.lv_nomineeName);
        closeButton = (ImageView) findViewById(R.id.nominee_closeIcon);
        addNomineeButton = (ImageView) findViewById(R.id.iv_add_nominee);
        searchButton = (ImageView) findViewById(R.id.iv_searchNominee);
        searchEdit = (EditText) findViewById(R.id.edt_mspin_addNominee);
    }

    /**
     * The public void method taking a View can be bound as a layout click handler; it delegates to
     * toggleDrawer.
     */
    public void onMenuIcon(View view) {
        toggleDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate makes nominees added elsewhere appear on return.
        loadNominees();
    }
}
