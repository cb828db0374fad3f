package com.rennonor.SchoolDiary.util;

import android.os.Environment;

import java.io.File;

/** The app's folders on the device's storage. */
public class FileUtils {
    public static final String MEDIA_DIR = "/School Diary/Media/School Diary Images/";

    /** Makes the folder that the app keeps its images in. */
    public static void createFileStructure() {
        new File(Environment.getExternalStorageDirectory() + MEDIA_DIR).mkdirs();
    }
}
