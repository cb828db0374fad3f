/*
 * Checks the screen that lists who read a channel message, against the stub school API. Reads are
 * recorded by running the app's SendViewMessageList task directly while each parent is signed in.
 * After that, teacher1 signs in and ChannelMessageViewActivity is built with a MESSAGEID extra.
 * The helpers wait on the async task and build the screen. The tests cover reader order and the
 * read-time format, the toast shown for a message with no readers, and replies that are empty, the
 * literal null or not JSON.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.SignIn.signIn;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static com.rennonor.SchoolDiary.activity.v2.ChannelListActivityTest.openChannels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.schoolapi.SchoolApiServer;

/** Who read a channel message, as the message's views screen lists it from the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class ChannelMessageViewActivityTest {
    /**
     * Message id used in every test, both to record reads and to open the views screen.
     */
    private static final long MESSAGE = 3001L;

    @Before
    public void setUp() {
        freshServer();
    }

    /** The signed-in user opens the channel message, which marks it read on the server. */
    private static void read(ChannelListActivity screen, long userId) throws Exception {
        // A one-element array lets the anonymous listener set a flag that the lambda given to
        // waitFor can read, which a plain local boolean could not do.
        boolean[] done = new boolean[1];
        // The task takes the screen as its context and a mutable ArrayList holding just MESSAGE;
        // error and unauthorized replies throw AssertionError instead of setting done.
        TaskExecutor.execute(new UserTask.SendViewMessageList(screen, new ArrayList<>(List.of(MESSAGE)), new CustomListener.SendViewMessageListener() {
            @Override public void onSuccess(String status) { done[0] = true; }
            @Override public void onError(String reason) { throw new AssertionError(reason); }
            @Override public void onUnauthorized() { throw new AssertionError("unauthorized"); }
        }, userId));
        waitFor(() -> done[0]);
    }

    private static ChannelMessageViewActivity views(long messageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelMessageViewActivity.class).putExtra("MESSAGEID", messageId);
        return Robolectric.buildActivity(ChannelMessageViewActivity.class, intent).setup().get();
    }

    @Test
    public void readersAreListedNewestFirstWithTheirReadTime() throws Exception {
        // openChannels signs the parent in first, so the read goes through that session; 1001 is
        // passed as that parent's user id.
        read(openChannels("parent1", "Parent@123"), 1001L);
        // The sleep puts the two reads in different seconds, so newest-first order depends on the
        // read time and not on a tie.
        Thread.sleep(1100);   // read times are kept to the second
        read(openChannels("parent2", "Parent@234"), 1004L);
        // Signing in as teacher1 last makes the views screen load as that user.
        openChannels("teacher1", "Teach@123");

        ChannelMessageViewActivity activity = views(MESSAGE);
        ListView listView = activity.findViewById(R.id.listView);
        // The adapter is only set once the reply is in, so a null adapter means the screen is
        // still loading.
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(2, listView.getAdapter().getCount());
        View first = listView.getAdapter().getView(0, null, listView);
        // The second reader, the one who read later, is listed first.
        assertEquals("Sara Khan", ((TextView) first.findViewById(R.id.nameValue)).getText().toString());
        assertEquals("Asha Rao", ((TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.nameValue)).getText().toString());
        String seenOn = ((TextView) first.findViewById(R.id.seenOnValue)).getText().toString();
        // The read time must be a two-digit day, a three-letter month, a four-digit year, a comma,
        // then a two-digit 12-hour time with AM or PM.
        assertTrue(seenOn, seenOn.matches("\\d\\d [A-Z][a-z]{2} \\d{4}, \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void aMessageNobodyReadShowsNoDataInsteadOfAList() throws Exception {
        openChannels("teacher1", "Teach@123");
        ChannelMessageViewActivity activity = views(MESSAGE);
        // With no reads, the screen shows msg_no_data_found as a toast and never sets an adapter.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_no_data_found), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ListView) activity.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void anEmptyNullOrUnreadableListEndsTheWaitWithNoData() throws Exception {
        signIn("teacher1", "Teach@123");
        // Each body is served with status 200, so the no-data path must come from parsing alone:
        // an empty body, the JSON literal null, and plain text that is not JSON.
        for (String body : new String[]{"", "null", "Service unavailable"}) {
            // The toast count taken before each round tells this round's toast apart from an
            // earlier one.
            int toasts = ShadowToast.shownToastCount();
            SchoolApiServer.failNext(200, body);
            ChannelMessageViewActivity activity = views(MESSAGE);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(activity.getString(R.string.msg_no_data_found), ShadowToast.getTextOfLatestToast());
            // No dialog may be left showing once the toast appears; the body is the assertion
            // message, so a failure names its case.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(body, dialog.isShowing());
        }
    }
}
