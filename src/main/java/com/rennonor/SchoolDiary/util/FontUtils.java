package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/** The app's text styles: a weight and a size in sp for a text view. */
public class FontUtils {
    public static final String MYRIADPRO_REGULAR = "regular";
    public static final String MYRIADPRO_SEMIBOLD = "semibold";
    public static final int FONT_SIZE_SMALL = 12;
    public static final int FONT_SIZE = 15;
    public static final int FONT_SIZE_LARGE = 18;

    public static void setFont(Context context, TextView textView, String font, int size) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(Typeface.DEFAULT, MYRIADPRO_SEMIBOLD.equals(font) ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
