/*
 * Drives ObservationTask's header, list, add and edit calls as a teacher through Outcome.run, and
 * reads every result as raw JSON text. The first test adds an entry and edits it with isEntryPut
 * true, then checks that it comes back last in the child's list. It then stores a per-child sync
 * time in the teacher's preferences to show that only later changes are returned. The second test
 * checks that blank, unknown and parent-made entries are refused without changing the list.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.async.Outcome.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.EyfsEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The observation tasks, called as a screen calls them, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class ObservationTaskTest {
    private static final long TEACHER = 1003L;
    private Activity activity;

    @Before
    public void setUp() {
        freshServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Parses the child's observations. If the task failed, value is null and the parse throws, so
     * this helper is used only where the call should succeed.
     */
    private JsonArray observationsOf(long childId) throws Exception {
        Outcome list = new Outcome();
        return new JsonParser().parse((String) run(new ObservationTask.GetAllObservationOfChild(activity, list, childId, TEACHER), list).value).getAsJsonArray();
    }

    /**
     * isEntryPut false creates an entry; true edits the entry whose id is in the payload, as the
     * edit step shows.
     */
    private Outcome save(String payload, boolean isEntryPut, long userId) throws Exception {
        Outcome saved = new Outcome();
        return run(new ObservationTask.AddNewEntry(activity, saved, payload, isEntryPut, userId), saved);
    }

    @Test
    public void addedAndEditedEntriesComeBackInTheChildsList() throws Exception {
        Outcome.signIn(activity, "teacher1", "Teach@123");
        Outcome headers = new Outcome();
        assertEquals(3, new JsonParser().parse((String) run(new ObservationTask.GetAllHeaders(activity, headers, TEACHER), headers).value).getAsJsonArray().size());
        // Shared static state, set before GetAllObservation, whose result of two entries is
        // asserted next.
        AppRennonor.eyfsEntry = new EyfsEntry(2001L);
        Outcome all = new Outcome();
        assertEquals(2, new JsonParser().parse((String) run(new ObservationTask.GetAllObservation(activity, all, TEACHER), all).value).getAsJsonArray().size());

        Outcome added = save("{\"childId\":2001,\"headerId\":1203,\"observation\":\"Helps to tidy up\"}", false, TEACHER);
        // The new entry's id comes from the add response and is reused in the edit payload, so the
        // edit targets the same record.
        long id = new JsonParser().parse((String) added.value).getAsJsonObject().get("id").getAsLong();
        assertTrue(save("{\"id\":" + id + ",\"childId\":2001,\"headerId\":1203,\"observation\":\"Helps to tidy up after lunch\"}", true, TEACHER).ok);

        JsonArray list = observationsOf(2001L);
        // Three entries: the two already there plus the added one. The edit replaced its text
        // rather than adding a fourth entry, and the changed entry is last.
        assertEquals(3, list.size());
        JsonObject edited = list.get(2).getAsJsonObject();
        assertEquals(id, edited.get("id").getAsLong());
        assertEquals("Helps to tidy up after lunch", edited.get("observation").getAsString());

        // With a stored sync time, only what changed after it comes back.
        UserPreferenceManager.Companion.forUser(TEACHER, activity).getUserSharedPreferences().edit()
                .putString("observation_time_newer_than_2001", "2024-03-06T11:30:00.000").apply();
        // The preference key ends in the child id, 2001, so the filter applies to this child's
        // list. Only the entry added and edited in this test is newer than the stored time.
        JsonArray newer = observationsOf(2001L);
        assertEquals(1, newer.size());
        assertEquals(id, newer.get(0).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void refusedEntriesAreErrors() throws Exception {
        Outcome.signIn(activity, "teacher1", "Teach@123");
        // A whitespace-only observation is refused with a null error, that is, through onError()
        // or onUnauthorized().
        Outcome empty = save("{\"childId\":2001,\"headerId\":1203,\"observation\":\" \"}", false, TEACHER);
        assertFalse(empty.ok);
        assertNull(empty.error);
        assertFalse(save("{\"id\":999999,\"observation\":\"Nothing to edit\"}", true, TEACHER).ok);
        // Still two entries, so neither refused save changed the child's list.
        assertEquals(2, observationsOf(2001L).size());

        // Signing in again replaces the stored token, so the following save runs with the parent's
        // credentials.
        Outcome.signIn(activity, "parent1", "Parent@123");
        assertFalse(save("{\"childId\":2001,\"headerId\":1201,\"observation\":\"Parents do not record\"}", false, 1001L).ok);
    }
}
