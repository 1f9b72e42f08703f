package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.utils.AppFileProvider;

/**
 * Base of the app's screens: the database helper, a navigation drawer around the screen's
 * layout, the modal progress and the full-screen dialogs on confirmation_page.
 */
public class BaseActivity extends AppCompatActivity {

    protected DatabaseOperations dbHelper;
    private DrawerLayout drawerLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseOperations(this);
    }

    /**
     * Inflates the screen's layout into the content frame of the drawer layout, setting the
     * drawer layout first when the activity does not show it yet.
     */
    protected void setContentLayout(int layoutResId) {
        if (findViewById(R.id.drawer_layout) == null) {
            super.setContentView(R.layout.activity_base);
            drawerLayout = findViewById(R.id.drawer_layout);
        }
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResId, contentFrame, true);
    }

    protected void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void onShareDatabase(View view) {
        share(new AppFileProvider().getDatabaseUri(this), "application/octet-stream");
    }

    public void onShareLogs(View view) {
        share(new AppFileProvider().getLogcat1Uri(this), "text/plain");
    }

    private void share(Uri uri, String type) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Shows a modal progress that closes itself after 30 s; a progress still showing is replaced.
     */
    public void showProgress() {
        hideProgress();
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

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Success dialog: OK closes the screen, or with goHome returns to a fresh TrainingScreen.
     */
    public void showActionDialog(String header, String message, final boolean goHome) {
        showPageDialog(header, message, false, new Runnable() {
            @Override
            public void run() {
                if (goHome) {
                    Intent intent = new Intent(BaseActivity.this, TrainingScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    public void showMessageDialog(String header, String message) {
        showPageDialog(header, message, false, null);
    }

    public void showInfoDialog(String header, String message) {
        showPageDialog(header, message, false, null);
    }

    /**
     * Yes leaves the app, Cancel keeps the user here.
     */
    public void showConfirmDialog(String header, String message) {
        showPageDialog(header, message, true, new Runnable() {
            @Override
            public void run() {
                finishAffinity();
            }
        });
    }

    /**
     * Full-screen dialog that Back cannot close. OK (or Yes) dismisses it and then runs onOk when
     * given; with withCancel a Cancel button is shown that only dismisses.
     */
    private void showPageDialog(String header, String message, boolean withCancel, final Runnable onOk) {
        View view = getLayoutInflater().inflate(R.layout.confirmation_page, null);
        TextView txtHeader = view.findViewById(R.id.txtHeader);
        TextView txtBody = view.findViewById(R.id.txtBody);
        TextView btnOk = view.findViewById(R.id.btnOk);
        TextView btnCancel = view.findViewById(R.id.btncancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_NoTitleBar_Fullscreen);
        builder.setCancelable(false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Keeps the same system bar visibility as the activity.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtHeader.setText(header);
        txtBody.setText(message);

        if (withCancel) {
            btnOk.setText("Yes");
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onOk != null) {
                    onOk.run();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
