package com.sylatra.itrainer.marutitrainerapp;

/**
 * Styleable arrays that the custom views read, taken from the generated R class.
 */
public final class AppResources {

    public static final class FontStyleables {
        public static final int[] MsFontTextView = R.styleable.MsFontTextView;
    }
}
