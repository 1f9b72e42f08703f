package com.sylatra.itrainer.marutitrainerapp;

import android.os.Looper;

import com.sylatra.itrainer.marutitrainerapp.database.DatabaseHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests. Each test gets a new application and data folder, while
 * DatabaseHelper keeps its one instance in a static field: it is dropped after each test so the
 * next application opens and copies its own database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void dropDatabaseHelper() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, e.g. after a network task or a thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }
}
