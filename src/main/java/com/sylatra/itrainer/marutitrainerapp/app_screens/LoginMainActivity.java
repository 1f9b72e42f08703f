package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.content.Intent;
import android.os.Bundle;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

/**
 * Launcher: a trainer who already passed the OTP goes straight to TrainingScreen, anyone else
 * gets the login fragments in R.id.fragment.
 */
public class LoginMainActivity extends BaseActivity {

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

    public void showProgressDialog() {
        showProgress();
    }

    public void hideProgressDialog() {
        hideProgress();
    }
}
