package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.util.Common;

/**
 * The screen of one channel, opened from the channel list with the channel ("CHANNEL", JSON), the
 * academic year ("academic_year") and, when a message is being forwarded, that message ("forword").
 */
public class ChannelActivity extends AppCompatActivity {
    Channel channel;
    long academicYear;
    ChannelMessage forwardedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = new Gson().fromJson(getIntent().getStringExtra("CHANNEL"), Channel.class);
        academicYear = getIntent().getLongExtra("academic_year", 0);
        forwardedMessage = (ChannelMessage) getIntent().getSerializableExtra("forword");
        Common.INSTANCE.showActionBar(this, channel.getName(), null);
    }
}
