package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.rennonor.SchoolDiary.R;

/**
 * The app's text styles: the Myriad Pro faces (res/font; the files are copies of a font that the
 * build machine has, under the faces' names) and text sizes.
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
        view.setTypeface(ResourcesCompat.getFont(context,
                MYRIADPRO_SEMIBOLD.equals(font) ? R.font.myriadpro_semibold : R.font.myriadpro_regular));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
