/*
 * Shows who has viewed a message. The message id comes from the "MESSAGEID" extra, defaulting to
 * 0, and is sent to a background GetMessageViewedList task while a blocking progress dialog is up.
 * The task's listener binds the parsed UserViewMessage list or shows a toast. Every listener
 * outcome dismisses the dialog if it is showing.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ViewedMessageAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.UserViewMessage;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.List;

public class ChannelMessageViewActivity extends BaseActivity {

    private Context context;
    private ListView listView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_message_view_activity);
        context = this;
        listView = findViewById(R.id.listView);
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.message_view), null);
        // Without extras, no request is made and no dialog appears, so the list stays empty.
        if (getIntent().getExtras() != null) {
            long messageId = getIntent().getLongExtra("MESSAGEID", 0);
            Logger.logger("messageId  from Adaptor = "+messageId);
            progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_please_wait));
            // The id is passed as its decimal string; a missing extra sends "0".
            TaskExecutor.execute(new UserTask.GetMessageViewedList(context, "" + messageId, getMessageViewedListener, loggedInUserId));
        }
    }

    /**
     * This field is created before onCreate runs, but its callbacks read context and
     * progressDialog, which onCreate sets before starting the task.
     */
    CustomListener.GetMessageViewListener getMessageViewedListener = new CustomListener.GetMessageViewListener() {
        @Override
        public void onUnauthorized() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String message) {

            // Only a non-empty body is parsed, and it must be a JSON array of UserViewMessage. The
            // dialog is dismissed after the adapter is bound. An empty body or a parse failure
            // ends as onError(null), which dismisses it and says no data was found.
            if (message != null && !TextUtils.isEmpty(message)) {
                Gson gson = new Gson();
                try {
                    Type responseType = new TypeToken<List<UserViewMessage>>() {
                    }.getType();
                    List<UserViewMessage> authorizedPeopleList = gson.fromJson(message, responseType);
                    Logger.logger("authorizedPeopleList size = " + authorizedPeopleList.size());
                    ViewedMessageAdapter viewedMessageAdapter = new ViewedMessageAdapter(context, authorizedPeopleList);
                    listView.setAdapter(viewedMessageAdapter);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onError(null);
                }
            } else {
                onError(null);
            }
        }

        @Override
        public void onError(String error) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Error text from the task is shown as is, and a null error falls back to the no-data
            // message.
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen, and the method returns true for every item.
        if(id == android.R.id.home) {
            finish();
        }

        return true;
    }
}
