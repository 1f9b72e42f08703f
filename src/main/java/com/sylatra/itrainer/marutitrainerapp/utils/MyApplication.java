/*
 * Application class that starts Crashlytics, registers activity lifecycle callbacks and runs the
 * database check when the process starts. The callbacks keep each activity in full-screen mode.
 * They apply hideSystemUi when the activity is created and started, and while it is resumed a
 * layout listener on its content view applies it again on every layout pass. Pausing removes that
 * listener.
 */
package com.sylatra.itrainer.marutitrainerapp.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.crashlytics.android.Crashlytics;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseHelper;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Content height from the previous layout pass, or 0 before the first one; one value is shared
     * across all activities.
     */
    private int previousHeight;
    /**
     * Holds only the listener added by the latest resume, which is the one onActivityPaused
     * removes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static void hideSystemUi(Activity activity) {
        // sticky immersive full-screen mode
        activity.getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        hideSystemUi(activity);
        Log.e("Activity", "Created");
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    @Override
    public void onActivityPaused(Activity activity) {
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }


    @Override
    public void onActivityResumed(Activity activity) {

        View content = activity.findViewById(android.R.id.content);

        // Every branch calls hideSystemUi, so full-screen mode is applied again whether the height
        // changed, for example when a keyboard shrinks the content, or stayed the same.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                    final int currentHeight = content.getHeight();
                    if (previousHeight != 0) {
                        if (previousHeight > currentHeight) {
                            hideSystemUi(activity);
                        } else {
                            hideSystemUi(activity);
                        }
                    } else {
                        hideSystemUi(activity);
                    }
                    previousHeight = currentHeight;
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        hideSystemUi(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).debuggable(true).build());

        // The callbacks run on the separate instance created here, so previousHeight and
        // layoutListener live on that object rather than on the Application itself.
        registerActivityLifecycleCallbacks(new MyApplication());
        Log.e("App", "Started");
        DatabaseHelper.getInstance(getApplicationContext()).checkAndCopyDatabase();
    }
}
