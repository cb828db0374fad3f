package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.rennonor.SchoolDiary.R;

/** The app's fonts (res/font) and text sizes (sp). */
public class FontUtils {
    public static final int MYRIADPRO_SEMIBOLD = R.font.myriadpro_semibold;
    public static final float FONT_SIZE = 15;

    /** Sets the font and the text size of a text view; a missing view is left alone. */
    public static void setFont(Context context, TextView view, int font, float size) {
        if (view == null) {
            return;
        }
        view.setTypeface(ResourcesCompat.getFont(context, font));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
