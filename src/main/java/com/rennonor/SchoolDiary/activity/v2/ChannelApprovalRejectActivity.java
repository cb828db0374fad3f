/*
 * Shows one of two lists, chosen by the "all_approval_reject" extra: the approved list or the
 * rejected list. The activity itself is the task's listener, so the result comes back to
 * onSuccess, which turns each JSON item into a row.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.util.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The approved ("all_approval_reject" true) or the rejected (false) channel messages; a rejected one with its reason. */
public class ChannelApprovalRejectActivity extends BaseActivity implements CustomListener.StringListener {
    boolean approved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_message_view_activity);
        approved = getIntent().getBooleanExtra("all_approval_reject", false);
        Common.INSTANCE.showActionBar(this, getString(approved ? R.string.approved_messages : R.string.rejected_messages), null);
        // Each task starts from id 0 and reports back to this activity.
        if (approved)
            TaskExecutor.execute(new WallTask.MessageApproveListNewerThanTask(new WeakReference<>(this), this, 0, loggedInUserId));
        else
            TaskExecutor.execute(new WallTask.MessageRejectedListNewerThanTask(new WeakReference<>(this), this, this, 0, loggedInUserId));
    }

    @Override
    public void onSuccess(String string, long childId) {
        List<String> rows = new ArrayList<>();
        try {
            JSONArray items = new JSONArray(string);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // An item with a "reason" key gets it on a second line, e.g. text "Trip moved"
                // with reason "Wrong date" shows as "Trip moved\nWrong date".
                rows.add(item.has("reason") ? item.optString("text") + "\n" + item.optString("reason") : item.optString("text"));
            }
        } catch (JSONException e) {
            // On malformed JSON the rows parsed so far are still shown.
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onError(String reason) {
        // With no reason from the task, the no-data message is shown.
        Toast.makeText(this, reason != null ? reason : getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnauthorized() {
        Toast.makeText(this, R.string.unauthorized_access, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
