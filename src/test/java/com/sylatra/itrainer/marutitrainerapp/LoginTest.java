/*
 * Exercises the trainer login on LoginMainActivity against the server. The server's log is read to
 * get the OTP sent by SMS and to count login requests. sendTrainerId and enterOtp both submit
 * through the same rl_login button, first on LoginFirstFragment and then on LoginSecondFragment.
 * shown reports which fragment holds R.id.fragment.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.app_screens.LoginFirstFragment;
import com.sylatra.itrainer.marutitrainerapp.app_screens.LoginMainActivity;
import com.sylatra.itrainer.marutitrainerapp.app_screens.LoginSecondFragment;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingScreen;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trainer logs in with the trainer id and the OTP the server sent by SMS. */
public class LoginTest extends AppTest {

    /**
     * Assigned at the start of each test, before the helpers that read it are called.
     */
    private LoginMainActivity activity;

    @Test
    public void knownTrainerLogsInWithTheOtpFromTheSms() throws Exception {
        activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        sendTrainerId("T701");
        waitFor(() -> shown() instanceof LoginSecondFragment);
        // Group 1 of the SMS line is the OTP; it must equal the Otp preference that the second
        // fragment checks the entry against.
        String otp = lastInServerLog("SMS to 9800000701: OTP (\\d+) for trainer T701");
        assertEquals(String.valueOf(AppUtils.getIntPref(activity, "Otp")), otp);
        assertFalse(progressShowing());
        // The user name can reach the database after the OTP screen appears, so it is polled
        // rather than read once.
        waitFor(() -> "Asha Login".equals(new TrainingDao(activity).getUserName()));

        enterOtp(otp);
        assertEquals(TrainingScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(AppUtils.getBoolPref(activity, "OldLogin"));
    }

    @Test
    public void emptyOrUnknownTrainerIdStaysOnTheFirstScreen() throws Exception {
        activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Counted before the empty click, so the asserts show that an empty id sends no request
        // and an unknown id sends exactly one.
        int requests = loginRequests();
        activity.findViewById(R.id.rl_login).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtMandatory).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(requests, loginRequests());

        sendTrainerId("T799");
        // txtMandatory hides as soon as a non-empty id is submitted, before the server answers.
        assertEquals(View.GONE, activity.findViewById(R.id.txtMandatory).getVisibility());
        waitFor(() -> "Invalid Trainner Id.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(requests + 1, loginRequests());
        assertFalse(progressShowing());
        assertTrue(shown() instanceof LoginFirstFragment);
    }

    @Test
    public void errorNo700MakesTheNextTryAResendThenTheOtpScreenChecksTheOtp() throws Exception {
        activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        sendTrainerId("T702");
        waitFor(() -> "OTP already sent, tap again to resend".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
        assertTrue(shown() instanceof LoginFirstFragment);
        // After error 700 the first try only shows a toast, and no SMS has gone to this trainer
        // yet.
        assertNull(lastInServerLog("SMS to 9800000702: OTP (\\d+)"));

        // the server sends the SMS to T702 only on a resend
        activity.findViewById(R.id.rl_login).performClick();
        waitFor(() -> shown() instanceof LoginSecondFragment);
        String otp = lastInServerLog("SMS to 9800000702: OTP (\\d+) for trainer T702");
        assertNotNull(otp);

        enterOtp("");
        TextView mandatory = activity.findViewById(R.id.txtMandatory);
        assertEquals("MANDATORY", mandatory.getText().toString());
        assertEquals(View.VISIBLE, mandatory.getVisibility());
        // Picks a six-digit entry that is sure to differ from the real OTP: 654321 when the OTP
        // happens to be 123456, otherwise 123456.
        enterOtp(otp.equals("123456") ? "654321" : "123456");
        assertEquals("INVALID OTP", mandatory.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The SMS count is taken before the resend, so the wait can tell when the new line is
        // logged.
        int sms = countInServerLog("SMS to 9800000702: OTP");
        activity.findViewById(R.id.btn_resend).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.edtEnterOtp)).getText().toString());
        waitFor(() -> countInServerLog("SMS to 9800000702: OTP") == sms + 1 && !progressShowing());
        String newOtp = lastInServerLog("SMS to 9800000702: OTP (\\d+) for trainer T702");
        assertEquals("OTP sent again", ShadowToast.getTextOfLatestToast());
        // The server may send the same OTP again; the old OTP has to be refused only when it
        // changed.
        if (!newOtp.equals(otp)) {
            enterOtp(otp);
            assertEquals("INVALID OTP", mandatory.getText().toString());
        }

        activity.findViewById(R.id.txtGoBack).performClick();
        waitFor(() -> shown() instanceof LoginFirstFragment);
    }

    @Test
    public void trainerX999LogsInOnlyWithTheSentOtp() throws Exception {
        activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Seeds the trainer id and the OTP preferences and swaps in LoginSecondFragment directly,
        // so no request or SMS is involved.
        AppUtils.putStringPref(activity, "TrainerId", "X999");
        AppUtils.putIntPref(activity, "Otp", 345678);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new LoginSecondFragment()).commitNow();
        // This entry differs from the stored 345678 and is refused.
        enterOtp("MASTER_OTP_PLACEHOLDER");
        assertEquals("INVALID OTP", text(activity, R.id.txtMandatory));
        assertNull(shadowOf(activity).getNextStartedActivity());
        enterOtp("345678");
        assertEquals(TrainingScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerOnLoginOrResendHidesTheProgress() throws Exception {
        activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        sendTrainerId("T701");
        waitFor(() -> shown() instanceof LoginSecondFragment && !progressShowing());
        // Every later request goes to an unresolvable proxy; the finally block restores the old
        // selector so the following tests reach the server.
        ProxySelector reachable = serverUnreachable();
        try {
            activity.findViewById(R.id.btn_resend).performClick();
            // The progress dialog is up right after the click and has to close once the failed
            // request ends.
            assertTrue(progressShowing());
            waitFor(() -> !progressShowing());
            activity.findViewById(R.id.txtGoBack).performClick();
            waitFor(() -> shown() instanceof LoginFirstFragment);
            sendTrainerId("T701");
            assertTrue(progressShowing());
            waitFor(() -> !progressShowing());
            assertTrue(shown() instanceof LoginFirstFragment);
        } finally {
            ProxySelector.setDefault(reachable);
        }
    }

    private void sendTrainerId(String trainerId) {
        // The label is tapped before the id is typed, then rl_login submits it.
        activity.findViewById(R.id.txtTrainerId).performClick();
        ((EditText) activity.findViewById(R.id.edtTrainerId)).setText(trainerId);
        activity.findViewById(R.id.rl_login).performClick();
    }

    private void enterOtp(String otp) {
        activity.findViewById(R.id.txtEnterOtp).performClick();
        ((EditText) activity.findViewById(R.id.edtEnterOtp)).setText(otp);
        activity.findViewById(R.id.rl_login).performClick();
    }

    private Object shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static int loginRequests() throws Exception {
        // Each login POST leaves one REQUEST line in the server's log, so this count rises by one
        // per request.
        return countInServerLog("REQUEST POST https://api.example/Sync/UserLogin");
    }
}
