package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.Common;

/** The approved ("all_approval_reject" true) or the rejected (false) channel messages. */
public class ChannelApprovalRejectActivity extends AppCompatActivity {
    boolean approved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        approved = getIntent().getBooleanExtra("all_approval_reject", false);
        Common.INSTANCE.showActionBar(this, getString(approved ? R.string.approved_messages : R.string.rejected_messages), null);
    }
}
