package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/** The app's text faces and sizes; the Myriad Pro faces are not shipped, the system's sans-serif stands in. */
public class FontUtils {
    public static final String MYRIADPRO_REGULAR = "sans-serif";
    public static final String MYRIADPRO_SEMIBOLD = "sans-serif-medium";
    /** Sizes in sp. */
    public static final float FONT_SIZE_SMALL = 12f;
    public static final float FONT_SIZE = 15f;
    public static final float FONT_SIZE_LARGE = 18f;

    public static void setFont(Context context, TextView view, String font, float size) {
        if (view == null) {
            return;
        }
        view.setTypeface(Typeface.create(font, Typeface.NORMAL));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
