package com.sylatra.itrainer.marutitrainerapp;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.database.DatabaseHelper;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** The stand-in server's log (its SMS and e-mail lines among them), read now. */
    protected static String serverLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.state"), "server.log")),
                StandardCharsets.UTF_8);
    }

    /** Group 1 of the last match of the pattern in the server's log, or null. */
    protected static String lastInServerLog(String regex) throws Exception {
        Matcher matcher = Pattern.compile(regex).matcher(serverLog());
        String found = null;
        while (matcher.find()) {
            found = matcher.group(1);
        }
        return found;
    }

    /** How often the text stands in the server's log now. */
    protected static int countInServerLog(String text) throws Exception {
        Matcher matcher = Pattern.compile(Pattern.quote(text)).matcher(serverLog());
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /** Sends the app's requests to a proxy that can't be found, as when the server can't be reached; gives the old selector. */
    protected static ProxySelector serverUnreachable() {
        ProxySelector reachable = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.invalid", 80)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return reachable;
    }

    protected static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** How many rows the query gives in the app's database now. */
    protected static int count(String sql, String... args) {
        try (Cursor cursor = new DatabaseOperations(RuntimeEnvironment.getApplication()).db.rawQuery(sql, args)) {
            return cursor.getCount();
        }
    }

    /** A training as the server lists it, open for nominations with 10 seats in Satara, its days as offsets from today. */
    protected static TrainingResponse training(String id, String calndrId, String prgId, String prgName, String trainerId,
                                               int fromDay, int toDay) {
        TrainingResponse training = new TrainingResponse();
        training.setTrainingId(id);
        training.setCalndrId(calndrId);
        training.setPrgId(prgId);
        training.setPrgName(prgName);
        training.setTrainerId(trainerId);
        training.setStatus("Nomination");
        training.setTotalSeats("10");
        training.setCity("Satara");
        training.setRofrmdate(date(fromDay, "MM/dd/yyyy") + " 09:30:00 AM");
        training.setRotodate(date(toDay, "MM/dd/yyyy") + " 05:30:00 PM");
        return training;
    }

    /** Today plus the offset in days, in the given date pattern. */
    protected static String date(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }
}
