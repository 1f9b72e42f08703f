package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

/**
 * Launcher: a trainer who already passed the OTP goes straight to TrainingScreen, anyone else
 * gets the login fragments in R.id.fragment.
 */
public class LoginMainActivity extends AppCompatActivity {

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.getBoolPref(this, "OldLogin")) {
            startActivity(new Intent(this, TrainingScreen.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, new LoginFirstFragment()).commit();
        }
    }

    /**
     * Shows a modal progress that closes itself after 30 s; a progress still showing is replaced.
     */
    public void showProgressDialog() {
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        // Set after show(), which builds the dialog's own layout.
        progressDialog.setContentView(R.layout.progress_layout);
        final ProgressDialog shown = progressDialog;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shown.isShowing()) {
                    shown.dismiss();
                }
            }
        }, 30 * 1000);
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }
}
