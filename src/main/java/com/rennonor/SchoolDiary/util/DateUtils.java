package com.rennonor.SchoolDiary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the school API writes them ("2024-06-01T09:30:00") and as the screens show them. */
public class DateUtils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /** The date of a server date text (fraction of a second and zone ignored), or null. */
    public static Date getDateFromString(String date) {
        if (date == null || date.length() < 19) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).parse(date.substring(0, 19));
        } catch (ParseException e) {
            Logger.logger("Unreadable date " + date);
            return null;
        }
    }

    /** A server date text as the user reads it, e.g. "01 Jun 2024, 09:30 AM"; "" when unreadable. */
    public static CharSequence getReadableDateAndTime(String date) {
        Date parsed = getDateFromString(date);
        return parsed == null ? "" : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(parsed);
    }
}
