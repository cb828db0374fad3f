/*
 * Opens one SQLite file per user, named from the user id, which holds children, exam reports, tags
 * and channels. Most rows keep an object as Gson JSON. Contacts and children written through
 * DBFlow go to the shared SchoolDiary database instead, read back by the private query helper.
 * getChildByID reads this file's own children table, not the DBFlow Children table. Every method
 * that replaces or merges a list runs inside one transaction, so a failure part way through leaves
 * the earlier rows in place.
 */
package com.rennonor.SchoolDiary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.rennonor.SchoolDiary.dbflow.Children;
import com.rennonor.SchoolDiary.dbflow.SchoolDiary;
import com.rennonor.SchoolDiary.dbflow.UserInfo;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ExamReport;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The local database of one user: records kept for reading offline, each stored as JSON. The synced
 * contacts and children live in the SchoolDiary database (dbflow models UserInfo and Children).
 */
public class SqliteHelper {
    public final DatabaseHandler mOpenHelper;

    public SqliteHelper(Context context, long userId) {
        // For example, user 42 gets the file school_diary_42.db, so different users' records never
        // share a file.
        mOpenHelper = new DatabaseHandler(context, "school_diary_" + userId + ".db");
    }

    public static class DatabaseHandler extends SQLiteOpenHelper {
        /**
         * Tables are created only by onCreate, when the file is first made.
         */
        private static final int VERSION = 1;

        DatabaseHandler(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE children (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            // The four ids together form the primary key, so a report has at most one row. Both
            // date columns and the JSON column start out null.
            db.execSQL("CREATE TABLE exam_reports (child_id INTEGER, academic_year_id INTEGER, term_id INTEGER, sub_term_id INTEGER,"
                    + " downloaded_date TEXT, published_date TEXT, json TEXT, PRIMARY KEY (child_id, academic_year_id, term_id, sub_term_id))");
            db.execSQL("CREATE TABLE tags (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            // The list position is the key, which is how getChannels returns the channels in the
            // order they were saved.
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

        /** Keeps the report with its downloaded PDF's path and time. */
        public void updateExamReport(ExamReport report) {
            // The key order matches the placeholders of both statements below and
            // ExamReportQueries.key.
            String[] key = {String.valueOf(report.getChildId()), String.valueOf(report.getAcademicYearId()),
                    String.valueOf(report.getTermId()), String.valueOf(report.getSubTermId())};
            SQLiteDatabase db = getWritableDatabase();
            // This creates the row only if it is missing, which keeps any dates that
            // ExamReportQueries already wrote.
            db.execSQL("INSERT OR IGNORE INTO exam_reports (child_id, academic_year_id, term_id, sub_term_id) VALUES (?, ?, ?, ?)", key);
            // Only the JSON column is replaced, so downloaded_date and published_date survive the
            // update.
            db.execSQL("UPDATE exam_reports SET json = ? WHERE child_id = ? AND academic_year_id = ? AND term_id = ? AND sub_term_id = ?",
                    new Object[]{new Gson().toJson(report), key[0], key[1], key[2], key[3]});
        }

        /** The path of the report's downloaded PDF as updateExamReport kept it, or null. */
        public String getExamReportMediaPath(ExamReport report) {
            // Rows created only by a date write have no JSON, so the IS NOT NULL filter makes them
            // give null rather than a parse of null.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM exam_reports WHERE child_id = ? AND academic_year_id = ?"
                            + " AND term_id = ? AND sub_term_id = ? AND json IS NOT NULL",
                    new String[]{String.valueOf(report.getChildId()), String.valueOf(report.getAcademicYearId()),
                            String.valueOf(report.getTermId()), String.valueOf(report.getSubTermId())})) {
                return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), ExamReport.class).getMediaPath() : null;
            }
        }

        /** The synced children, each with its parent's name when that parent is among the contacts. */
        public ArrayList<Child> getAllChildren() {
            ArrayList<Child> children = new ArrayList<>();
            // Each child costs one more UserInfo query to look up its parent's name.
            for (Children row : query(Children.class, "SELECT * FROM Children", null)) {
                // A child with no parent id skips the lookup, and its parent gets null names.
                List<UserInfo> parents = row.getParentid() == null ? new ArrayList<>()
                        : query(UserInfo.class, "SELECT * FROM UserInfo WHERE serveruserid = ?", new String[]{String.valueOf(row.getParentid())});
                // If several contacts share the server id, the first row returned is used.
                UserInfo parent = parents.isEmpty() ? null : parents.get(0);
                // Only the grade id is stored, so the grade's name is null.
                children.add(new Child(row.getId(), row.getFirstname(), row.getLasttname(), row.getImageurl(),
                        new Child.Grade(row.getGradeid(), null),
                        new Child.Parent(row.getParentid(), parent == null ? null : parent.getFirstname(), parent == null ? null : parent.getLastname())));
            }
            return children;
        }

        /** The contacts that a query on the UserInfo table returns. */
        public ArrayList<MyContact> getAllContacts(String sql) {
            ArrayList<MyContact> contacts = new ArrayList<>();
            // The SQL runs as given with no arguments, so it must select from UserInfo with the
            // columns the adapter loads.
            for (UserInfo u : query(UserInfo.class, sql, null)) {
                contacts.add(new MyContact(u.getServeruserid(), u.getFirstname(), u.getLastname(), u.getChild_details(), u.getRole(),
                        u.getImageurl(), u.getPhonenumber(), u.getEmailaddress(), u.getBirthday(), u.getUserCategory(), u.getGradeSubjects()));
            }
            return contacts;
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
                // The old rows are deleted and each channel is inserted with its list index, so
                // the third channel gets position 2. An empty list leaves the table empty.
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

        public List<Tag> getAllTag() {
            List<Tag> tags = new ArrayList<>();
            // Tags come back ordered by id, not in the order the server sent them.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM tags ORDER BY id", null)) {
                while (cursor.moveToNext()) {
                    tags.add(new Gson().fromJson(cursor.getString(0), Tag.class));
                }
            }
            return tags;
        }

        /** Keeps synced contacts: a full list replaces what is stored, a list of changes updates it. */
        public void addContacts(List<MyContact> contacts, boolean replaceAll) {
            ModelAdapter<UserInfo> adapter = FlowManager.getModelAdapter(UserInfo.class);
            DatabaseWrapper db = FlowManager.getDatabase(SchoolDiary.class).getWritableDatabase();
            db.beginTransaction();
            try {
                // In a full sync everything is deleted first, so contacts missing from the new
                // list disappear. A change list only saves over rows by their model.
                if (replaceAll) db.execSQL("DELETE FROM UserInfo");
                for (MyContact c : contacts) {
                    adapter.save(new UserInfo(c.getServerUserId(), c.getFirstName(), c.getLastName(), c.getChildrenDetails(), c.getRole(),
                            c.getImageUrl(), c.getPhoneNumber(), c.getEmailAddress(), c.getBirthday(), c.getUserCategory(), c.getGradeSubjects()));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /** Keeps the synced children in place of those stored before. */
        public void addChildren(List<Child> children) {
            ModelAdapter<Children> adapter = FlowManager.getModelAdapter(Children.class);
            DatabaseWrapper db = FlowManager.getDatabase(SchoolDiary.class).getWritableDatabase();
            db.beginTransaction();
            try {
                // Every call replaces the whole table, so an empty list removes all stored
                // children.
                db.execSQL("DELETE FROM Children");
                for (Child c : children) {
                    // A birth date that doesn't parse is stored as null rather than failing the
                    // sync.
                    adapter.save(new Children(c.getId(), c.getFirstName(), c.getLastName(), c.getFullName(), parseDate(c.getDob()),
                            c.getGradeId(), c.getParentId(), c.getImageUrl(), c.getRollNumber()));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /** Keeps synced tags: a full list replaces what is stored, a list of changes updates it. */
        public void addTags(List<Tag> tags, boolean replaceAll) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                if (replaceAll) db.delete("tags", null, null);
                for (Tag tag : tags) {
                    ContentValues values = new ContentValues();
                    values.put("id", tag.getId());
                    values.put("json", new Gson().toJson(tag));
                    // A tag whose id is already stored overwrites that row, which is how a change
                    // list updates existing tags.
                    db.insertWithOnConflict("tags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * This runs raw SQL on the SchoolDiary database and loads each row into a fresh instance
         * through the table's ModelAdapter. The cursor is closed when the try block ends.
         */
        private static <T> List<T> query(Class<T> table, String sql, String[] args) {
            ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
            List<T> rows = new ArrayList<>();
            try (FlowCursor cursor = FlowManager.getDatabase(SchoolDiary.class).getWritableDatabase().rawQuery(sql, args)) {
                while (cursor.moveToNext()) {
                    T row = adapter.newInstance();
                    adapter.loadFromCursor(cursor, row);
                    rows.add(row);
                }
            }
            return rows;
        }

        private static Date parseDate(String date) {
            try {
                // The pattern needs the time part: "2015-03-09T08:30:00" parses in the device's
                // default time zone, while "2015-03-09" throws and yields null. A new formatter is
                // built on each call.
                return date == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
