package com.rennonor.SchoolDiary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates as the school API writes them and as the screens show them. */
public class DateUtils {
    /** The school API's date-time form, local time without a zone, e.g. 2024-03-05T09:30:00. */
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /** Reads a date-time of the school API (any fraction or zone after the seconds is ignored); null if it is not one. */
    public static Date getDateFromString(String dateTime) {
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String getDateInServerFormat(Date date) {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
    }

    /** The day of the given time, e.g. 2024-03-05, as dates of birth and event days are sent. */
    public static String getDateOfBirthFormat(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** A date-time of the school API as the user reads it, e.g. "05 Mar 2024, 09:30 AM"; "" if it is not one. */
    public static CharSequence getReadableDateAndTime(String dateTime) {
        Date date = getDateFromString(dateTime);
        return date == null ? "" : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
    }

    /** The day of a daycare timeline, e.g. 2024-03-05, which its listener is handed with the day's data. */
    public static String getDaycareDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** Reads a media date of the school API, which is in UTC (any fraction or zone after the seconds is ignored); null if it is not one. */
    public static Date getMediaDate(String dateTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** The date whose local time reads as the given date's time in GMT. */
    public static Date localToGMT(Date date) {
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    /** A day as the screens show it, e.g. "Fri, 31 May 2024". */
    public static CharSequence getCommentDate(Date date) {
        return new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(date);
    }
}
