package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

/** Device input and output helpers. */
public class IOUtils {
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whitens a button's background while it is pressed; the touch still reaches its click listener. */
    public static void buttonEffectWhite(View button) {
        button.setOnTouchListener((v, event) -> {
            Drawable background = v.getBackground();
            if (background != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    background.setColorFilter(0x88FFFFFF, PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    background.clearColorFilter();
                }
                v.invalidate();
            }
            return false;
        });
    }
}
