package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.Common;

/** The channel messages that wait for approval. */
public class ChannelApprovalPendingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.INSTANCE.showActionBar(this, getString(R.string.pending_approval_messages), null);
    }
}
