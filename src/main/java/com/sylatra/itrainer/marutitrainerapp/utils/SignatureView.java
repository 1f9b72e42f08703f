/*
 * Custom view that collects touch strokes into one Path and draws it with a black, 10-pixel,
 * round-joined stroke over a white background. Touches are drawn only while a
 * SignatureEventListener is set, and that listener is told of each touch and each change. After
 * each touch other than a press down, only a padded rectangle around the latest segment is
 * invalidated. clearSignature resets the path, and getViewBitmap renders a view, background
 * included, into a bitmap.
 */
package com.sylatra.itrainer.marutitrainerapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylatra.itrainer.marutitrainerapp.R;

import java.io.ByteArrayOutputStream;

/**
 * View on which the user draws a signature with touch input.
 */
public class SignatureView extends View {

    Paint paint = new Paint();
    /**
     * Holds every stroke since the last clearSignature; onTouchEvent extends it and onDraw paints
     * it.
     */
    Path path = new Path();

    /**
     * Point of the previous touch event, used as one corner of the next dirty rectangle.
     */
    float lastX;
    float lastY;
    final RectF dirtyRect = new RectF();

    private String storagePath = Environment.getExternalStorageDirectory()
            + "/TrainerSignature/";

    SignatureEventListener listener;

    public SignatureView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10f);

        this.setBackgroundResource(R.color.white);
    }

    /**
     * Bounding box of the previous and current points: last (10, 20) and event (30, 5) give left
     * 10, top 5, right 30, bottom 20.
     */
    private void updateDirtyRect(float eventX, float eventY) {
        dirtyRect.left = Math.min(lastX, eventX);
        dirtyRect.right = Math.max(lastX, eventX);
        dirtyRect.top = Math.min(lastY, eventY);
        dirtyRect.bottom = Math.max(lastY, eventY);
    }

    /**
     * v must already be laid out, because a zero width or height makes createBitmap throw
     * IllegalArgumentException. The background, or plain white when there is none, is painted
     * before v.draw.
     */
    public Bitmap getViewBitmap(View v)
    {
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =v.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        v.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        returnedBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);

        return returnedBitmap;
    }
	
    /**
     * Invalidates the whole view and reports the change through onSignatureUpdated.
     */
    public void clearSignature() {
        path.reset();
        invalidate();

        if (listener != null) {
            listener.onSignatureUpdated();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // Without a listener every touch is still consumed, but nothing is drawn.
        if(listener!=null){
            listener.onSignatureStarted();

            switch (event.getAction()) {
                // Starts a new subpath at the press point and returns without invalidating, since
                // nothing visible has been added yet.
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(eventX, eventY);
                    lastX = eventX;
                    lastY = eventY;
                    return true;

                // Move falls through to up, so both report an update, add the batched historical
                // points and end the line at the current point.
                case MotionEvent.ACTION_MOVE:

                case MotionEvent.ACTION_UP:

                    if (listener != null) {
                        listener.onSignatureUpdated();
                    }

                    updateDirtyRect(eventX, eventY);
                    int historySize = event.getHistorySize();
                    for (int i = 0; i < historySize; i++) {
                        float historicalX = event.getHistoricalX(i);
                        float historicalY = event.getHistoricalY(i);
                        path.lineTo(historicalX, historicalY);
                    }
                    path.lineTo(eventX, eventY);
                    break;
            }

            // The 5-pixel padding equals half the 10-pixel stroke width, so last (10, 20) and
            // event (30, 5) invalidate left 5, top 0, right 35, bottom 25.
            invalidate((int) (dirtyRect.left - 5), (int) (dirtyRect.top - 5),
                    (int) (dirtyRect.right + 5), (int) (dirtyRect.bottom + 5));

            lastX = eventX;
            lastY = eventY;
        }
        return true;
    }

    public void setSignatureEventListener(SignatureEventListener listener) {
        this.listener = listener;
    }

    /**
     * onSignatureStarted fires on every touch event while the listener is set; onSignatureUpdated
     * fires on each move, lift and clear.
     */
    public interface SignatureEventListener{
        void onSignatureStarted();
        void onSignatureUpdated();
    }



    /**
     * Not supported; always throws NoSuchMethodError.
     */
    public void setSignatureStoragePath(String storagePath) {
        throw new NoSuchMethodError("You have to implement this method");
    }
}
