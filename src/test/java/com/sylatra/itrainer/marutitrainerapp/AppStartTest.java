/*
 * Checks that a fresh application start sets the DB_EXISTS preference and leaves a database the
 * DAO can query, whose user name is still empty.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.content.Context;

import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTest {

    @Test
    public void applicationStartsWithTheDatabaseAssetInPlace() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context.getSharedPreferences("DB_EXISTS", Context.MODE_PRIVATE).getBoolean("DB_EXISTS", false));
        assertEquals("", new TrainingDao(context).getUserName());
    }
}
