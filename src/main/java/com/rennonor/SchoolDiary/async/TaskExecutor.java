package com.rennonor.SchoolDiary.async;

import android.os.AsyncTask;

/** Runs the app's tasks side by side on the shared thread pool rather than one after another. */
public class TaskExecutor {
    public static void execute(AsyncTask<Void, Void, Object> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
