/*
 * Lists the user's channels, first from the local database and then from the server, which is
 * fetched on creation, on each resume and on manual refresh; fetched channels are stored back in
 * the database before they are sorted and shown. Tapping a channel opens ChannelActivity, handing
 * over any forwarded message. Users whose role is set and is not "user" can long-press a Grade
 * channel to start multi-selection, and the contextual action bar then sends the chosen channels
 * to the message-creation screen. The options menu shows or hides approval, help and calendar
 * actions by module checks, build flavor and role. A channel's video icon fetches a meeting
 * address and opens it in a viewer.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.ChannelUniversalSearch;
import com.rennonor.SchoolDiary.adapter.ChannelsAdapter;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.ChannelSortUtil;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Dialogs;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListActivity extends BaseActivity implements ChannelsAdapter.Listener{
    private ListView listview;
    private Context context;
    private ChannelsAdapter channelAdapter;
    private Gson gson = new Gson();
    /**
     * After onCreate and after each successful load, channels is pointed at the sorted list, so
     * both fields refer to the same list and ListView positions index it directly.
     */
    private ArrayList<Channel> channels, channelWithHeader;
    private ProgressDialog progressDialog;
    AppRennonor appRennonor;
    UserResponse userResponse;
    private ActionMode mActionMode;
    private SearchView searchView;
    /**
     * Set by a long-press on a Grade channel and cleared in onDestroyActionMode; while true, a tap
     * toggles selection instead of opening the channel.
     */
    protected boolean multiSelectionEnabled;
    /**
     * Message passed in the "forword" extra; when non-null, the tapped channel receives it and
     * this screen closes.
     */
    private ChannelMessage message;
    private MenuItem navMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_grade_child_activity);
        context = this;
        appRennonor = (AppRennonor) getApplicationContext();
        // The current user is needed both to build channel intents and to list academic years in
        // getAcademicYear.
        userResponse = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser();
        message = (ChannelMessage) getIntent().getSerializableExtra("forword");
        listview = findViewById(R.id.listChild);
        EditText searchBar=findViewById(R.id.searchBar);
        searchBar.setVisibility(View.GONE);
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.noticeboard), null);
        // The cached channels are sorted and shown at once, so the screen has content before the
        // network request returns.
        channels = db.getChannels();
        channelWithHeader = ChannelSortUtil.INSTANCE.sort(channels, listview);
        Logger.logger("channelWithHeaderDB = " + new Gson().toJson(channelWithHeader));
        // Reassigning channels to the sorted list keeps channels.get(position) in the long-click
        // handler and in onListItemCheck aligned with the rows of the adapter built next.
        channels = channelWithHeader;
        channelAdapter = new ChannelsAdapter(context, R.layout.channel_list_item, channels);
        channelAdapter.setListener(this);
        listview.setAdapter(channelAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // In selection mode a tap only toggles the row, and no channel is opened.
                if (multiSelectionEnabled) {
                    onListItemCheck(position);
                    return;
                }
                // The channel is read from the adapter, so it matches the row that is shown even
                // when refreshList has bound a filtered adapter.
                Channel channel = (Channel) adapterView.getItemAtPosition(position);
                Logger.logger("Position = " + gson.toJson(channel));
                Intent intent = ChannelActivity.intent(context, channel, userResponse);

                // When forwarding, this screen is finished after ChannelActivity starts, so
                // pressing back from there does not return to this picker.
                if (message != null) {
                    intent.putExtra("forword", message);
                    startActivity(intent);
                    finish();
                } else
                    startActivity(intent);
            }
        });
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // The long-click listener is attached only when the role is non-null and not "user" in any
        // letter case; for other users a long-press does nothing here.
        if (!(userPreferenceManager.getUserRole() == null) &&
                !userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {

            listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Channel channel = channels.get(position);
                    // Only Grade channels start selection. Returning true consumes the long-press
                    // for every type, so no click follows it.
                    if (channel.getType().equals("Grade")) {
                        multiSelectionEnabled = true;
                        onListItemCheck(position);
                    }
                    return true;
                }
            });
        }
        loadChannels();
    }

    /**
     * Rows that are not Grade channels are ignored. The first selected row starts the contextual
     * bar and deselecting the last row finishes it, which runs onDestroyActionMode to clear the
     * state. With two rows checked, the title reads "2" plus the localized "selected" text.
     */
    private void onListItemCheck(int position) {
        Channel channel = channels.get(position);
        if (channel.getType().equals("Grade")) {
            channelAdapter.toggleSelection(position);
            boolean hasCheckedItems = channelAdapter.getSelectedCount() > 0;//check if we have selected 1 or more items
            //call startActionMode to activate the CAB (contextual action bar)
            //pass it the ActionMode.Callback object implemented in the private class below
            if (hasCheckedItems && mActionMode == null)
                mActionMode = startActionMode(new ActionModeCallback());
            else if (!hasCheckedItems && mActionMode != null)
                // if checkedCount is 0, then finish action mode
                mActionMode.finish();
            if (mActionMode != null)
                //set action mode title on item selection
                mActionMode.setTitle(channelAdapter.getSelectedCount() +" "+getResources().getString(R.string.selected));
        }
    }


    /**
     * Issues a GET with request code 2 for the user's channels. On a successful response, the JSON
     * array becomes a Channel list that is saved to the database, sorted and bound through a new
     * adapter, and both callbacks dismiss the refresh dialog if it is showing.
     */
    private void loadChannels() {
        GetDataFromServer getDataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
            @Override
            public void OnTaskSuccess(ResponseData result, int RequestCode) {
                // A null response keeps the cached list and adapter on screen; so does an error,
                // which is told to the user.
                if (result.getResponse() != null) {

                    // The TypeToken preserves the generic List<Channel> type, which Gson needs in
                    // order to build Channel objects rather than plain maps.
                    Type responseType = new TypeToken<List<Channel>>() {
                    }.getType();
                    channels = gson.fromJson(result.getResponse(), responseType);
                    db.addChannels(channels);

                    channelWithHeader = ChannelSortUtil.INSTANCE.sortList(channels);
                    Logger.logger("channelWithHeaderAPI = " + new Gson().toJson(channelWithHeader));
                    // After sorting, an AllTeacher channel at the top is moved to second place.
                    if (channelWithHeader.size() > 1 && channelWithHeader.get(0).getType().equals("AllTeacher")) {
                        Collections.swap(channelWithHeader, 0, 1);
                    }
                    channels = channelWithHeader;

                    // A new adapter is created and set, rather than the old one being updated, so
                    // the listener has to be attached again.
                    channelAdapter = new ChannelsAdapter(context, R.layout.channel_list_item, channels);
                    channelAdapter.setListener(ChannelListActivity.this);
                    listview.setAdapter(channelAdapter);
                    // The action-bar progress is cleared only when a response body arrived; the
                    // dialog below is dismissed in either case.
                    visibleProgressBar(false);
                }
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void OnTaskError(ResponseData error, int RequestCode) {
                visibleProgressBar(false);
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }, 2, Constants.METHOD_GET);
        getDataFromServer.InitialiseRequest(context,
                "https://www.service.example/app/api/channels", null, loggedInUserId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the screen comes to the foreground, which includes right after
        // onCreate.
        loadChannels();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_channel, menu);
        // Help is hidden when module "EURO73" is enabled or the build is one of the two Daycarez
        // flavors.
        if(Common.INSTANCE.checkModule(context, "EURO73",loggedInUserId) || Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
            menu.findItem(R.id.action_help).setVisible(false);
        }
        // The calendar item is always hidden here, so getAcademicYear is reached only if that item
        // is made visible elsewhere.
        menu.findItem(R.id.action_calendar).setVisible(false);
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // With module "G7W64J", the approval items depend on role: branchAdmin and coordinator
        // show navMore, teacher hides approve, and subAdmin and user hide all three approval
        // items; any other role keeps the menu resource's defaults. Without the module, all three
        // are hidden. Each role check calls equalsIgnoreCase on the literal, so a null role
        // matches none of them.
        if(Common.INSTANCE.checkModule(context, "G7W64J", loggedInUserId)){
            if ("branchAdmin".equalsIgnoreCase(userPreferenceManager.getUserRole()) || "coordinator".equalsIgnoreCase(userPreferenceManager.getUserRole())){
                menu.findItem(R.id.navMore).setVisible(true);
            }
            else if ("teacher".equalsIgnoreCase(userPreferenceManager.getUserRole())){
                menu.findItem(R.id.action_approve).setVisible(false);
            }
            else if ("subAdmin".equalsIgnoreCase(userPreferenceManager.getUserRole()) || "user".equalsIgnoreCase(userPreferenceManager.getUserRole())){
                menu.findItem(R.id.action_pending_approval).setVisible(false);
                menu.findItem(R.id.action_approve).setVisible(false);
                menu.findItem(R.id.action_reject).setVisible(false);
            }
        }else {
            menu.findItem(R.id.action_pending_approval).setVisible(false);
            menu.findItem(R.id.action_approve).setVisible(false);
            menu.findItem(R.id.action_reject).setVisible(false);
        }
        return true;
    }
    /**
     * Holds the filtered subset last built by refreshList.
     */
    List<Channel> channelFinal;

    /**
     * Filters by a case-insensitive substring of the channel name; "ma" matches both "Math" and
     * "Grade 5 MA". Each call binds a new adapter. An empty query then rebinds the full channels
     * list, so all rows show again.
     */
    public void refreshList(String s) {


        if (channels != null) {
            channelFinal = new ArrayList<>();

            for (Channel ch : channels) {
                if (ch.getName().toLowerCase().contains(s.toLowerCase())) {
                    channelFinal.add(ch);
                }

            }

            channelAdapter = new ChannelsAdapter(context, R.layout.channel_list_item, channelFinal);
            channelAdapter.setListener(ChannelListActivity.this);
            listview.setAdapter(channelAdapter);
            channelAdapter.notifyDataSetChanged();
        }
        if (s == null || s.equals("")) {
            channelAdapter = new ChannelsAdapter(context, R.layout.channel_list_item, channels);
            channelAdapter.setListener(ChannelListActivity.this);
            listview.setAdapter(channelAdapter);
            channelAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids that no case handles.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_calendar:
                getAcademicYear();
                break;
            case R.id.action_refresh:
                // The blocking dialog shown here is dismissed by either callback in loadChannels.
                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_please_wait));
                visibleProgressBar(true);
                loadChannels();
                break;
            case R.id.action_search:
                Intent intent = new Intent(this, ChannelUniversalSearch.class);
                // The search screen receives the user id under "forUserId".
                intent.putExtra("forUserId",loggedInUserId);
                startActivity(intent);
                break;
            case R.id.action_help:
                Common.INSTANCE.navigateToHelp(context, "https://www.youtube.com/watch?v=K_6WjHk7imE");
                break;
            case R.id.action_pending_approval:
                Intent i1 = new Intent(context, ChannelApprovalPendingActivity.class);
                startActivity(i1);
                break;
            case R.id.action_approve:
                Intent i2 = new Intent(context, ChannelApprovalRejectActivity.class);
                // The approve and reject items open the same screen, and this flag chooses the
                // mode: true for approve, false for reject.
                i2.putExtra("all_approval_reject", true);
                startActivity(i2);
                break;
            case R.id.action_reject:
                Intent i3 = new Intent(context, ChannelApprovalRejectActivity.class);
                i3.putExtra("all_approval_reject", false);
                startActivity(i3);
                break;
        }
        return true;
    }

    /**
     * Labels of the academic-year dialog, rebuilt on each call in the order of the user's academic
     * years.
     */
    String items[];

    /**
     * Shows a dialog for picking the academic year.
     */
    public void getAcademicYear() {
        // Labels come in list order. The current year is pre-checked unless a stored selection
        // index exists, which then wins. Picking an item stores its index in AppRennonor, where the
        // item click handler reads it to pick the academic_year id.
        items = new String[userResponse.getAcademicYears().size()];
        int i = 0;
        // A value of -1 leaves no year preselected. For example, with years [A, B, C] where B is
        // current and no index is stored, the loop ends with 1, so B is checked.
        int checkedItem = -1;
        for (UserResponse.AcademicYears academicYear : userResponse.getAcademicYears()) {
            items[i] = academicYear.getLabel();
            if (academicYear.isCurrentYear())
                checkedItem = i;
            if (AppRennonor.getSelectedAcademicYear() != null)
                checkedItem = AppRennonor.getSelectedAcademicYear();
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelListActivity.this);
        builder.setTitle(context.getResources().getString(R.string.select_an_academic_year));
        builder.setSingleChoiceItems(items, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The stored index becomes the preselected item the next time the dialog
                        // opens.
                        AppRennonor.setSelectedAcademicYear(item);
                        userResponse.getAcademicYears().get(item);
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void vcIconClick(Long channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadVcUrl(channelId);
        } else {
            Dialogs.showDialogAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.virtual_classroom_device)
                    +" "+ Build.VERSION.RELEASE, true);
        }
    }

    /**
     * Issues a GET with request code 1 and the loader enabled. On success, the response's
     * "message" field is parsed as a URI and opened with ACTION_VIEW. A JSONException is only
     * printed, so nothing is shown to the user; an error callback shows a "meeting not allowed"
     * alert.
     */
    private void loadVcUrl(Long channelId) {
        GetDataFromServer getDataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
            @Override
            public void OnTaskSuccess(ResponseData result, int RequestCode) {

                if (result.getResponse() != null) {
                    try {
                        JSONObject obj = new JSONObject(result.getResponse());
                        String acUrl = obj.getString("message");
                        Logger.logger("Dev VcUrl :" + acUrl);
                        Uri webpage = Uri.parse(acUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        context.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void OnTaskError(ResponseData error, int RequestCode) {
                Dialogs.showDialogAlert(ChannelListActivity.this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.meeting_is_not_allowed), true);
            }
        }, 1, Constants.METHOD_GET);

        String baseUrl = "https://vc.classroom.example/";
        // Only the School_Diary flavor keeps the first base URL; every other flavor uses the
        // service API base.
        if (!(Constants.APP_FLAVOR == Constants.AppFlavor.School_Diary)) {
            baseUrl = "https://www.service.example/app/api/";

        }
        getDataFromServer.setLoader(true);
        getDataFromServer.InitialiseRequest(context, baseUrl + "virtualclassroom?channelId=" + channelId, null, loggedInUserId);
    }

    /**
     * Shows or hides the indeterminate action-bar progress and sets navMore to the opposite
     * visibility, when navMore is set.
     */
    private void visibleProgressBar(boolean show) {
        setSupportProgressBarIndeterminateVisibility(show);
        if (navMore != null)
            navMore.setVisible(!show);

    }


    /**
     * Drives the contextual bar for multi-selection. Its menu offers a next action, while the
     * update item is hidden, and closing the bar resets all selection state.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_next_update, menu);
            MenuItem updateItem = menu.findItem(R.id.action_update);
            if(updateItem != null)
                updateItem.setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    break;

                // Selection is keyed by adapter position, and only entries whose value is true are
                // collected. The selected channels are sent as a JSON string under "channel_list".
                case R.id.action_next:
                    SparseBooleanArray selected = channelAdapter.getSelectedIds();
                    List<Channel> selectedChannel = new ArrayList<>();
                    //loop all selected items
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.valueAt(i)) {
                            selectedChannel.add(channelAdapter.getItem(selected.keyAt(i)));
                        }
                    }
                    Logger.logger("selectedChannel =" + new Gson().toJson(selectedChannel));
                    if (selectedChannel.size() > 0) {
                        Intent intent = new Intent(context, ChannelMessageCreateActivity.class);
                        intent.putExtra("channel_list", new Gson().toJson(selectedChannel));
                        Logger.logger("selectedChannel 1=" + new Gson().toJson(selectedChannel));
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.please_select_atleast_one_child), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            //when action selected close action mode
            mode.finish();               //action picked, so close the CAB
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the adapter selection and both fields lets the next long-press start a
            // fresh action mode.
            channelAdapter.removeSelection();  // remove selction
            mActionMode = null;
            multiSelectionEnabled = false;
        }
    }
}
