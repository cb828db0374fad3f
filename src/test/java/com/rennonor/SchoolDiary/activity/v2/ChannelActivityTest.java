/*
 * Tests the screens that the channel list starts, each reached through openChannels from
 * ChannelListActivityTest. These are the pending approvals list with its approve, reject and edit
 * dialogs, the approved and rejected lists, and a channel's messages with replies, viewers,
 * refresh and paging of an older wall page. The channel search is covered as well. next builds
 * whatever the last tap started, rows reads a ListView's items by their string form, and act
 * drives the dialogs an approval action uses. The stub starts with six pending items, and the
 * first test traces each action against that order.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static com.rennonor.SchoolDiary.activity.v2.ChannelListActivityTest.openChannels;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.ChannelUniversalSearch;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.schoolapi.SchoolApiServer;

/** The screens that the channel list starts: a channel's messages, the approval lists and the channel search. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
    /**
     * The user id teacher1 signs in as; the broadcast approval below acts for it.
     */
    private static final long TEACHER = 1003L;

    @Before
    public void setUp() {
        freshServer();
    }

    /** Starts what the screen started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Starting the next screen can wait on a network reply, so peek polls without taking the
        // intent; get then takes it off the queue.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> rows(Activity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        List<String> rows = new ArrayList<>();
        // A missing adapter counts as no rows, so waitFor can poll before the list is filled;
        // items are compared through String.valueOf, which gives the texts the tests expect.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    private static void waitForRows(Activity activity, int count) throws Exception {
        waitFor(() -> rows(activity, R.id.listView).size() == count);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row of the pending list and picks an action: 0 approve, 1 reject, 2 edit; a text goes into the next dialog. */
    private static void act(Activity pending, int row, int action, String text) {
        ListView list = pending.findViewById(R.id.listView);
        // The row tap opens the action dialog, and the action index picks an item from that
        // dialog's list.
        list.performItemClick(null, row, row);
        dialog().getListView().performItemClick(null, action, action);
        // Approve passes null because it asks nothing more, while reject asks for a reason and
        // edit asks for the new text.
        if (text != null) {
            // The text field is the first child of the follow-up dialog's custom view.
            AlertDialog ask = dialog();
            ((EditText) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** The channel list's Pending approval, with the stub's six pending items. */
    private static ChannelApprovalPendingActivity openPending(ChannelListActivity channels) throws Exception {
        shadowOf(channels).clickMenuItem(R.id.action_pending_approval);
        ChannelApprovalPendingActivity pending = next(channels, ChannelApprovalPendingActivity.class);
        // The pending list loads asynchronously; six is the stub's starting count.
        waitForRows(pending, 6);
        return pending;
    }

    @Test
    public void pendingItemsAreApprovedRejectedAndEditedAndMoveToTheirLists() throws Exception {
        ChannelListActivity channels = openChannels("branchadmin1", "Branch@123");
        ChannelApprovalPendingActivity pending = openPending(channels);
        assertEquals(List.of("Homework for week 12", "Parent-teacher meeting", "Field trip consent form attached.",
                "Can we have a printed copy?", "Sports day is on the 20th.", "Sports day is on the 20th."), rows(pending, R.id.listView));

        // Approves row 2, the field trip message, which leaves 5 rows.
        act(pending, 2, 0, null);
        waitForRows(pending, 5);
        // Rejects row 0, the homework item, with a reason. That leaves 4 rows: the meeting, the
        // printed-copy question and the two sports day rows.
        act(pending, 0, 1, "Please use the meeting form.");
        waitForRows(pending, 4);
        // Edits row 2, the first sports day row. The list then shows the new text in both sports
        // day rows, so the wait looks at row 3.
        act(pending, 2, 2, "Sports day moves to the 21st.");
        waitFor(() -> rows(pending, R.id.listView).get(3).equals("Sports day moves to the 21st."));
        assertEquals(List.of("Parent-teacher meeting", "Can we have a printed copy?", "Sports day moves to the 21st.",
                "Sports day moves to the 21st."), rows(pending, R.id.listView));

        shadowOf(channels).clickMenuItem(R.id.action_approve);
        ChannelApprovalRejectActivity approved = next(channels, ChannelApprovalRejectActivity.class);
        // The item approved above appears in the approved list.
        waitFor(() -> rows(approved, R.id.listView).contains("Field trip consent form attached."));
        shadowOf(channels).clickMenuItem(R.id.action_reject);
        ChannelApprovalRejectActivity rejected = next(channels, ChannelApprovalRejectActivity.class);
        waitFor(() -> !rows(rejected, R.id.listView).isEmpty());
        // Rejected rows show the message, a newline and the reason; the second entry was already
        // rejected in the stub's starting data.
        assertEquals(List.of("Homework for week 12\nPlease use the meeting form.", "Bake sale next week.\nThe date is not confirmed."),
                rows(rejected, R.id.listView));
    }

    @Test
    public void aRefusedApprovalShowsTheAppsMessageAndKeepsTheItem() throws Exception {
        ChannelListActivity channels = openChannels("teacher1", "Teach@123");
        ChannelApprovalPendingActivity pending = openPending(channels);
        // The next stub request fails with a 409 status and a server message.
        SchoolApiServer.failNext(409, "{\"message\":\"3104 is approved, not pending.\"}");
        act(pending, 2, 0, null);
        String oops = pending.getString(R.string.oops_something_went_wrong_please_try_again_later);
        // The dialog shows the app's own message, not the server's, and the pending list keeps all
        // six rows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && oops.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(6, rows(pending, R.id.listView).size());
    }

    @Test
    public void aGradeChannelShowsItsMessagesRepliesViewersAndNewerOnRefresh() throws Exception {
        ChannelListActivity channels = openChannels("teacher1", "Teach@123");
        // Five channels must be listed before position 2 is tapped.
        waitFor(() -> ((ListView) channels.findViewById(R.id.listChild)).getAdapter().getCount() == 5);
        ((ListView) channels.findViewById(R.id.listChild)).performItemClick(null, 2, 2);   // Grade 4 A
        ChannelActivity channel = next(channels, ChannelActivity.class);
        waitForRows(channel, 1);
        assertEquals(List.of("Science fair projects are due on Friday."), rows(channel, R.id.listView));

        ((ListView) channel.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Tapping the message opens a dialog whose list holds its replies, which load
        // asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().getListView() != null);
        assertEquals("Asha Rao: Kabir's project is on volcanoes.", dialog().getListView().getAdapter().getItem(0).toString());
        // The neutral button leads to the list of the message's viewers.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ChannelMessageViewActivity views = next(channel, ChannelMessageViewActivity.class);
        ListView viewers = views.findViewById(R.id.listView);
        waitFor(() -> viewers.getAdapter() != null);
        assertEquals("Meera Iyer", ((TextView) viewers.getAdapter().getView(0, null, viewers).findViewById(R.id.nameValue)).getText().toString());

        // The grades' sports day broadcast is approved: a refresh brings it to the top of the channel.
        boolean[] done = new boolean[1];
        // Approves broadcast 3201 as the teacher directly through the task, outside any screen;
        // any error or unauthorized reply fails the test.
        TaskExecutor.execute(new WallTask.MessageBroadcastApproveTask(new CustomListener.StringListener() {
            @Override public void onSuccess(String string, long childId) { done[0] = true; }
            @Override public void onError(String reason) { throw new AssertionError(reason); }
            @Override public void onUnauthorized() { throw new AssertionError("unauthorized"); }
        }, 3201, TEACHER));
        waitFor(() -> done[0]);
        // The channel shows the approved broadcast only after a refresh, and it puts the broadcast
        // first.
        shadowOf(channel).clickMenuItem(R.id.action_refresh);
        waitForRows(channel, 2);
        assertEquals(List.of("Sports day is on the 20th.", "Science fair projects are due on Friday."), rows(channel, R.id.listView));

        // All teachers holds more than a page of the wall: dragged to its end, the older page joins below and the list stays.
        ((ListView) channels.findViewById(R.id.listChild)).performItemClick(null, 1, 1);
        ChannelActivity teachers = next(channels, ChannelActivity.class);
        ListView list = teachers.findViewById(R.id.listView);
        waitForRows(teachers, 10);
        List<String> firstPage = rows(teachers, R.id.listView);
        // Selecting the last of the ten loaded rows reaches the list's end, which asks for the
        // older page.
        list.setSelection(9);
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        int shown = list.getFirstVisiblePosition();
        // The ten rows gain four older ones; the first ten stay in place, and the older page
        // starts at index 10.
        waitForRows(teachers, 14);
        assertEquals(firstPage, rows(teachers, R.id.listView).subList(0, 10));
        assertEquals("Duty roster for week 4.", rows(teachers, R.id.listView).get(10));
        waitFor(() -> !list.isLayoutRequested());
        // Once layout settles, the first visible row is the same one shown before loading, so the
        // list does not jump.
        assertEquals(shown, list.getFirstVisiblePosition());
    }

    @Test
    public void theSearchFindsAChannelByPartOfItsNameAndOpensIt() throws Exception {
        ChannelListActivity channels = openChannels("teacher1", "Teach@123");
        waitFor(() -> ((ListView) channels.findViewById(R.id.listChild)).getAdapter().getCount() == 5);
        shadowOf(channels).clickMenuItem(R.id.action_search);
        ChannelUniversalSearch search = next(channels, ChannelUniversalSearch.class);
        ((EditText) search.findViewById(R.id.searchBar)).setText("SCIENCE");
        // Uppercase text still matches, and only one channel name contains it.
        assertEquals(List.of("Grade 4 A science"), rows(search, R.id.listChild));
        ((ListView) search.findViewById(R.id.listChild)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The search passes the chosen channel as JSON in the CHANNEL extra and its academic year
        // as a long extra.
        assertEquals(905L, new Gson().fromJson(intent.getStringExtra("CHANNEL"), Channel.class).getId());
        assertEquals(12L, intent.getLongExtra("academic_year", 0));
    }
}
