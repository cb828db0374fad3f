package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennonor.SchoolDiary.pojo.StaffAttendanceRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Device input and output helpers. */
public class IOUtils {
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** One staff member's attendance for the day of the calendar; typeId 0 when no type is picked. */
    public static StaffAttendanceRequest StaffAttendanceModeToAttendanceRequest(Long userId, String mode, Calendar calendar, long typeId) {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        return new StaffAttendanceRequest(userId, mode, date, typeId);
    }
}
