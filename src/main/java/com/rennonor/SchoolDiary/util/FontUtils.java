package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The app's text styles. The Myriad Pro font files are not part of the app, so the system font is
 * used with the weight of the named face.
 */
public class FontUtils {
    public static final String MYRIADPRO_REGULAR = "MyriadPro-Regular";
    public static final String MYRIADPRO_SEMIBOLD = "MyriadPro-Semibold";
    /** Text sizes in sp. */
    public static final int FONT_SIZE = 16;
    public static final int FONT_SIZE_SMALL = 14;
    public static final int FONT_SIZE_LARGE = 18;

    public static void setFont(Context context, TextView view, String font, int size) {
        if (view == null) {
            return;
        }
        view.setTypeface(Typeface.create(Typeface.DEFAULT, MYRIADPRO_SEMIBOLD.equals(font) ? Typeface.BOLD : Typeface.NORMAL));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
