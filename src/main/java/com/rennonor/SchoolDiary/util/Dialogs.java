package com.rennonor.SchoolDiary.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.rennonor.SchoolDiary.R;

/** The app's message dialogs. */
public class Dialogs {
    /** Shows a message with an OK button; with finishOnOk the screen closes after it. */
    public static void showDialogAlert(final Activity activity, String title, String message, final boolean finishOnOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                    if (finishOnOk) {
                        activity.finish();
                    }
                })
                .show();
    }
}
