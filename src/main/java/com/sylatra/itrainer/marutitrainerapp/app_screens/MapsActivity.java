package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;

/**
 * Stand-in for the venue map: no map library is part of this build, so the "Location" extra
 * ("<PrgVenue>, <City>") is shown in a plain text view in place of the map.
 */
public class MapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        TextView locationText = findViewById(R.id.txtLocation);
        locationText.setText(getIntent().getStringExtra("Location"));
    }
}
