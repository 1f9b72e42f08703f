/*
 * Covers the training material screen and the PDF report screen for training 8004, both reached
 * through NomineeTest.openTraining. The first test lists four material rows and downloads three
 * files into FOLDER, checking their bytes against the server's copies. It then previews each file
 * type and reopens the list with no network, expecting it to come from the database without a
 * request. The second test seeds a login row, a synced score and one day's signed attendance. It
 * then checks the report's header, its nominee rows, the per-day attendance icons and the
 * signature dialog.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sylatra.itrainer.marutitrainerapp.app_screens.PdfView;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingDetailScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingMaterial;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingMaterialPreview;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training material, its download and preview, and the training report. */
public class MaterialReportTest extends AppTest {
    /**
     * Download folder for training 8004; the preview intent's Path extra and each stored asset
     * path must equal this folder plus the file name.
     */
    private static final String FOLDER = "/data/data/com.sylatra.itrainer.marutitrainerapp/TrainingMaterial/8004/";
    /**
     * Ordered as list rows 0 to 2; material ids 801 to 803 line up with these positions.
     */
    private static final String[] ASSETS = {"guide.pdf", "floor.png", "demo.mp4"};

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh row view from the adapter, so it reflects current data rather than a recycled
     * child of the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Gives the drawable resource id the row's image was created from, which tells the pdf, image
     * and video thumbnails apart.
     */
    private static int thumbnail(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgItem)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the row, checks that the intent it started points at the downloaded file for that
     * position, then starts the preview from that intent.
     */
    private TrainingMaterialPreview preview(TrainingMaterial screen, ListView list, int position) {
        row(list, position).findViewById(R.id.llParent).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(FOLDER + ASSETS[position], intent.getStringExtra("Path"));
        return Robolectric.buildActivity(TrainingMaterialPreview.class, intent).setup().get();
    }

    @Test
    public void materialIsListedDownloadedPreviewedAndReadOffline() throws Exception {
        // Removes leftovers so every row starts out not downloaded; delete just returns false for
        // an absent file.
        for (String asset : ASSETS) new File(FOLDER + asset).delete();
        TrainingDetailScreen detail = NomineeTest.openTraining("T801", "8004", 2);
        detail.findViewById(R.id.llPdf).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        TrainingMaterial screen = Robolectric.buildActivity(TrainingMaterial.class, open).setup().get();
        ListView list = screen.findViewById(R.id.mListView);
        // Waits for both the adapter and the four stored material rows, since the list is filled
        // from the server's answer.
        waitFor(() -> list.getAdapter() != null && count("select * from TBL_TrainingMaterial where trainingId = ?", "8004") == 4);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Guide", ((TextView) row(list, 0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.drawable.pdf_icon, thumbnail(row(list, 0)));
        assertEquals(R.drawable.img_thumb, thumbnail(row(list, 1)));
        assertEquals(R.drawable.video_thumb, thumbnail(row(list, 2)));

        TrainingDao dao = new TrainingDao(app);
        // Row 3 is the list's own child. Its download never completes: the icon returns, the
        // progress hides, and no path is stored for material 805.
        View missing = list.getChildAt(3);
        missing.findViewById(R.id.imgDownload).performClick();
        waitFor(() -> list.getChildAt(3).findViewById(R.id.imgDownload).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.progress).getVisibility());
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.imgDownload).getVisibility());
            // Before a row is downloaded, clicking it starts no preview because there is no local
            // path yet.
            row.findViewById(R.id.llParent).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
            row.findViewById(R.id.imgDownload).performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
            // Row i maps to material id 801 + i, so row 1 is material 802.
            String id = String.valueOf(801 + i);
            waitFor(() -> !dao.getAssetPath(id).isEmpty());
            assertEquals(FOLDER + ASSETS[i], dao.getAssetPath(id));
            // The saved file has to match the server's copy byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/material/8004", ASSETS[i])),
                    Files.readAllBytes(Paths.get(FOLDER, ASSETS[i])));
            assertEquals(View.GONE, row(list, i).findViewById(R.id.imgDownload).getVisibility());
            assertEquals(View.GONE, row(list, i).findViewById(R.id.progress).getVisibility());
        }

        assertEquals("", dao.getAssetPath("805"));
        missing.findViewById(R.id.llParent).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        TrainingMaterialPreview pdf = preview(screen, list, 0);
        assertEquals("guide.pdf", ((TextView) pdf.findViewById(R.id.pdfView)).getText().toString());
        assertEquals(View.GONE, pdf.findViewById(R.id.imgPreview).getVisibility());
        assertEquals(View.GONE, pdf.findViewById(R.id.videoView).getVisibility());
        TrainingMaterialPreview image = preview(screen, list, 1);
        assertEquals(View.VISIBLE, image.findViewById(R.id.imgPreview).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.pdfView).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, image.getRequestedOrientation());
        TrainingMaterialPreview video = preview(screen, list, 2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.imgPreview).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertEquals(FOLDER + ASSETS[2], shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
        video.findViewById(R.id.imgClose).performClick();
        assertTrue(video.isFinishing());

        // With no active network the reopened screen reads from the database; the unchanged server
        // log shows that no request was sent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String requests = serverLog();
        TrainingMaterial offline = Robolectric.buildActivity(TrainingMaterial.class, open).setup().get();
        ListView local = offline.findViewById(R.id.mListView);
        assertEquals(4, local.getAdapter().getCount());
        assertEquals("Floor plan", ((TextView) row(local, 1).findViewById(R.id.txtTitle)).getText().toString());
        // The row is already downloaded, so its download icon stays hidden even offline.
        assertEquals(View.GONE, row(local, 1).findViewById(R.id.imgDownload).getVisibility());
        assertEquals(requests, serverLog());
        preview(offline, local, 1);
    }

    @Test
    public void reportShowsTrainerTrainingScoresAndDays() throws Exception {
        TrainingDetailScreen detail = NomineeTest.openTraining("T801", "8004", 2);
        // Reuses the TrainingProgram extra from the detail screen's intent; PdfView fills its
        // header from it.
        Intent program = new Intent(app, PdfView.class).putExtra("TrainingProgram",
                detail.getIntent().getSerializableExtra("TrainingProgram"));
        ContentValues login = new ContentValues();
        login.put("Name", "Omkar Das");
        login.put("AgencyName", "Acme Training");
        DatabaseOperations db = new DatabaseOperations(app);
        // The report's trainer name and designation come from this TBL_Login row.
        db.insert("TBL_Login", login);
        // Stores pre, post and rating scores of 4, 9 and 5 for nominee 810004 with MSPIN MS8004;
        // these appear in the first report row.
        new TrainingDao(app).insertSyncedFinalScore("8004", "810004", "MS8004", true, "4", "9", "5");
        File signature = new File(app.getFilesDir(), "sign.png");
        // Any image serves as the signature, since the dialog only needs a background built from
        // the file.
        Files.copy(Paths.get("stubs/server/material/8004/floor.png"), signature.toPath());
        ContentValues day = new ContentValues();
        day.put("NomineeId", "810004");
        day.put("TrainingId", "8004");
        day.put("Attendance", "P");
        day.put("Signature", signature.getPath());
        // Only Day1 gets an attendance row, so Day2 shows the absent icon.
        day.put("day", "Day1");
        db.insert("Tbl_Attandence", day);

        PdfView report = Robolectric.buildActivity(PdfView.class, program).setup().get();
        assertEquals("Omkar Das", ((TextView) report.findViewById(R.id.txtTrainerName)).getText().toString());
        assertEquals("Acme Training", ((TextView) report.findViewById(R.id.txtTrainerDesignation)).getText().toString());
        assertEquals("T801", ((TextView) report.findViewById(R.id.txtTrainerId)).getText().toString());
        assertEquals("Material Skills", ((TextView) report.findViewById(R.id.txt_trainingSubject)).getText().toString());
        assertEquals("Nashik", ((TextView) report.findViewById(R.id.txt_trainingCity)).getText().toString());
        assertEquals("SCHEDULED", ((TextView) report.findViewById(R.id.txt_statusOfTraining)).getText().toString());
        assertEquals("10:00 ", ((TextView) report.findViewById(R.id.txt_time)).getText().toString());
        assertTrue(((TextView) report.findViewById(R.id.txt_startEndDate)).getText().toString().contains(" - "));

        RecyclerView rows = report.findViewById(R.id.rlVertical);
        // RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these calls.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Child 0 is the nominee with the synced score. Child 1 shows a mobile in place of an
        // MSPIN and an empty pre score.
        View chitra = rows.getChildAt(0);
        View farhan = rows.getChildAt(1);
        assertEquals("Chitra Iyer", ((TextView) chitra.findViewById(R.id.txtName)).getText().toString());
        assertEquals("MSPIN : MS8004", ((TextView) chitra.findViewById(R.id.txtMspin)).getText().toString());
        assertEquals("4", ((TextView) chitra.findViewById(R.id.txtPreScore)).getText().toString());
        assertEquals("9", ((TextView) chitra.findViewById(R.id.txtPostScore)).getText().toString());
        assertEquals("5", ((TextView) chitra.findViewById(R.id.txtRatings)).getText().toString());
        assertEquals("MOB. 9810000005", ((TextView) farhan.findViewById(R.id.txtMspin)).getText().toString());
        assertEquals("", ((TextView) farhan.findViewById(R.id.txtPreScore)).getText().toString());

        RecyclerView days = chitra.findViewById(R.id.recycleH);
        assertEquals(2, days.getAdapter().getItemCount());
        ImageView day1 = days.getChildAt(0).findViewById(R.id.itemImage);
        ImageView day2 = days.getChildAt(1).findViewById(R.id.itemImage);
        assertEquals("Day1", ((TextView) days.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(R.drawable.present, shadowOf(day1.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.absent, shadowOf(day2.getDrawable()).getCreatedFromResId());
        RecyclerView farhanDays = farhan.findViewById(R.id.recycleH);
        assertEquals(R.drawable.absent, shadowOf(((ImageView) farhanDays.getChildAt(0).findViewById(R.id.itemImage))
                .getDrawable()).getCreatedFromResId());

        // Clicking an absent day opens no dialog, so the latest dialog is still the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        day2.performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        day1.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotSame(before, shown);
        // A present day's signature is shown as the background of signatureView.
        assertTrue(shown.findViewById(R.id.signatureView).getBackground() != null);
        shown.findViewById(R.id.imgCancel).performClick();
        assertFalse(shown.isShowing());
        // Cancelling stores no Day1 signature for the other nominee, 810005.
        assertTrue(AppUtils.isEmpty(new TrainingDao(app).getSignatureByDay("810005", "Day1")));
    }
}
