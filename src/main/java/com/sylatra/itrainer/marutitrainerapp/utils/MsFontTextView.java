/*
 * TextView that picks its typeface from the msFontStyle XML attribute, loading one of four
 * NunitoSans font assets: 0 regular, 1 bold, 2 light, 3 semibold. Each constructor passes through
 * to applyFontAttributes once the superclass is built.
 */
package com.sylatra.itrainer.marutitrainerapp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;

public class MsFontTextView extends TextView {

    public MsFontTextView(Context context) {
        super(context);
        this.applyFontAttributes(context, null);
    }

    public MsFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFontAttributes(context, attrs);
    }

    public MsFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFontAttributes(context, attrs);
    }

    /**
     * Set the font for this view from the font style given in its XML attributes
     */
    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // Views created in code, or shown in the layout editor preview, keep the platform default
        // typeface.
        if (attrs == null || isInEditMode()) {
            return; // no attributes or edit mode, nothing to do
        }

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MsFontTextView);
        int fontStyle = styledAttrs.getInteger(R.styleable.MsFontTextView_msFontStyle, 0);
        // The TypedArray is recycled as soon as the style is read and must not be used afterwards.
        styledAttrs.recycle();

        // Regular is loaded first so values outside 0 to 3, such as 7, still get a font; the
        // switch then loads the asset again for each matched case.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/NunitoSans-Regular.ttf");

        switch (fontStyle) {
            case 0:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/NunitoSans-Regular.ttf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/NunitoSans-Bold.ttf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/NunitoSans-Light.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/NunitoSans-SemiBold.ttf");
                break;
        }

        setTypeface(typeface);
    }

}
