package com.rennonor.SchoolDiary.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.db.SqliteHelper;

/** A screen of the signed-in user that hosts fragments, with that user's id and local database at hand. */
public class BaseFragmentActivity extends AppCompatActivity {
    protected long loggedInUserId;
    protected SqliteHelper.DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggedInUserId = AppRennonor.getLoggedInUserId();
        db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
    }
}
