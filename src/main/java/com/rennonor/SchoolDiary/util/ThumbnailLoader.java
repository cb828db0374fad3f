package com.rennonor.SchoolDiary.util;

import android.app.Activity;

/** Loads the thumbnails of a screen's rows; it is made for that screen. */
public class ThumbnailLoader {
    private final Activity activity;

    public ThumbnailLoader(Activity activity) {
        this.activity = activity;
    }
}
