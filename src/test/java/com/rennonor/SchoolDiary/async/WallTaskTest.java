/*
 * Runs each WallTask AsyncTask against the stub school API on a fresh server, and checks what it
 * hands to a Result listener. Before each group of calls a test signs in with Outcome.signIn and
 * passes the matching user id to the task. run() executes a task and polls until the listener's
 * done flag is set; the test then reads ok, value, error and the cursor ids. The tests cover
 * paging cursors and stored refresh times, approval, rejection, edit and close steps with their
 * role limits, the summary and attachment downloads, and how errors, outages and refused tokens
 * surface. Steps inside one test build on each other, so their order matters.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.WallTask.WallLoadingType;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ChatMessage;
import com.rennonor.SchoolDiary.pojo.Wall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import stubs.schoolapi.SchoolApiServer;

/** The wall, thread, approval, summary and media tasks of WallTask, called as the app calls them, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class WallTaskTest {
    /**
     * User ids paired with the accounts signed in below: PARENT with parent1, ADMIN with admin1,
     * TEACHER with teacher1. A task is given the id of the account currently signed in.
     */
    private static final long PARENT = 1001L, ADMIN = 1002L, TEACHER = 1003L;
    /**
     * Base of the attachment URL built in the media test; FetchAttachment is executed with either
     * a message id or a full URL under this base.
     */
    private static final String WALL = "https://www.diary-backend.example/app/api/";
    /**
     * Expected bytes of a message's image attachment; each successful download is compared with it
     * byte for byte.
     */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4IScHRAwQCgAfJgQRoo8irwAAAABJRU5ErkJggg==");
    /**
     * Rebuilt in setUp for every test and handed to tasks as their context or owning screen.
     */
    private Activity activity;

    /** What a task hands its listener. */
    static class Result implements CustomListener.MyWallListener, CustomListener.MyWallDetailsListener,
            CustomListener.ApprovalListener, CustomListener.RejectListener, CustomListener.NewerThanPendingApprovalListener,
            CustomListener.StringListener, CustomListener.ResponseListener, CustomListener.GetRecordedVWeetListener {
        /**
         * Volatile so the waitFor poll sees a write made from the callback's thread. It is written
         * last, so ok, value and error are already set when it turns true.
         */
        volatile boolean done;
        /**
         * Stays false on every error path. error then tells a reported message (non-null) from a
         * silent failure (null, from onError() or onUnauthorized()).
         */
        boolean ok;
        Object value;
        String error;
        /**
         * Set only by the wall-list callback; both stay 0 for every other task.
         */
        long olderThanId, newerThanId;

        private void success(Object value) {
            this.ok = true;
            this.value = value;
            done = true;
        }

        /**
         * Keeps the page cursors so a test can pass newerThanId or olderThanId back as the next
         * request's lastId.
         */
        @Override public void onSuccess(ArrayList<Wall> walls, long olderThanId, long newerThanId) {
            this.olderThanId = olderThanId;
            this.newerThanId = newerThanId;
            success(walls);
        }
        @Override public void onSuccess(ChatMessage chatMessage) { success(chatMessage); }
        @Override public void onSuccess(String string) { success(string); }
        /**
         * The child id and user id passed to these two callbacks are dropped; the tests only check
         * the payload.
         */
        @Override public void onSuccess(String string, long childId) { success(string); }
        @Override public void onSuccess(byte[] b, long forUserId) { success(b); }
        @Override public void onError(String reason) { error = reason; done = true; }
        @Override public void onError(String reason, long childId) { onError(reason); }
        /**
         * Both the bare error callback and the unauthorized callback record a null reason. A
         * refused token is therefore confirmed through the stored unauthorized flag, not through
         * error.
         */
        @Override public void onError() { onError(null); }
        @Override public void onUnauthorized() { onError(null); }
    }

    @Before
    public void setUp() {
        freshServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Needed for the generic varargs parameter. The params array is only handed on to execute.
     */
    @SafeVarargs
    private static <P> Result run(AsyncTask<P, Void, ?> task, Result result, P... params) throws Exception {
        task.execute(params);
        waitFor(() -> result.done);
        return result;
    }

    /**
     * The page size is fixed at 10, and lastId goes in as the execute parameter acting as the
     * cursor. A FIRST_TIME load passes 0.
     */
    private Result wall(WallLoadingType type, long lastId, long user) throws Exception {
        Result r = new Result();
        return run(new WallTask.MyWallTask(activity, r, false, type, 10, user), r, lastId);
    }

    /**
     * Replies under one channel message, always loaded as PARENT, using the same cursor scheme as
     * wall().
     */
    private Result replies(WallLoadingType type, long lastId, long channelMessageId) throws Exception {
        Result r = new Result();
        return run(new WallTask.MyWallRepliesTask(new WeakReference<>(activity), r, false, type, 10, PARENT, channelMessageId), r, lastId);
    }

    /**
     * Only valid after a successful wall or replies load; after an error value is null.
     */
    private static int size(Result r) {
        return ((List<?>) r.value).size();
    }

    /**
     * Parses value as a JSON array string and collects each element's "id" in the order the server
     * sent them.
     */
    private static List<Long> ids(Result r) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse((String) r.value).getAsJsonArray()) ids.add(e.getAsJsonObject().get("id").getAsLong());
        return ids;
    }

    private Result approved(long newerThan) throws Exception {
        Result r = new Result();
        return run(new WallTask.MessageApproveListNewerThanTask(new WeakReference<>(activity), r, newerThan, ADMIN), r);
    }

    private Result rejected(long newerThan) throws Exception {
        Result r = new Result();
        return run(new WallTask.MessageRejectedListNewerThanTask(new WeakReference<>(activity), r, activity, newerThan, ADMIN), r);
    }

    /**
     * The dialog flag is passed through unchanged; both false and true are exercised below.
     */
    private Result pending(long newerThan, boolean dialog, long user) throws Exception {
        Result r = new Result();
        return run(new WallTask.NewerThanPendingApprovalTask(r, activity, newerThan, dialog, user), r);
    }

    /**
     * idOrUrl is an Object so one helper can execute FetchAttachment with a Long message id or a
     * URL string.
     */
    private Result media(Object idOrUrl, long user, Context context) throws Exception {
        Result r = new Result();
        return run(new WallTask.FetchAttachment(new WeakReference<>(context), r, user), r, idOrUrl);
    }

    @Test
    public void wallPagesRepliesAndThreadsFollowTheCursorsAndTheStoredTimes() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Result first = wall(WallLoadingType.FIRST_TIME, 0, PARENT);
        // The first page holds 3 messages. olderThanId is 0 and newerThanId is 3103, the id the
        // next two loads use as their cursor.
        assertEquals(3, size(first));
        assertEquals(0, first.olderThanId);
        assertEquals(3103, first.newerThanId);
        assertNotNull(UserPreferenceManager.Companion.forUser(PARENT).getNewerThanDateTime());

        // Older than 3103 returns 2 messages. Its newerThanId of 3102 shows the cursor is taken
        // from the page actually returned.
        Result older = wall(WallLoadingType.OLDER_THAN, 3103, PARENT);
        assertEquals(2, size(older));
        assertEquals(3102, older.newerThanId);
        // Read here so the next step can prove an empty NEWER_THAN load leaves it untouched.
        String stored = UserPreferenceManager.Companion.forUser(PARENT).getNewerThanDateTime();
        // Nothing changed since the stored time: an empty page, the stored time stays.
        Result unchanged = wall(WallLoadingType.NEWER_THAN, 3103, PARENT);
        assertTrue(unchanged.ok);
        assertEquals(0, size(unchanged));
        assertEquals(stored, UserPreferenceManager.Companion.forUser(PARENT).getNewerThanDateTime());

        // Replies to message 3102: one reply (3105). The reply refresh time is stored per parent
        // message, so it exists for 3102 but not for 3103.
        Result reply = replies(WallLoadingType.FIRST_TIME, 0, 3102);
        assertEquals(1, size(reply));
        assertEquals(3105, reply.newerThanId);
        assertNotNull(UserPreferenceManager.Companion.forUser(PARENT).getRepliesNewerThanDateTime(3102));
        assertNull(UserPreferenceManager.Companion.forUser(PARENT).getRepliesNewerThanDateTime(3103));

        Result thread = new Result();
        // Thread 501 belongs to this parent and loads. Thread 511 fails with ok false and a null
        // error, the silent error path.
        assertNotNull(run(new WallTask.WallResponseTask(activity, thread, PARENT, 501), thread).value);
        Result othersThread = new Result();
        run(new WallTask.WallResponseTask(activity, othersThread, PARENT, 511), othersThread);
        assertFalse(othersThread.ok);
        assertNull(othersThread.error);

        // An admin approves the consent form (grade 3 B) and the pending reply: both show in the parent's next refresh.
        Outcome.signIn(activity, "admin1", "Admin@123");
        Result approve = new Result();
        assertTrue(run(new WallTask.MessageApproveTask(approve, 3104, ADMIN), approve).ok);
        Result approveReply = new Result();
        assertTrue(run(new WallTask.MessageApproveTask(approveReply, 3106, ADMIN), approveReply).ok);
        // The parent signs in again before refreshing, so the NEWER_THAN load from 3103 now
        // returns just 3104. The reply refresh from cursor 3105 now reaches 3106.
        Outcome.signIn(activity, "parent1", "Parent@123");
        Result newer = wall(WallLoadingType.NEWER_THAN, 3103, PARENT);
        assertEquals(1, size(newer));
        assertEquals(3104, newer.newerThanId);
        assertEquals(3106, replies(WallLoadingType.NEWER_THAN, 3105, 3102).newerThanId);
    }

    @Test
    public void approvalsRejectionsEditsAndClosingShowInTheNextLists() throws Exception {
        Outcome.signIn(activity, "admin1", "Admin@123");
        // On a fresh server the admin's pending list holds threads 502 and 522 and messages 3104,
        // 3106, 3107 and 3108, in that order.
        assertEquals(Arrays.asList(502L, 522L, 3104L, 3106L, 3107L, 3108L), ids(pending(0, false, ADMIN)));

        Result thread = new Result();
        assertTrue(run(new WallTask.ThreadApprovalTask(thread, activity, 502, ADMIN), thread).ok);
        Result threadRejected = new Result();
        assertTrue(run(new WallTask.ThreadRejectTask(threadRejected, activity, 522, "Please use the meeting form.", ADMIN), threadRejected).ok);
        Result closed = new Result();
        assertTrue(run(new WallTask.CloseThreadTask(closed, 501, ADMIN), closed).ok);
        // Closing thread 501 a second time is refused.
        Result closedAgain = new Result();
        assertFalse(run(new WallTask.CloseThreadTask(closedAgain, 501, ADMIN), closedAgain).ok);

        Result message = new Result();
        assertTrue(run(new WallTask.MessageApproveTask(message, 3104, ADMIN), message).ok);
        Result edit = new Result();
        // value is the edited message as JSON, so the new text is read back from its "text" field.
        run(new WallTask.MessageEditTask(edit, 3106, "Could we have a printed copy, please?", ADMIN), edit);
        assertEquals("Could we have a printed copy, please?", new JsonParser().parse((String) edit.value).getAsJsonObject().get("text").getAsString());
        Result reject = new Result();
        assertTrue(run(new WallTask.MessageRejectTask(reject, 3106, "Asked in the thread.", ADMIN), reject).ok);

        Result broadcastEdit = new Result();
        // The broadcast is edited and then approved. A rejection after approval is refused.
        assertTrue(run(new WallTask.MessageBroadcastEditTask(broadcastEdit, 3201, "Sports day moves to the 21st.", ADMIN), broadcastEdit).ok);
        Result broadcast = new Result();
        assertTrue(run(new WallTask.MessageBroadcastApproveTask(broadcast, 3201, ADMIN), broadcast).ok);
        Result broadcastReject = new Result();
        assertFalse(run(new WallTask.MessageBroadcastRejectTask(broadcastReject, 3201, "Too late.", ADMIN), broadcastReject).ok);

        // The pending list ends empty, so approving broadcast 3201 also cleared messages 3107 and
        // 3108. The approved list shows 3107 carrying the broadcast's edited text at index 2.
        assertEquals(List.of(), ids(pending(0, false, ADMIN)));
        Result approvedList = approved(3103);
        // 3106 is missing from the approved list because it was rejected after its edit.
        assertEquals(Arrays.asList(3104L, 3105L, 3107L, 3108L, 3110L), ids(approvedList).subList(0, 5));   // then the duty rosters
        JsonObject sportsDay = new JsonParser().parse((String) approvedList.value).getAsJsonArray().get(2).getAsJsonObject();
        assertEquals("Sports day moves to the 21st.", sportsDay.get("text").getAsString());
        Result rejectedList = rejected(0);
        // Thread 522 and message 3106 were rejected in this test; 3109 is already rejected on a
        // fresh server. Index 1 is 3106, which carries the reason given above.
        assertEquals(Arrays.asList(522L, 3106L, 3109L), ids(rejectedList));
        assertEquals("Asked in the thread.", new JsonParser().parse((String) rejectedList.value).getAsJsonArray().get(1).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void rolesAndStatesLimitWhoMayApproveRejectAndEdit() throws Exception {
        Outcome.signIn(activity, "teacher1", "Teach@123");
        Result noReason = new Result();
        // A teacher's rejection needs a reason. Once rejected, the message can no longer be
        // edited. The teacher may still approve thread 502.
        assertFalse(run(new WallTask.MessageRejectTask(noReason, 3104, null, TEACHER), noReason).ok);
        Result reject = new Result();
        assertTrue(run(new WallTask.MessageRejectTask(reject, 3104, "Wrong form.", TEACHER), reject).ok);
        Result editRejected = new Result();
        assertFalse(run(new WallTask.MessageEditTask(editRejected, 3104, "New form.", TEACHER), editRejected).ok);
        Result threadApprove = new Result();
        assertTrue(run(new WallTask.ThreadApprovalTask(threadApprove, activity, 502, TEACHER), threadApprove).ok);

        Outcome.signIn(activity, "parent1", "Parent@123");
        // A parent may not list pending approvals, approve its own thread 501 or edit a broadcast.
        assertFalse(pending(0, false, PARENT).ok);
        Result approveOwn = new Result();
        assertFalse(run(new WallTask.ThreadApprovalTask(approveOwn, activity, 501, PARENT), approveOwn).ok);
        Result broadcastEdit = new Result();
        assertFalse(run(new WallTask.MessageBroadcastEditTask(broadcastEdit, 3201, "Cancelled.", PARENT), broadcastEdit).ok);
        Result closeOwn = new Result();
        // Thread 502, approved just above, can be closed by its parent. Thread 521 cannot.
        assertTrue(run(new WallTask.CloseThreadTask(closeOwn, 502, PARENT), closeOwn).ok);
        Result closeOthers = new Result();
        assertFalse(run(new WallTask.CloseThreadTask(closeOthers, 521, PARENT), closeOthers).ok);
    }

    @Test
    public void summaryAndAttachmentsComeFromTheServer() throws Exception {
        Outcome.signIn(activity, "admin1", "Admin@123");
        Result summary = new Result();
        JsonObject day = new JsonParser().parse((String) run(new WallTask.GetSummary(summary, ADMIN), summary).value).getAsJsonObject();
        // The date is compared with LocalDate.now(), so the test relies on the stub server and the
        // test using the same clock and day.
        assertEquals(LocalDate.now().toString(), day.get("date").getAsString());
        // Counts on a fresh server: 4 pending approvals and 1 open thread.
        assertEquals(4, day.get("pendingApprovals").getAsInt());
        assertEquals(1, day.get("openThreads").getAsInt());

        Outcome.signIn(activity, "parent1", "Parent@123");
        Result recorded = new Result();
        // The recorded-media task gets message 3102 as its execute parameter and the "image" type.
        // It returns the same bytes as a fetch by full URL.
        assertArrayEquals(PHOTO, (byte[]) run(new WallTask.VWeetGetRecorded(new WeakReference<>(activity), recorded, "image", PARENT), recorded, 3102L).value);
        assertArrayEquals(PHOTO, (byte[]) media(WALL + "media/message/3102", PARENT, activity).value);
        // The consent form waits for approval: the parent may not have it yet; a message without an attachment has none.
        assertFalse(media(3104L, PARENT, activity).ok);
        assertFalse(media(3101L, PARENT, activity).ok);

        Outcome.signIn(activity, "teacher1", "Teach@123");
        // The teacher may fetch the pending consent form. Its first four bytes read "%PDF", the
        // PDF file header.
        byte[] form = (byte[]) media(3104L, TEACHER, activity).value;
        assertEquals("%PDF", new String(form, 0, 4, "US-ASCII"));
    }

    @Test
    public void serverErrorsEmptyPagesOutagesAndRefusedTokensReachTheListeners() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        // An unparseable stored time makes the NEWER_THAN load end with the server-error string
        // rather than a page.
        UserPreferenceManager.Companion.forUser(PARENT).setNewerThanDateTime("yesterday");
        assertEquals(activity.getString(R.string.error_occured_At_server_please_try_again), wall(WallLoadingType.NEWER_THAN, 3103, PARENT).error);
        // Older than 3101 gives an empty page with newerThanId 0.
        Result oldest = wall(WallLoadingType.OLDER_THAN, 3101, PARENT);
        assertEquals(0, size(oldest));
        assertEquals(0, oldest.newerThanId);
        // A download whose screen is gone still hands over the bytes.
        Result noScreen = new Result();
        assertArrayEquals(PHOTO, (byte[]) run(new WallTask.VWeetGetRecorded(new WeakReference<>(null), noScreen, "image", PARENT), noScreen, 3102L).value);

        Outcome.signIn(activity, "admin1", "Admin@123");
        // A pending load newer than 3104 with the dialog flag set still succeeds.
        assertTrue(pending(3104, true, ADMIN).ok);

        String network = activity.getString(R.string.please_check_network_connection);
        // The finally block restarts the server so the refused-token steps and later tests have it
        // again.
        SchoolApiServer.stop();
        try {
            assertEquals(network, wall(WallLoadingType.FIRST_TIME, 0, ADMIN).error);
            // The thread task gives the network message only for host-lookup and time-out failures.
            Result thread = new Result();
            // Host-lookup and time-out failures are the only ones mapped to the network message,
            // so this refused connection reaches the listener with a null error.
            assertFalse(run(new WallTask.WallResponseTask(activity, thread, ADMIN, 501), thread).ok);
            assertNull(thread.error);
            Result approve = new Result();
            assertEquals(network, run(new WallTask.MessageApproveTask(approve, 3104, ADMIN), approve).error);
            assertEquals(network, pending(0, false, ADMIN).error);
            // The download fails with the server down.
            assertFalse(media(3102L, ADMIN, activity).ok);
        } finally {
            SchoolApiServer.start();
        }

        // A stored token the server rejects: the wall load fails silently and sets the parent's
        // unauthorized flag. The summary call then fails too.
        PreferenceManagerKt.INSTANCE.setAuthorization("stale-token", PARENT, activity);
        Result refused = wall(WallLoadingType.FIRST_TIME, 0, PARENT);
        assertFalse(refused.ok);
        assertNull(refused.error);
        assertTrue(UserPreferenceManager.Companion.forUser(PARENT).getUnAuthorized());
        Result summary = new Result();
        assertFalse(run(new WallTask.GetSummary(summary, PARENT), summary).ok);
    }
}
