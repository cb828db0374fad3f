/*
 * Reads and writes the downloaded_date and published_date columns of exam_reports in the user's
 * own database. Rows are keyed by a report's child, academic year, term and sub-term ids. Each
 * write goes through update, which first makes sure the row exists and then sets one column.
 * Either date can therefore be written first, and the other columns keep their values.
 */
package com.rennonor.SchoolDiary.datalayer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.pojo.ExamReport;

/** The dates kept with each downloaded report card in the user's local database. */
public class ExamReportQueries {

    /** When the report's PDF was last downloaded, or null if it never was. */
    public String getDownloadedDate(ExamReport report, long userId) {
        try (Cursor cursor = AppRennonor.getSqliteHelper(userId).mOpenHelper.getReadableDatabase().rawQuery(
                "SELECT downloaded_date FROM exam_reports WHERE child_id = ? AND academic_year_id = ? AND term_id = ? AND sub_term_id = ?",
                key(report))) {
            // This gives null both when no row exists and when the row has no downloaded date yet.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void updateDownloadedDate(String downloadedDate, ExamReport report, long userId) {
        update("downloaded_date", downloadedDate, report, userId);
    }

    public void updatePublishedDate(String publishedDate, ExamReport report, long userId) {
        update("published_date", publishedDate, report, userId);
    }

    private static void update(String column, String value, ExamReport report, long userId) {
        SQLiteDatabase db = AppRennonor.getSqliteHelper(userId).mOpenHelper.getWritableDatabase();
        // The first write for a report creates a row holding only its key. Later writes hit the
        // primary-key conflict and are ignored, so nothing stored is lost.
        db.execSQL("INSERT OR IGNORE INTO exam_reports (child_id, academic_year_id, term_id, sub_term_id) VALUES (?, ?, ?, ?)", key(report));
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The update touches only the named column; passing a null value clears it.
        db.update("exam_reports", values, "child_id = ? AND academic_year_id = ? AND term_id = ? AND sub_term_id = ?", key(report));
    }

    /**
     * The order of the ids must match the placeholders in every WHERE clause that uses this array.
     */
    static String[] key(ExamReport report) {
        return new String[]{String.valueOf(report.getChildId()), String.valueOf(report.getAcademicYearId()),
                String.valueOf(report.getTermId()), String.valueOf(report.getSubTermId())};
    }
}
