/*
 * Lists every item waiting for approval by fetching pages after the last seen id until a page
 * comes back shorter than PAGE, then shows each item's text. A tap opens the actions for that
 * item; which approve, reject or edit task runs depends on whether its itemType is "thread" and
 * whether it has a non-zero broadcastId. Every such task reports to the single Changed listener,
 * which reloads the whole list on success. items is shared by the loading code and the tap
 * handler, so a row's position is also its index in items.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Dialogs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel messages, broadcasts and threads that wait for approval. A tap offers approve, reject
 * (with a reason) and, for a message or a broadcast, edit; the list reloads after each change.
 */
public class ChannelApprovalPendingActivity extends BaseActivity {
    /**
     * When the server returns exactly this many items, another request follows; e.g. 20 pending
     * items in pages of 10 take three requests, and the last one comes back empty.
     */
    private static final int PAGE = 10;
    private Context context;
    /**
     * Raw items in list order; the rows are built from them in the same order, so row i is
     * items.get(i).
     */
    private final List<JSONObject> items = new ArrayList<>();

    /** After a change the list reloads; a task's error shows as the app's message. */
    private final Changed changed = new Changed();

    /**
     * A single object serves as all three listener kinds; both success forms ignore their
     * arguments and reload.
     */
    private class Changed implements CustomListener.ApprovalListener, CustomListener.RejectListener, CustomListener.StringListener {
        @Override
        public void onSuccess(String string) {
            load();
        }

        @Override
        public void onSuccess(String string, long childId) {
            load();
        }

        @Override
        public void onError(String reason) {
            Dialogs.showDialogAlert(ChannelApprovalPendingActivity.this, getString(R.string.app_name),
                    reason != null ? reason : getString(R.string.oops_something_went_wrong_please_try_again_later), false);
        }

        @Override
        public void onUnauthorized() {
            // Unauthorized is reported through the same dialog, with its own text.
            onError(getString(R.string.unauthorized_access));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_message_view_activity);
        context = this;
        Common.INSTANCE.showActionBar(this, getString(R.string.pending_approval_messages), null);
        ((ListView) findViewById(R.id.listView)).setOnItemClickListener((adapterView, view, position, id) -> offer(items.get(position)));
        load();
    }

    private void load() {
        // Clearing first makes this a full reload instead of appending to the old list.
        items.clear();
        load(0);
    }

    /** The page after the given id; a full page is followed by the next one. */
    private void load(long afterId) {
        TaskExecutor.execute(new WallTask.NewerThanPendingApprovalTask(new CustomListener.NewerThanPendingApprovalListener() {
            @Override
            public void onSuccess(String string) {
                try {
                    // If parsing fails partway, the catch below falls through, and the items
                    // parsed so far are still shown.
                    JSONArray page = new JSONArray(string);
                    for (int i = 0; i < page.length(); i++)
                        items.add(page.getJSONObject(i));
                    if (page.length() == PAGE) {
                        // The next page starts after the last id received; returning here builds
                        // the rows once, after the final page. A missing id throws and ends paging
                        // through the catch.
                        load(items.get(items.size() - 1).getLong("id"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optString turns a missing text into an empty row.
                List<String> rows = new ArrayList<>();
                for (JSONObject item : items)
                    rows.add(item.optString("text"));
                ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onError(String reason) {
                changed.onError(reason);
            }
        }, context, afterId, false, loggedInUserId));
    }

    /** Approve, reject and, but for a thread, edit. */
    private void offer(final JSONObject item) {
        // optLong gives 0 for a missing key, and a broadcastId of 0 selects the per-message tasks
        // below.
        final long id = item.optLong("id");
        final boolean thread = "thread".equals(item.optString("itemType"));
        final long broadcastId = item.optLong("broadcastId");
        // Positions are fixed: 0 approve, 1 reject, 2 edit. A thread offers only the first two, so
        // the final else runs only for messages and broadcasts.
        String[] actions = thread ? new String[]{getString(R.string.approve), getString(R.string.reject)}
                : new String[]{getString(R.string.approve), getString(R.string.reject), getString(R.string.edit)};
        new AlertDialog.Builder(context).setTitle(item.optString("text")).setItems(actions, (dialog, which) -> {
            if (which == 0) {
                if (thread)
                    TaskExecutor.execute(new WallTask.ThreadApprovalTask(changed, context, id, loggedInUserId));
                else if (broadcastId != 0)
                    TaskExecutor.execute(new WallTask.MessageBroadcastApproveTask(changed, broadcastId, loggedInUserId));
                else
                    TaskExecutor.execute(new WallTask.MessageApproveTask(changed, id, loggedInUserId));
            } else if (which == 1) {
                // The reason is sent exactly as typed, even if empty.
                askText(R.string.reject, getString(R.string.reject_reason_hint), "", reason -> {
                    if (thread)
                        TaskExecutor.execute(new WallTask.ThreadRejectTask(changed, context, id, reason, loggedInUserId));
                    else if (broadcastId != 0)
                        TaskExecutor.execute(new WallTask.MessageBroadcastRejectTask(changed, broadcastId, reason, loggedInUserId));
                    else
                        TaskExecutor.execute(new WallTask.MessageRejectTask(changed, id, reason, loggedInUserId));
                });
            } else {
                // The input starts with the current text, so OK without changes resends it
                // unchanged.
                askText(R.string.edit, null, item.optString("text"), text -> {
                    if (broadcastId != 0)
                        TaskExecutor.execute(new WallTask.MessageBroadcastEditTask(changed, broadcastId, text, loggedInUserId));
                    else
                        TaskExecutor.execute(new WallTask.MessageEditTask(changed, id, text, loggedInUserId));
                });
            }
        }).show();
    }

    private interface TextListener {
        void onText(String text);
    }

    /** Asks for a text (a reason, a message's new text) and hands it on with OK. */
    private void askText(int title, String hint, String text, final TextListener listener) {
        // A new input field for each dialog, read only when OK is pressed.
        final EditText input = new EditText(context);
        input.setHint(hint);
        input.setText(text);
        new AlertDialog.Builder(context).setTitle(title).setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onText(input.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Every item counts as handled; only home does anything.
        return true;
    }
}
