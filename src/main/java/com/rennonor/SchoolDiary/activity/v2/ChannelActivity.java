/*
 * Shows one channel's messages, fetched page by page from the wall task, kept only when they
 * belong to this channel, merged by id and sorted with the highest id first. The first page loads
 * in onCreate, reaching the end of the list loads the older page, and Refresh loads newer ones.
 * Each load shares the messages, rows, viewed, cursor and loading fields, and new ids go to
 * markViewed once a page is merged. Tapping a row fetches that message's replies into a dialog.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The screen of one channel, opened from the channel list with the channel ("CHANNEL", JSON), the
 * academic year ("academic_year") and, when a message is being forwarded, that message ("forword").
 * It lists the channel's messages from the wall, newest first, and marks those shown as viewed.
 */
public class ChannelActivity extends BaseActivity {
    Channel channel;
    long academicYear;
    ChannelMessage forwardedMessage;
    private Context context;
    /**
     * Kept parallel with rows: rows.get(i) is the text of messages.get(i), so a clicked position
     * indexes this list.
     */
    private final ArrayList<Wall> messages = new ArrayList<>();
    /**
     * Ids already sent as viewed, so each is sent once while this screen lives.
     */
    private final ArrayList<Long> viewed = new ArrayList<>();
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * olderThanId is the cursor for the next older page, and 0 stops scroll loading. newerThanId
     * only grows and is the cursor for Refresh.
     */
    private long olderThanId, newerThanId;
    /**
     * True while a wall page is in flight, so scrolling and Refresh do not start a second one.
     */
    private boolean loading;

    /** The intent that opens a channel of the list. */
    public static Intent intent(Context context, Channel channel, UserResponse userResponse) {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("CHANNEL", new Gson().toJson(channel));
        // The stored selection is an index into the user's academic years, not a year id.
        if (AppRennonor.getSelectedAcademicYear() != null)
            intent.putExtra("academic_year", userResponse.getAcademicYears().get(AppRennonor.getSelectedAcademicYear()).getId());
        else {

            // No year picked: the loop does not break, so if several years are current the last
            // one's id wins. If none is current, no extra is put and onCreate reads 0.
            for (UserResponse.AcademicYears academicYear : userResponse.getAcademicYears())
                if (academicYear.isCurrentYear())
                    intent.putExtra("academic_year", academicYear.getId());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_message_view_activity);
        context = this;
        channel = new Gson().fromJson(getIntent().getStringExtra("CHANNEL"), Channel.class);
        // 0 when the extra is absent.
        academicYear = getIntent().getLongExtra("academic_year", 0);
        forwardedMessage = (ChannelMessage) getIntent().getSerializableExtra("forword");
        Common.INSTANCE.showActionBar(this, channel.getName(), null);
        ListView listView = findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        // Works because rows are rebuilt from messages in the same order.
        listView.setOnItemClickListener((adapterView, view, position, id) -> showReplies(messages.get(position)));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end of the list is reached: the older page follows, until the server has none.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && olderThanId != 0 && !loading)
                    load(WallTask.WallLoadingType.OLDER_THAN, olderThanId);
            }
        });
        // The first page has no cursor, so lastId is 0.
        load(WallTask.WallLoadingType.FIRST_TIME, 0);
    }

    /** A page of the wall; the messages of this channel join the list, a changed one in place of its old copy. */
    private void load(final WallTask.WallLoadingType type, long lastId) {
        // Set before the task starts, so the scroll listener and Refresh see it at once.
        loading = true;
        new WallTask.MyWallTask(context, new CustomListener.MyWallListener() {
            @Override
            public void onError(String errorReason) {
                loading = false;
                Toast.makeText(context, errorReason != null ? errorReason : getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ArrayList<Wall> arrayWall, long olderThan, long newerThan) {
                // A refresh's cursors say nothing of the older pages.
                if (type != WallTask.WallLoadingType.NEWER_THAN)
                    olderThanId = olderThan;
                // Taking the max keeps the newest cursor. If it is 120 and an older page reports
                // 90, it stays 120.
                newerThanId = Math.max(newerThanId, newerThan);
                ArrayList<Long> unseen = new ArrayList<>();
                for (Wall wall : arrayWall) {
                    // A wall page mixes channels, and only this channel's messages are kept.
                    if (wall.getChannelId() != channel.getId())
                        continue;
                    // Walks backwards so removing does not skip the next index. Every stored copy
                    // with the same id goes before the new one is added.
                    for (int i = messages.size() - 1; i >= 0; i--)
                        if (messages.get(i).getId() == wall.getId())
                            messages.remove(i);
                    messages.add(wall);
                    if (!viewed.contains(wall.getId()))
                        unseen.add(wall.getId());
                }
                // Pages arrive in any order, so the whole list is re-sorted by id, descending.
                Collections.sort(messages, Comparator.comparingLong(Wall::getId).reversed());
                // The rows change in place, so the list stays where the reader was.
                rows.clear();
                for (Wall wall : messages)
                    rows.add(wall.getText());
                adapter.notifyDataSetChanged();
                // Cleared only after the rows are rebuilt, so a scroll set off by the new rows can
                // start the next page.
                loading = false;
                // unseen was checked against viewed before this call adds to it, so a message that
                // comes back after a refresh is not sent twice.
                markViewed(unseen);
            }
        }, type == WallTask.WallLoadingType.FIRST_TIME, type, 10, loggedInUserId).execute(lastId);
    }

    /** The messages shown are marked viewed, each once. */
    private void markViewed(ArrayList<Long> ids) {
        // An empty page or a page already seen sends no request.
        if (ids.isEmpty())
            return;
        // Ids join viewed before the request is answered, so they stay there even if it fails and
        // are not sent again from this screen.
        viewed.addAll(ids);
        TaskExecutor.execute(new UserTask.SendViewMessageList(context, ids, new CustomListener.SendViewMessageListener() {
            @Override
            public void onSuccess(String status) {
            }

            @Override
            public void onError(String errorReason) {
                Logger.logger("Marking viewed failed: " + errorReason);
            }

            @Override
            public void onUnauthorized() {
            }
        }, loggedInUserId));
    }

    /** The replies to a message; staff (any role but "user") may go on to who viewed it. */
    private void showReplies(final Wall wall) {
        // The context is held weakly by the replies task.
        new WallTask.MyWallRepliesTask(new WeakReference<>(context), new CustomListener.MyWallListener() {
            @Override
            public void onError(String errorReason) {
                Toast.makeText(context, errorReason != null ? errorReason : getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ArrayList<Wall> replies, long olderThan, long newerThan) {
                // This local array hides the rows field, and the list's rows are not touched.
                String[] rows = new String[replies.size()];
                for (int i = 0; i < rows.length; i++)
                    rows[i] = replies.get(i).getSenderName() + ": " + replies.get(i).getText();
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(wall.getText())
                        .setPositiveButton(R.string.ok, null);
                if (rows.length == 0)
                    builder.setMessage(R.string.msg_no_data_found);
                else
                    builder.setItems(rows, null);
                // The role comes from the cached user record. It is null when none is cached, and
                // then the button is not added.
                String role = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole();
                if (role != null && !role.equalsIgnoreCase("user"))
                    builder.setNeutralButton(R.string.message_view, (dialog, which) -> startActivity(
                            new Intent(context, ChannelMessageViewActivity.class).putExtra("MESSAGEID", wall.getId())));
                builder.show();
            }
        }, true, WallTask.WallLoadingType.FIRST_TIME, 10, loggedInUserId, wall.getId()).execute(0L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar_refresh, menu);
        // The menu layout has calendar and pay items too. They are hidden, leaving Refresh.
        menu.findItem(R.id.action_calendar).setVisible(false);
        menu.findItem(R.id.action_pay).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home arrow closes the screen.
        if (id == android.R.id.home)
            finish();
        else if (id == R.id.action_refresh && !loading)
            load(WallTask.WallLoadingType.NEWER_THAN, newerThanId);
        // Returns true for every item, including ones not handled above.
        return true;
    }
}
