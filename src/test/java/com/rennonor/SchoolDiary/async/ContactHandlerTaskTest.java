/*
 * Runs the contact sync tasks of ContactHandlerTask with AsyncTask.execute and records in a Heard
 * whatever each task hands its listener, waiting on its done flag. The first test follows one
 * parent's sync. A full fetch stores a newerThan time, and a reply that fails to parse leaves that
 * time unchanged. A contact added by an admin is then the only one the parent's update fetch
 * returns, and the parent may update only their own contact. The second test checks that a server
 * error, a timeout and a stopped server reach onError as the app's strings, while an empty reply
 * or a missing stored time ends with neither data nor error. Outcome.signIn switches the acting
 * user between steps.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.schoolapi.SchoolApiServer;

/** The contact sync tasks, called as the app calls them, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class ContactHandlerTaskTest {
    private static final long PARENT = 1001L;
    private static final long ADMIN = 1002L;
    private Activity activity;

    /** What a contact task handed its listener. */
    static class Heard implements CustomListener.ContactFetchListener, CustomListener.ResponseListener {
        /**
         * Volatile, so a write from whichever thread calls the listener is seen by the polling
         * waitFor.
         */
        volatile boolean done;
        List<String> contacts;
        List<String> tags;
        String body;
        String error;

        @Override
        public void onSuccess(ArrayList<MyContact> contacts, ArrayList<Tag> tags, long childId) {
            this.contacts = new ArrayList<>();
            for (MyContact c : contacts) this.contacts.add(c.getFirstName() + " " + c.getLastName());
            this.tags = new ArrayList<>();
            for (Tag t : tags) this.tags.add(t.getName());
            done = true;
        }

        @Override
        public void onSuccess(String body, long childId) {
            this.body = body;
            done = true;
        }

        @Override
        public void onError(String errorReason, long childId) {
            error = errorReason;
            done = true;
        }
    }

    @Before
    public void setUp() {
        freshServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the task and blocks until a listener callback has set done.
     */
    private Heard run(AsyncTask<Void, Void, Object> task, Heard heard) throws Exception {
        task.execute();
        waitFor(() -> heard.done);
        return heard;
    }

    @Test
    public void fullFetchKeepsTheTimeAndTheNextFetchGivesOnlyWhatChangedSince() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Heard all = new Heard();
        run(new ContactHandlerTask.ContactFetch(all, PARENT), all);
        // A parent gets the staff, not the other parents, and no broadcast lists.
        assertEquals(Arrays.asList("Vikram Mehta", "Meera Iyer", "Lata Desai", "Ramesh Kumar", "Leela Nair"), all.contacts);
        assertEquals(Arrays.asList(), all.tags);
        // The full fetch must store a non-empty time; the next update fetch asks for changes since
        // that time.
        String since = UserPreferenceManager.Companion.forUser(PARENT).getContactTimeNewerThan();
        assertFalse(since.isEmpty());
        // A reply whose contact entry does not parse is an error and keeps the time.
        SchoolApiServer.failNext(200, "{\"requestDateTime\":\"2099-01-01T00:00:00\",\"contacts\":[7],\"tags\":[]}");
        Heard broken = new Heard();
        assertNull(run(new ContactHandlerTask.ContactFetch(broken, PARENT), broken).contacts);
        // The stored time is unchanged, so the next update fetch still asks from the last good
        // sync.
        assertEquals(since, UserPreferenceManager.Companion.forUser(PARENT).getContactTimeNewerThan());

        Outcome.signIn(activity, "admin1", "Admin@123");
        Heard added = new Heard();
        run(new ContactHandlerTask.ContactUpdate(added, "{\"firstName\":\"Tara\",\"lastName\":\"Das\",\"role\":\"teacher\"}", ADMIN), added);
        // The admin's add returns the new contact with its server id, which the parent tries to
        // edit further down.
        long taraId = new JsonParser().parse(added.body).getAsJsonObject().get("serverUserId").getAsLong();

        Outcome.signIn(activity, "parent1", "Parent@123");
        Heard changed = new Heard();
        run(new ContactHandlerTask.ContactUpdateFetch(changed, PARENT), changed);
        assertEquals(Arrays.asList("Tara Das"), changed.contacts);
        // The update fetch leaves the stored time as the full fetch set it.
        assertEquals(since, UserPreferenceManager.Companion.forUser(PARENT).getContactTimeNewerThan());
        // A reply without a tags array gives the listener no contacts.
        SchoolApiServer.failNext(200, "{\"contacts\":[]}");
        Heard noTags = new Heard();
        assertNull(run(new ContactHandlerTask.ContactUpdateFetch(noTags, PARENT), noTags).contacts);

        // A parent may change their own contact, not someone else's.
        Heard own = new Heard();
        run(new ContactHandlerTask.ContactUpdate(own, "{\"serverUserId\":1001,\"phoneNumber\":\"9000000001\"}", PARENT), own);
        assertTrue(own.body.contains("9000000001"));
        Heard other = new Heard();
        // Editing another user's contact ends with neither a body nor an error, so the listener
        // gets no message for the refusal.
        run(new ContactHandlerTask.ContactUpdate(other, "{\"serverUserId\":" + taraId + ",\"lastName\":\"X\"}", PARENT), other);
        assertNull(other.body);
        assertNull(other.error);
    }

    @Test
    public void serverFaultsTimeoutsEmptyRepliesAndOutagesReachTheListenerAsErrors() throws Exception {
        Outcome.signIn(activity, "admin1", "Admin@123");
        String network = activity.getString(R.string.please_check_network_connection);
        String server = activity.getString(R.string.error_occured_At_server_please_try_again);

        // A 500 reply becomes the server string, while the 408 below becomes the network string,
        // as a stopped server does.
        SchoolApiServer.failNext(500, "{\"message\":\"An error has occurred.\"}");
        Heard fault = new Heard();
        assertEquals(server, run(new ContactHandlerTask.ContactFetch(fault, ADMIN), fault).error);
        Heard timeout = new Heard();
        SchoolApiServer.failNext(408, "");
        assertEquals(network, run(new ContactHandlerTask.ContactUpdateFetch(timeout, ADMIN), timeout).error);
        Heard empty = new Heard();
        // A 204 reply with no body ends with no contacts and no error.
        SchoolApiServer.failNext(204, "");
        run(new ContactHandlerTask.ContactFetch(empty, ADMIN), empty);
        assertNull(empty.error);
        assertNull(empty.contacts);
        // No time stored yet: the server refuses an empty newerThan.
        Heard noTime = new Heard();
        run(new ContactHandlerTask.ContactUpdateFetch(noTime, ADMIN), noTime);
        assertNull(noTime.contacts);
        assertNull(noTime.error);

        // finally starts the server again even if the assertion fails.
        SchoolApiServer.stop();
        try {
            Heard down = new Heard();
            assertEquals(network, run(new ContactHandlerTask.ContactUpdate(down, "{}", ADMIN), down).error);
        } finally {
            SchoolApiServer.start();
        }
    }
}
