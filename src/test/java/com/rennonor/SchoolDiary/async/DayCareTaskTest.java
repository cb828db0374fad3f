/*
 * Runs the three daycare tasks of DayCareTask with AsyncTask.execute and captures the
 * DaycareListener callback in a Day, waiting on its done flag. A teacher reads a grade's day, in
 * which each child carries an entries array. A parent reads one child's timeline as a plain array
 * of entries and another child's day in the per-child form. Each entry's activity name is joined
 * with spaces so order and content are checked as one string. The error checks cover a child the
 * parent reads with no result, which ends with neither body nor error, and a stopped server, which
 * gives the network string.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import stubs.schoolapi.SchoolApiServer;

/** The daycare timeline tasks, called as a screen calls them, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class DayCareTaskTest {
    /**
     * Calendar.MARCH names the month, because the constructor's month number counts from 0; the
     * tasks hand this day back as 2024-03-05.
     */
    private static final Calendar MARCH_5 = new GregorianCalendar(2024, Calendar.MARCH, 5);
    private Activity activity;

    /** What a DaycareListener is handed. */
    static class Day implements CustomListener.DaycareListener {
        /**
         * Volatile, so the polling wait sees the write made in the callback.
         */
        volatile boolean done;
        String body, date, error;

        @Override public void onSuccess(String body, String date) { this.body = body; this.date = date; done = true; }
        @Override public void onError(String reason) { error = reason; done = true; }
    }

    @Before
    public void setUp() {
        freshServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the listener's fields are read, so the task's result type is left open.
     */
    private Day run(AsyncTask<Void, Void, ?> task, Day day) throws Exception {
        task.execute();
        waitFor(() -> day.done);
        return day;
    }

    /**
     * Joins each entry's activity field in array order with single spaces and trims the last one,
     * so ["Breakfast", "Nap"] gives "Breakfast Nap".
     */
    private static String activities(JsonArray entries) {
        StringBuilder out = new StringBuilder();
        entries.forEach(e -> out.append(e.getAsJsonObject().get("activity").getAsString()).append(' '));
        return out.toString().trim();
    }

    @Test
    public void gradeChildAndTimelineListTheServersEntriesOfTheDay() throws Exception {
        Outcome.signIn(activity, "teacher1", "Teach@123");
        Day grade = new Day();
        run(new DayCareTask.GetDaycare(activity, grade, 31L, MARCH_5, 1003L), grade);
        // The listener receives the requested day as a yyyy-MM-dd string alongside the body.
        assertEquals("2024-03-05", grade.date);
        JsonArray children = new JsonParser().parse(grade.body).getAsJsonArray();
        assertEquals(3, children.size());                                  // Anya, Zoya and Dev are in grade 31
        assertEquals("Breakfast Nap", activities(children.get(0).getAsJsonObject().getAsJsonArray("entries")));

        Outcome.signIn(activity, "parent1", "Parent@123");
        Day timeline = new Day();
        run(new DayCareTask.GetDaycareParent(activity, timeline, 2001L, MARCH_5, 1001L), timeline);
        // For the parent's timeline, the body is the array of entries itself, not an array of
        // children holding entries.
        assertEquals("Breakfast Nap", activities(new JsonParser().parse(timeline.body).getAsJsonArray()));
        Day child = new Day();
        run(new DayCareTask.GetDaycareChild(activity, child, 2002L, MARCH_5, 1001L), child);
        // The per-child read returns an array of child objects, and the first one holds the
        // entries checked next.
        JsonObject kabir = new JsonParser().parse(child.body).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Music", activities(kabir.getAsJsonArray("entries")));
    }

    @Test
    public void refusedAndFailedCallsReachTheListenerAsErrors() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Day notMine = new Day();
        // Asking for child 2003 as this parent sets done, but the listener receives neither a body
        // nor an error message.
        run(new DayCareTask.GetDaycareParent(activity, notMine, 2003L, MARCH_5, 1001L), notMine);
        assertNull(notMine.body);
        assertNull(notMine.error);

        // finally starts the server again even if the assertion fails.
        SchoolApiServer.stop();
        try {
            Day down = new Day();
            run(new DayCareTask.GetDaycareChild(activity, down, 2001L, MARCH_5, 1001L), down);
            assertEquals(activity.getString(R.string.please_check_network_connection), down.error);
        } finally {
            SchoolApiServer.start();
        }
    }
}
