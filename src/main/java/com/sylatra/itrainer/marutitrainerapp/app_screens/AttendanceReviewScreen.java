/*
 * Shows the attendance review layout, both as the content view and through the base activity's
 * setContentLayout.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.os.Bundle;

import com.sylatra.itrainer.marutitrainerapp.R;

public class AttendanceReviewScreen extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_review_screen);
        setContentLayout(R.layout.attendance_review_screen);
    }

}
