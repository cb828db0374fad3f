package com.rennonor.SchoolDiary;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dbflow.SchoolDiaryDatabaseHolder;
import com.rennonor.SchoolDiary.pojo.EyfsEntry;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the app-wide context and the state that screens share for a run.
 */
public class AppRennonor extends Application {
    private static AppRennonor instance;
    private static final Map<Long, SqliteHelper> sqliteHelpers = new HashMap<>();
    /** Set when a store payment has gone through, so the store screen can show it. */
    public static boolean isPaymentCompleted;
    /** The observation entry being viewed; its child's observations are listed. */
    public static EyfsEntry eyfsEntry;
    /** Index into the user's academic years of the year picked on the channel list, or null. */
    private static Integer selectedAcademicYear;
    private double finalPaymentAmount;
    private DataTasksComponent dataTasksComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Picasso.get() takes its context from PicassoProvider, which AAR manifests would declare;
        // the app sets the instance itself. It is set once for the process.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier start of the application in this process
        }
        synchronized (AppRennonor.class) {
            sqliteHelpers.clear();
        }
        FlowManager.init(new FlowConfig.Builder(this).addDatabaseHolder(SchoolDiaryDatabaseHolder.class).build());
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The user who signed in last, or 0 when nobody has. */
    public static long getLoggedInUserId() {
        return PreferenceManagerKt.INSTANCE.getLoggedInUserId(getAppContext());
    }

    public static Integer getSelectedAcademicYear() {
        return selectedAcademicYear;
    }

    public static void setSelectedAcademicYear(int selectedAcademicYear) {
        AppRennonor.selectedAcademicYear = selectedAcademicYear;
    }

    /** The local database of this user, opened once per run. */
    public static synchronized SqliteHelper getSqliteHelper(long userId) {
        SqliteHelper helper = sqliteHelpers.get(userId);
        if (helper == null) {
            helper = new SqliteHelper(getAppContext(), userId);
            sqliteHelpers.put(userId, helper);
        }
        return helper;
    }

    /** Tells the user that the screen needs a network connection. */
    public static void checkNetworkConnection(Context context) {
        Toast.makeText(context, context.getString(R.string.please_check_network_connection), Toast.LENGTH_LONG).show();
    }

    /** The data tasks of the app, made on first use. */
    public synchronized DataTasksComponent getDataTasksComponent() {
        if (dataTasksComponent == null) {
            dataTasksComponent = new DataTasksComponent(this);
        }
        return dataTasksComponent;
    }

    public void setFinalPaymentAmount(double finalPaymentAmount) {
        this.finalPaymentAmount = finalPaymentAmount;
    }
}
