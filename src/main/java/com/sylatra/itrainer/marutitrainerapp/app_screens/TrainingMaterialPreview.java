/*
 * Shows one local training material full screen, taken from the "Path" extra. The material is an
 * image, a PDF or a video. onResume picks the view by testing the path in that order, hides the
 * other two and fixes the orientation: portrait for images and PDFs, landscape for video. The
 * close icon and the end of playback both leave through onBackPressed.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.github.barteksc.pdfviewer.PDFView;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import java.io.File;

public class TrainingMaterialPreview extends AppCompatActivity {

    ImageView closeImage,previewImage;
    PDFView pdfView;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_material_preview);

        closeImage=(ImageView)findViewById(R.id.imgClose);
        previewImage=(ImageView)findViewById(R.id.imgPreview);
        pdfView=(PDFView)findViewById(R.id.pdfView);
        videoView=(VideoView)findViewById(R.id.videoView);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Finishing playback closes the preview just like the close icon.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, returning to the screen reloads the content and
        // restarts a video from the beginning.
        if (getIntent()!=null) {
            String path=getIntent().getStringExtra("Path");
            // The order of the tests matters: a path containing ".pdf" anywhere, such as
            // "a.pdf.mp4", takes the PDF branch before the video test is reached. A path that
            // matches none of the tests leaves the layout's default views.
            if (AppUtils.isAttachable(path)) {
                previewImage.setImageURI(Uri.parse(path));
                pdfView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (path.contains(".pdf")) {
                previewImage.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                // Vertical scrolling with double-tap zoom, starting at the first page.
                pdfView.fromFile(new File(path))
                        .enableSwipe(true) // pages change by swiping
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .enableAnnotationRendering(false) // annotations (such as comments, colors or forms) are not rendered
                        .load();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (AppUtils.isVideoFile(path)) {
                previewImage.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);

                Uri uri=Uri.parse(path);
                videoView.setVideoURI(uri);
                videoView.requestFocus();

                // The display size is measured before the landscape request below, so the video
                // gets the pixel size of the orientation current at this point.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels));

                videoView.start();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
