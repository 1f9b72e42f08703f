/*
 * Tests nominee browsing on NomineeScreen and nominee adding on AddNomineeScreen. Every test
 * starts from openTraining, which walks TrainingScreen and TrainingDetailScreen as a trainer would
 * and waits until the training's nominees and days are stored. A nominee is added through an MSPIN
 * search or the new-joinee form, followed by an SMS OTP that the test reads back from the server's
 * log with smsPattern. dialogText reads the newest dialog and returns null when none is showing,
 * so waitFor conditions can poll it.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.app_screens.AddNomineeScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.NomineeScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingDetailScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingScreen;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nominees of a training, browsed from NomineeScreen and added on AddNomineeScreen. */
public class NomineeTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As the trainer does: TrainingScreen, the training's row, then TrainingDetailScreen once its nominees and days are in. */
    static TrainingDetailScreen openTraining(String trainerId, String trainingId, int nominees) throws Exception {
        AppUtils.putStringPref(app(), "TrainerId", trainerId);
        TrainingScreen home = Robolectric.buildActivity(TrainingScreen.class).setup().get();
        ListView list = home.findViewById(R.id.mListView);
        // Waits until the training is listed and its program id is stored, since the click below
        // relies on both.
        waitFor(() -> row(list, trainingId) >= 0 && !AppUtils.isEmpty(new TrainingDao(app()).getProgramId(trainingId)));
        list.performItemClick(null, row(list, trainingId), 0);
        TrainingDetailScreen detail = Robolectric.buildActivity(TrainingDetailScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The nominee count has to match exactly, and at least one training day must be stored;
        // zero nominees suits the trainings the tests add to.
        waitFor(() -> count("select * from TBL_TrainingDetails where trainingId = ?", trainingId) == nominees
                && count("select * from TBL_Training_Date where trainingId = ?", trainingId) > 0);
        return detail;
    }

    /**
     * Linear search for the training's adapter position. It returns -1 when the id is absent or
     * the adapter is still null, which keeps the waitFor condition false instead of throwing.
     */
    private static int row(ListView list, String trainingId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (trainingId.equals(((TrainingResponse) adapter.getItem(i)).getTrainingId())) return i;
        }
        return -1;
    }

    /**
     * Opens the nominee list through the detail screen's total-slot row and returns the
     * controller, so tests can pause, resume or restart the screen.
     */
    private static ActivityController<NomineeScreen> nominees(String trainerId, String trainingId, int count) throws Exception {
        TrainingDetailScreen detail = openTraining(trainerId, trainingId, count);
        detail.findViewById(R.id.ll_total_slot).performClick();
        return Robolectric.buildActivity(NomineeScreen.class, shadowOf(detail).getNextStartedActivity()).setup();
    }

    private static AddNomineeScreen addScreen(NomineeScreen screen) {
        screen.findViewById(R.id.iv_add_nominee).performClick();
        AddNomineeScreen add = Robolectric.buildActivity(AddNomineeScreen.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // Runs pending main-looper tasks before the test types into the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /**
     * A fresh row from the adapter follows the current filter even before the list redraws.
     */
    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /**
     * Group 1 is the OTP; trainer T800 is fixed in the text, so only OTPs sent for T800's
     * trainings match.
     */
    private static String smsPattern(String mobile) {
        return "SMS to " + mobile + ": OTP (\\d+) for nominee verification by trainer T800";
    }

    /**
     * Counts every OTP SMS sent to the mobile so far; used to see that a resend added exactly one.
     */
    private static int smsCount(String mobile) throws Exception {
        Matcher m = Pattern.compile(smsPattern(mobile)).matcher(serverLog());
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    /** Enters the SMS'd OTP in the otp_popup, then waits for "Added Successfully" and confirms it. */
    private static void confirmOtpAndAdd(AddNomineeScreen add, String mobile) throws Exception {
        // Waits for both the logged SMS and the popup saying it was sent, so the OTP read next is
        // the one the popup expects.
        waitFor(() -> lastInServerLog(smsPattern(mobile)) != null
                && ("SMS sent to " + mobile).equals(dialogText(R.id.txt_message)));
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.edtOTP)).setText(lastInServerLog(smsPattern(mobile)));
        otp.findViewById(R.id.btnSubmit).performClick();
        assertFalse(otp.isShowing());
        // Each poll also moves the looper clock on by 100 ms, so delayed main-thread work runs
        // before the success dialog is looked for.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Added Successfully".equals(dialogText(R.id.txtBody));
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void nomineesAreListedSearchedShownAndCalled() throws Exception {
        ActivityController<NomineeScreen> controller = nominees("T800", "8001", 3);
        NomineeScreen screen = controller.get();
        ListView list = screen.findViewById(R.id.lv_nomineeName);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Asha Mehta", rowText(list, 0, R.id.txtNomineeName));
        assertEquals("Bharat Singh", rowText(list, 1, R.id.txtNomineeName));
        assertEquals("MSPIN MS8001", rowText(list, 0, R.id.txtMSPINNominee));
        assertEquals("MOB. 9810000002", rowText(list, 2, R.id.txtMSPINNominee));
        // a nominee stored with no MSPIN at all is searched by name alone
        new DatabaseOperations(app()).db.execSQL("update TBL_TrainingDetails set Mspin = null where Id = ?", new Object[]{"810002"});
        controller.pause().resume();

        EditText search = screen.findViewById(R.id.edt_mspin_addNominee);
        // Matching ignores case.
        search.setText("bHa");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bharat Singh", rowText(list, 0, R.id.txtNomineeName));
        // Matches the two nominees that still have an MSPIN.
        search.setText("MS800");
        assertEquals(2, list.getAdapter().getCount());
        // While typing, the spaced text matches nothing; the search key action then finds the
        // nominee despite the spaces.
        search.setText(" deepak ");
        assertEquals(0, list.getAdapter().getCount());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Deepak Verma", rowText(list, 0, R.id.txtNomineeName));
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());

        rowView(list, 0).findViewById(R.id.rlParent).performClick();
        assertEquals("Asha Mehta", dialogText(R.id.txtName));
        assertEquals("SE", dialogText(R.id.txtDesignation));
        assertEquals("City Motors", dialogText(R.id.txtAgencyName));
        assertEquals("MD800 - F80", dialogText(R.id.txtCode));
        Dialog details = ShadowDialog.getLatestDialog();
        // Without the telephony feature the contact row only shows a toast; with it, the row
        // starts a dial intent for the nominee's number.
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        details.findViewById(R.id.rlContact).performClick();
        assertEquals("Feature not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        details.findViewById(R.id.rlContact).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9810000001", dial.getDataString());
        details.findViewById(R.id.imgClose).performClick();
        assertFalse(details.isShowing());

        assertTrue(screen.findViewById(R.id.iv_add_nominee).isEnabled());
        screen.findViewById(R.id.iv_add_nominee).performClick();
        assertEquals("8001", shadowOf(screen).getNextStartedActivity().getStringExtra("TrainingId"));
        screen.findViewById(R.id.nominee_closeIcon).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addIsDisabledWhenNoDayIsOpen() throws Exception {
        // Training 8005 has no open day, so the add button is disabled and dimmed to an alpha of
        // 0.6.
        NomineeScreen screen = nominees("T801", "8005", 0).get();
        assertFalse(screen.findViewById(R.id.iv_add_nominee).isEnabled());
        assertEquals(0.6f, screen.findViewById(R.id.iv_add_nominee).getAlpha(), 0.001);
    }

    @Test
    public void nomineeFoundByMspinIsAddedAfterOtpAndListed() throws Exception {
        ActivityController<NomineeScreen> controller = nominees("T800", "8002", 0);
        AddNomineeScreen add = addScreen(controller.get());
        // MS8010 has a single match, so the search fills the form directly instead of showing a
        // list.
        type(add, R.id.edt_mspin_addNominee, "MS8010");
        add.findViewById(R.id.imgSerach).performClick();
        waitFor(() -> "Geeta Pawar".equals(text(add, R.id.edt_name_addNominee)));
        assertEquals("9810000010", text(add, R.id.edt_contact_addNominee));
        assertEquals("City Motors\nPune\nMaharashtra", text(add, R.id.edt_address_addNominee));
        assertEquals("MD800 - F80", text(add, R.id.edt_dealerCode_addNominee));
        // The found mobile is replaced before submitting; both the OTP SMS and the stored row use
        // the edited number.
        type(add, R.id.edt_contact_addNominee, "9810000011");
        add.findViewById(R.id.txtSubmitSearchNominee).performClick();
        confirmOtpAndAdd(add, "9810000011");

        waitFor(() -> count("select * from TBL_TrainingDetails where trainingId = ?", "8002") == 1);
        // Stopping and restarting the screen makes it reload, so the new nominee appears without
        // reopening it.
        controller.pause().stop().restart().start().resume();
        ListView list = controller.get().findViewById(R.id.lv_nomineeName);
        assertEquals("Geeta Pawar", rowText(list, 0, R.id.txtNomineeName));
        assertEquals("MSPIN MS8010", rowText(list, 0, R.id.txtMSPINNominee));
        Cursor c = new DatabaseOperations(app()).db.rawQuery(
                "select Id, Dealer, MulDealerCd, TrainerId, Mobile from TBL_TrainingDetails where TrainingId = '8002'", null);
        c.moveToFirst();
        assertTrue(Long.parseLong(c.getString(0)) > 810005);
        assertEquals("City Motors", c.getString(1));
        // Only the MD800 part of the shown code "MD800 - F80" is stored.
        assertEquals("MD800", c.getString(2));
        assertEquals("T800", c.getString(3));
        assertEquals("9810000011", c.getString(4));
        c.close();
    }

    @Test
    public void newJoineeIsAddedAfterOtp() throws Exception {
        AddNomineeScreen add = addScreen(nominees("T800", "8003", 0).get());
        add.findViewById(R.id.txt_newJoinee).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(add, R.id.edt_dealerName_addNominee, "Lake Motors");
        type(add, R.id.edt_dealerCity_addNominee, "Satara");
        type(add, R.id.edt_name_addNominee, "Ira Kapoor");
        type(add, R.id.edt_contact_addNominee, "9810000030");
        type(add, R.id.edt_address, "2 Lake Road");
        add.findViewById(R.id.txtSubmitAddNominee).performClick();
        confirmOtpAndAdd(add, "9810000030");
        waitFor(() -> count("select * from TBL_TrainingDetails where trainingId = ?", "8003") == 1);
        Cursor c = new DatabaseOperations(app()).db.rawQuery(
                "select Mspin, Name, Mobile, Address1, Dealer from TBL_TrainingDetails where TrainingId = '8003'", null);
        c.moveToFirst();
        // A new joinee has no MSPIN, so the stored row carries a 13-digit value instead.
        assertTrue(c.getString(0).matches("\\d{13}"));
        assertEquals("Ira Kapoor", c.getString(1));
        assertEquals("9810000030", c.getString(2));
        assertEquals("2 Lake Road", c.getString(3));
        assertEquals("Lake Motors", c.getString(4));
        c.close();
    }

    @Test
    public void newJoineeChecksStopTheOtp() throws Exception {
        AddNomineeScreen add = addScreen(nominees("T800", "8001", 3).get());
        add.findViewById(R.id.txt_newJoinee).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View submit = add.findViewById(R.id.txtSubmitAddNominee);
        type(add, R.id.edt_contact_addNominee, "9810000040");
        submit.performClick();
        // Each failing check here stops the submit before any OTP is sent; the final assert
        // confirms that no SMS went to either number.
        assertEquals("Please enter name.", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edt_name_addNominee, "Jay Shah");
        type(add, R.id.edt_contact_addNominee, "981000004");
        submit.performClick();
        assertEquals("Please enter a valid mobile no.", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edt_contact_addNominee, "9810000002");
        submit.performClick();
        // This mobile already belongs to a nominee of training 8001, so the duplicate dialog
        // appears instead of an OTP.
        assertEquals("Nominee already added to this training", dialogText(R.id.txtBody));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(add.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(add, R.id.edt_contact_addNominee, "9810000040");
        submit.performClick();
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, smsCount("9810000002") + smsCount("9810000040"));
    }

    @Test
    public void mspinSearchBranchesAndOtpChecks() throws Exception {
        AddNomineeScreen add = addScreen(nominees("T800", "8001", 3).get());
        View search = add.findViewById(R.id.imgSerach);
        type(add, R.id.edt_mspin_addNominee, "MS8999");
        search.performClick();
        // An unknown MSPIN gives this dialog, which is dismissed before the next search.
        waitFor(() -> "No record found".equals(dialogText(R.id.txtBody)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        type(add, R.id.edt_mspin_addNominee, "MS8020");
        search.performClick();
        ListView matches = add.findViewById(R.id.lv_nomineeSearch);
        // MS8020 has two matches, so a list appears and submit stays hidden until one match is
        // picked.
        waitFor(() -> matches.getVisibility() == View.VISIBLE && matches.getAdapter().getCount() == 2);
        assertNull(dialogText(R.id.txtBody));
        assertEquals(View.GONE, add.findViewById(R.id.txtSubmitSearchNominee).getVisibility());
        matches.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, add.findViewById(R.id.txtSubmitSearchNominee).getVisibility());
        assertEquals("Highway Autos\nSatara\nMaharashtra", text(add, R.id.edt_address_addNominee));
        assertEquals("MD801 - F81", text(add, R.id.edt_dealerCode_addNominee));
        // Eight digits fail the mobile check before any request is made.
        type(add, R.id.edt_contact_addNominee, "98100000");
        add.findViewById(R.id.txtSubmitSearchNominee).performClick();
        assertEquals("Please enter a valid mobile no.", ShadowToast.getTextOfLatestToast());

        type(add, R.id.edt_mspin_addNominee, "MS8001");
        search.performClick();
        waitFor(() -> "Asha Mehta".equals(text(add, R.id.edt_name_addNominee)));
        type(add, R.id.edt_contact_addNominee, "9810000041");
        add.findViewById(R.id.txtSubmitSearchNominee).performClick();
        // MS8001 is already a nominee of this training, so submitting shows the duplicate dialog.
        assertEquals("Nominee already added to this training", dialogText(R.id.txtBody));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        type(add, R.id.edt_mspin_addNominee, "MS8020");
        search.performClick();
        waitFor(() -> matches.getVisibility() == View.VISIBLE);
        matches.performItemClick(null, 0, 0);
        add.findViewById(R.id.txtSubmitSearchNominee).performClick();
        waitFor(() -> lastInServerLog(smsPattern("9810000020")) != null
                && "SMS sent to 9810000020".equals(dialogText(R.id.txt_message)));
        Dialog otp = ShadowDialog.getLatestDialog();
        String first = lastInServerLog(smsPattern("9810000020"));
        EditText otpInput = (EditText) otp.findViewById(R.id.edtOTP);
        otp.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter the otp", ShadowToast.getTextOfLatestToast());
        otpInput.setText(first.equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        int sent = smsCount("9810000020");
        otp.findViewById(R.id.btn_resend).performClick();
        // Resend clears the input at once, before the new SMS arrives.
        assertEquals("", otpInput.getText().toString());
        waitFor(() -> smsCount("9810000020") == sent + 1);
        // The resent OTP may repeat the first one; only when it differs must the first be refused,
        // here submitted through the keyboard's done action.
        if (!first.equals(lastInServerLog(smsPattern("9810000020")))) {
            otpInput.setText(first);
            otpInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(otp.isShowing());
        // None of these tries added a nominee, so the training keeps its three.
        assertEquals(3, count("select * from TBL_TrainingDetails where trainingId = ?", "8001"));
    }

    @Test
    public void unreachableServerHidesTheProgressAndASearchLeftBehindIsDropped() throws Exception {
        NomineeScreen screen = nominees("T800", "8001", 3).get();
        screen.findViewById(R.id.iv_add_nominee).performClick();
        ActivityController<AddNomineeScreen> controller = Robolectric.buildActivity(AddNomineeScreen.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AddNomineeScreen add = controller.get();
        type(add, R.id.edt_mspin_addNominee, "MS8010");
        add.findViewById(R.id.imgSerach).performClick();
        waitFor(() -> "Geeta Pawar".equals(text(add, R.id.edt_name_addNominee)));
        int sent = smsCount("9810000010");
        add.findViewById(R.id.txtSubmitSearchNominee).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        waitFor(() -> smsCount("9810000010") == sent + 1);
        ProxySelector reachable = serverUnreachable();
        try {
            otp.findViewById(R.id.btn_resend).performClick();
            // The resend fails on the unreachable proxy; the test only requires the progress to
            // hide.
            waitFor(() -> !progressShowing());
            ProxySelector.setDefault(reachable);
            otp.findViewById(R.id.btn_resend).performClick();
            waitFor(() -> smsCount("9810000010") == sent + 2 && !progressShowing());
            // The returned selector is dropped because reachable already holds the original one,
            // which the finally block restores.
            serverUnreachable();
            ((EditText) otp.findViewById(R.id.edtOTP)).setText(lastInServerLog(smsPattern("9810000010")));
            otp.findViewById(R.id.btnSubmit).performClick();
            waitFor(() -> !progressShowing());
            // A failed OTP check shows this toast.
            assertEquals("Something went wrong please try again.", ShadowToast.getTextOfLatestToast());

            // the trainer leaves while a search is under way: its failure reaches no screen
            add.findViewById(R.id.imgSerach).performClick();
            controller.pause().stop().destroy();
            boolean[] after = {false}; // the app's requests run one at a time: this one ends after the search
            // This request also goes through the unreachable proxy and runs after the search, so
            // once its callback sets the flag the search has finished.
            new NetworkTask(app(), "POST", "https://api.example/sync/NomineeVerification", "{}", r -> after[0] = true).execute();
            waitFor(() -> after[0]);
        } finally {
            ProxySelector.setDefault(reachable);
        }
    }
}
