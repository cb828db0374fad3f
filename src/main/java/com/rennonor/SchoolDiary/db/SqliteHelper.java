package com.rennonor.SchoolDiary.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.pojo.Child;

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
    }
}
