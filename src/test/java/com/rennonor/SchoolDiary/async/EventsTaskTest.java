/*
 * Exercises EventsTask's PendingApprovalTask and DeleteEvent through Outcome.run, which executes a
 * task and blocks until its listener has been told. Each test calls freshServer, builds a
 * Robolectric activity and signs in so a token is stored. The tests then check either the listed
 * pending events or how a refusal, a stopped server and a cancellation reach the listener.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static com.rennonor.SchoolDiary.async.Outcome.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.schoolapi.SchoolApiServer;

/** EventsTask's delete and pending-approval calls against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class EventsTaskTest {
    private static final long BRANCH_ADMIN = 1006L;
    private Activity activity;

    @Before
    public void setUp() {
        freshServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lists pending events for today's date, formatted yyyy-MM-dd from the device clock, and
     * returns them as a JSON array. It returns null when the listener got an error instead of a
     * result, which is what the refusal test asserts.
     */
    private JsonArray pendingToday(long userId) throws Exception {
        Outcome pending = new Outcome();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        run(new EventsTask.PendingApprovalTask(activity, pending, false, null, false, today, userId), pending);
        return pending.ok ? new JsonParser().parse((String) pending.value).getAsJsonArray() : null;
    }

    @Test
    public void pendingEventsAreListedAndADeletedOneIsGone() throws Exception {
        Outcome.signIn(activity, "branchadmin1", "Branch@123");
        // Works only after signIn, since the list call uses the stored token. The assertions
        // expect exactly one pending event today, with id 902.
        JsonArray pending = pendingToday(BRANCH_ADMIN);
        assertEquals(1, pending.size());
        assertEquals(902L, pending.get(0).getAsJsonObject().get("id").getAsLong());

        Outcome deleted = new Outcome();
        // Listing again afterwards shows that the deletion took effect on the server, not only
        // that the call reported success.
        assertTrue(run(new EventsTask.DeleteEvent(deleted, 902L, BRANCH_ADMIN), deleted).ok);
        assertEquals(0, pendingToday(BRANCH_ADMIN).size());
    }

    @Test
    public void refusedAndFailedCallsReachTheListenerAsErrors() throws Exception {
        Outcome.signIn(activity, "teacher1", "Teach@123");
        assertNull(pendingToday(1003L));                                   // 403: only approvers list them
        Outcome notMine = new Outcome();
        run(new EventsTask.DeleteEvent(notMine, 901L, 1003L), notMine);    // the admin's event
        assertFalse(notMine.ok);
        // ok false with a null error means the task called onError() or onUnauthorized(), not an
        // error with text.
        assertNull(notMine.error);

        // Stopping the stub makes the connection fail, which DeleteEvent reports as the network
        // message. start runs in finally, so the cancellation step below still has a server even
        // if the assertion throws.
        SchoolApiServer.stop();
        try {
            Outcome down = new Outcome();
            run(new EventsTask.DeleteEvent(down, 902L, 1003L), down);
            assertEquals(activity.getString(R.string.please_check_network_connection), down.error);
        } finally {
            SchoolApiServer.start();
        }

        Outcome cancelled = new Outcome();   // a cancelled list also takes its loading dialog down
        // Built with true where pendingToday passes false. execute followed by cancel(true) must
        // still end in a listener call, because the check below waits on done.
        EventsTask.PendingApprovalTask task = new EventsTask.PendingApprovalTask(activity, cancelled, false, null, true, "2024-01-01", 1003L);
        task.execute();
        task.cancel(true);
        waitFor(() -> cancelled.done);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
