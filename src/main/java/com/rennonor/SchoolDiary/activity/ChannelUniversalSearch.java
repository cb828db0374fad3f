/*
 * Reads the user's channels from the local database once and refilters them on every change of the
 * search text. The matches go into found in the same order as the names shown, so a tapped row's
 * position picks its channel. That channel opens with the user's cached user record.
 */
package com.rennonor.SchoolDiary.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivity;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;
import java.util.List;

/** Searches the channels of the user given in "forUserId", as kept in the local database; a found one opens. */
public class ChannelUniversalSearch extends AppCompatActivity {
    long forUserId;
    private final List<Channel> found = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_grade_child_activity);
        // Without the extra, the user id is 0.
        forUserId = getIntent().getLongExtra("forUserId", 0);
        Common.INSTANCE.showActionBar(this, getString(R.string.search_channels), null);
        final List<Channel> channels = AppRennonor.getSqliteHelper(forUserId).mOpenHelper.getChannels();
        final ListView listView = findViewById(R.id.listChild);
        // found.get(position) works because found and the shown names are rebuilt together in the
        // same loop.
        listView.setOnItemClickListener((adapterView, view, position, id) -> startActivity(ChannelActivity.intent(this,
                found.get(position), UserPreferenceManager.Companion.forUser(forUserId, this).getCurrentUser())));
        EditText searchBar = findViewById(R.id.searchBar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The channels whose name holds the text, in any case.
                found.clear();
                List<String> names = new ArrayList<>();
                for (Channel channel : channels) {
                    // Both sides are lowercased, so "ma" matches a channel named "Maths".
                    if (channel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        found.add(channel);
                        names.add(channel.getName());
                    }
                }
                // A new adapter is set on each change, so the rows always show the current names
                // list.
                listView.setAdapter(new ArrayAdapter<>(ChannelUniversalSearch.this, android.R.layout.simple_list_item_1, names));
            }
        });
        // Setting the text runs the watcher once, so the list holds every channel before anything
        // is typed: any name contains the empty text.
        searchBar.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Every menu item is reported as handled, but only the home button does anything.
        return true;
    }
}
