package com.rennonor.SchoolDiary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.Child;

import java.util.ArrayList;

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
            db.execSQL("CREATE TABLE channels (position INTEGER PRIMARY KEY, json TEXT NOT NULL)");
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

        /** The channel list last loaded from the server, in the server's order. */
        public ArrayList<Channel> getChannels() {
            ArrayList<Channel> channels = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM channels ORDER BY position", null)) {
                while (cursor.moveToNext()) {
                    channels.add(new Gson().fromJson(cursor.getString(0), Channel.class));
                }
            }
            return channels;
        }

        /** Replaces the kept channel list with this one. */
        public void addChannels(ArrayList<Channel> channels) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("channels", null, null);
                for (int i = 0; i < channels.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("position", i);
                    values.put("json", new Gson().toJson(channels.get(i)));
                    db.insert("channels", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
