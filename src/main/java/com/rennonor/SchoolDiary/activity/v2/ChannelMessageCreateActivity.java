/*
 * Parses the picked channels from the "channel_list" JSON and shows their names, joined by ", ",
 * as the action bar's subtitle.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;
import java.util.List;

/** Writes one message to the channels picked on the channel list ("channel_list", JSON array). */
public class ChannelMessageCreateActivity extends AppCompatActivity {
    List<Channel> channels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TypeToken gives Gson the element type, so the list holds Channel objects rather than
        // maps.
        channels = new Gson().fromJson(getIntent().getStringExtra("channel_list"),
                new TypeToken<List<Channel>>() {
                }.getType());
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        // E.g. channels "Sports" and "Music" give the subtitle "Sports, Music".
        Common.INSTANCE.showActionBar(this, getString(R.string.new_message), TextUtils.join(", ", names));
    }
}
