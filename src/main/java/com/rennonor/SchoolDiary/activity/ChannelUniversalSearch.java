package com.rennonor.SchoolDiary.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.Common;

/** Searches the channels of the user given in "forUserId". */
public class ChannelUniversalSearch extends AppCompatActivity {
    long forUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forUserId = getIntent().getLongExtra("forUserId", 0);
        Common.INSTANCE.showActionBar(this, getString(R.string.search_channels), null);
    }
}
