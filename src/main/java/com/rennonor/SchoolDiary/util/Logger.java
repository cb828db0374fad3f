/*
 * Writes debug lines, under the app's tag or a given one, and error lines under the app's tag; a
 * null message is logged as "null".
 */
package com.rennonor.SchoolDiary.util;

import android.util.Log;

/** The app's debug log. */
public class Logger {
    private static final String TAG = "SchoolDiary";

    public static void logger(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logger(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void errorLog(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
