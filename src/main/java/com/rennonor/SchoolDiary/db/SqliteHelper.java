package com.rennonor.SchoolDiary.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ExamReport;

/** The local database of one user: records kept for reading offline, each stored as JSON. */
public class SqliteHelper {
    public final DatabaseHandler mOpenHelper;

    public SqliteHelper(Context context, long userId) {
        mOpenHelper = new DatabaseHandler(context, "school_diary_" + userId + ".db");
    }

    public static class DatabaseHandler extends SQLiteOpenHelper {
        private static final int VERSION = 1;

        DatabaseHandler(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE children (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE exam_reports (child_id INTEGER, academic_year_id INTEGER, term_id INTEGER, sub_term_id INTEGER,"
                    + " downloaded_date TEXT, published_date TEXT, json TEXT, PRIMARY KEY (child_id, academic_year_id, term_id, sub_term_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** The stored child with this id, or null. */
        public Child getChildByID(long id) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM children WHERE id = ?",
                    new String[]{String.valueOf(id)})) {
                return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), Child.class) : null;
            }
        }

        /** Keeps the report with its downloaded PDF's path and time. */
        public void updateExamReport(ExamReport report) {
            String[] key = {String.valueOf(report.getChildId()), String.valueOf(report.getAcademicYearId()),
                    String.valueOf(report.getTermId()), String.valueOf(report.getSubTermId())};
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("INSERT OR IGNORE INTO exam_reports (child_id, academic_year_id, term_id, sub_term_id) VALUES (?, ?, ?, ?)", key);
            db.execSQL("UPDATE exam_reports SET json = ? WHERE child_id = ? AND academic_year_id = ? AND term_id = ? AND sub_term_id = ?",
                    new Object[]{new Gson().toJson(report), key[0], key[1], key[2], key[3]});
        }
    }
}
