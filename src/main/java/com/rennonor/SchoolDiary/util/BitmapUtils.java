package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Helpers for the images and files the app saves on the device. */
public class BitmapUtils {
    /** Lets the device's media store (and so other apps) see a file the app has saved. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
