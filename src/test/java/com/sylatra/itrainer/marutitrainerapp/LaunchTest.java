/*
 * Launches LoginMainActivity through Robolectric as the device would. One test walks the view tree
 * to print the first screen's non-empty visible texts, then checks the trainer-id fragment and the
 * full-screen flags. The other sets the OldLogin preference and expects the activity to forward to
 * TrainingScreen and finish.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.app_screens.LoginFirstFragment;
import com.sylatra.itrainer.marutitrainerapp.app_screens.LoginMainActivity;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's launcher as the device does and prints what its first screen shows. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsTheTrainerIdScreen() {
        // setup() takes the activity through resume and makes its window visible; the isShown
        // check in collectVisibleTexts depends on that.
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        collectVisibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Launcher screen (" + activity.getClass().getSimpleName() + "):");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LoginFirstFragment);
        assertTrue(texts.contains("Trainer ID"));
        assertTrue(texts.contains("Send OTP"));
        // MyApplication's callbacks keep every screen in sticky immersive full screen
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void trainerWhoLoggedInBeforeGoesStraightToTrainings() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("OldLogin", true).commit();
        // create() alone is enough here: the redirect to TrainingScreen and the finish happen
        // before the activity is started or resumed.
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).create().get();
        assertEquals(TrainingScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void collectVisibleTexts(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, so texts inside a gone container are
        // left out even when their own visibility is VISIBLE.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVisibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
