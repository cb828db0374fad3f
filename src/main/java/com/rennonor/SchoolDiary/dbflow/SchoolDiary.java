/*
 * Declares the DBFlow database whose schema version number is 32.
 */
package com.rennonor.SchoolDiary.dbflow;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(version = SchoolDiary.VERSION)
public class SchoolDiary {
    public static final int VERSION = 32;
}
