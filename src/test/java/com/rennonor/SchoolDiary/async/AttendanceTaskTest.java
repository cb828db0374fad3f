/*
 * Calls the tasks of AttendanceTask one at a time against the stub school API, as a signed-in
 * teacher, and reads each result from the Outcome that Outcome.run fills. The tests cover grade
 * and child lookups and the incremental child sync. They also post student attendance and read it
 * back by grade, by child and month, and as daily counts. Other tests cover the error strings for
 * a Sunday date, a malformed body and a stopped server, and finally staff attendance and holidays.
 * A new Outcome is made before every call so that no value, ok flag or error carries over from the
 * call before.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.async.Outcome.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.pojo.Child;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import stubs.schoolapi.SchoolApiServer;

/** The attendance tasks of AttendanceTask, each called as the app calls it, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTaskTest {
    /**
     * User id of the signed-in teacher; every task takes it as its last argument.
     */
    private static final long TEACHER = 1003L;
    /**
     * 2026-12-16 is a Wednesday, so posts dated on it are not refused the way Sunday ones are.
     */
    private static final String WEDNESDAY = "2026-12-16";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshServer();
        SignIn.signIn("teacher1", "Teach@123");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Treats the Outcome's value as the JSON text of an array.
     */
    private static JsonArray array(Outcome outcome) {
        return new JsonParser().parse((String) outcome.value).getAsJsonArray();
    }

    /**
     * Builds a grade 31 attendance body for the given date, with one entry per character of modes;
     * the i-th character becomes the mode of the i-th child id. For example, "120" gives children
     * 2001, 2003 and 2004 the modes 1, 2 and 0. modes may hold at most three characters, one for
     * each entry in children.
     */
    private static String post(String date, String modes) {
        JsonObject payload = new JsonObject();
        payload.addProperty("gradeId", 31);
        payload.addProperty("date", date);
        JsonArray items = new JsonArray();
        long[] children = {2001, 2003, 2004};
        for (int i = 0; i < modes.length(); i++) {
            JsonObject item = new JsonObject();
            JsonObject child = new JsonObject();
            child.addProperty("id", children[i]);
            item.add("child", child);
            item.addProperty("mode", String.valueOf(modes.charAt(i)));
            items.add(item);
        }
        payload.add("attendances", items);
        return payload.toString();
    }

    @Test
    public void gradesChildrenAndChangedProfiles() throws Exception {
        Outcome o = new Outcome();
        assertEquals(2, array(run(new AttendanceTask.GetGrades(o, true, TEACHER), o)).size());
        o = new Outcome();
        assertEquals(3, array(run(new AttendanceTask.GetChilds(o, "?gradeId=31", TEACHER), o)).size());
        o = new Outcome();
        JsonArray two = array(run(new AttendanceTask.GetChildsById(o, Arrays.asList(2001L, 2003L), TEACHER), o));
        assertEquals("Zoya", two.get(1).getAsJsonObject().get("firstName").getAsString());

        // The first sync gets every child and keeps the server's time; the next only what changed since.
        o = new Outcome();
        assertEquals(4, new JsonParser().parse((String) run(new AttendanceTask.GetUpdatedChilds(o, TEACHER), o).value)
                .getAsJsonObject().getAsJsonArray("children").size());
        // The first child fetched by id is copied through a JSON tree, so that only firstName
        // changes before the record is sent back as a changed profile.
        Child anya = new Gson().fromJson(two.get(0), Child.class);
        JsonObject renamed = new Gson().toJsonTree(anya).getAsJsonObject();
        renamed.addProperty("firstName", "Anyā");
        ArrayList<Child> changed = new ArrayList<>(Arrays.asList(new Gson().fromJson(renamed, Child.class)));
        o = new Outcome();
        assertTrue(run(new AttendanceTask.AddChildProfile(o, changed, TEACHER), o).ok);
        o = new Outcome();
        JsonArray newer = new JsonParser().parse((String) run(new AttendanceTask.GetUpdatedChilds(o, TEACHER), o).value)
                .getAsJsonObject().getAsJsonArray("children");
        // Only the renamed child comes back as changed since the stored time, and its full name
        // combines the new first name with the last name.
        assertEquals(1, newer.size());
        assertEquals("Anyā Rao", new Gson().fromJson(newer.get(0), Child.class).getFullName());
        o = new Outcome();
        // A third sync with nothing new ends with ok false and no error, so the caller gets no
        // failure message for an empty change set.
        run(new AttendanceTask.GetUpdatedChilds(o, TEACHER), o);
        assertFalse(o.ok);
        assertNull(o.error);
    }

    @Test
    public void postedAttendanceIsReadByGradeByChildAndChangedByPut() throws Exception {
        Outcome o = new Outcome();
        // Posting the modes 1, 2 and 0 yields the literal text true as the task's value.
        assertEquals("true", run(new AttendanceTask.PostAttendance(activity, o, post(WEDNESDAY, "120"), false, TEACHER), o).value);
        o = new Outcome();
        // The grade read is addressed as grade id, then date; its first two entries carry the
        // modes 1 and 2 just posted.
        JsonArray grade = array(run(new AttendanceTask.GetAttendance(o, "31/" + WEDNESDAY, true, TEACHER), o));
        assertEquals(1, grade.get(0).getAsJsonObject().get("attendance_Mode").getAsInt());
        assertEquals(2, grade.get(1).getAsJsonObject().get("attendance_Mode").getAsInt());

        o = new Outcome();
        // Posting the same date again, with the true flag and mode 4 for child 2001 only, leaves a
        // single entry for that child in the month, with mode 4. So the earlier mode was replaced,
        // not joined by a second entry.
        assertTrue(run(new AttendanceTask.PostAttendance(activity, o, post(WEDNESDAY, "4"), true, TEACHER), o).ok);
        o = new Outcome();
        // The child read is addressed as child id, year, then month.
        JsonArray month = array(run(new AttendanceTask.GetAttendance(o, "2001/2026/12", false, TEACHER), o));
        assertEquals(1, month.size());
        assertEquals(WEDNESDAY, month.get(0).getAsJsonObject().get("date").getAsString());
        assertEquals("4", month.get(0).getAsJsonObject().get("mode").getAsString());
        o = new Outcome();
        assertEquals("Zoya", array(run(new AttendanceTask.GetGradeAttendance(o, "31/" + WEDNESDAY, TEACHER), o))
                .get(1).getAsJsonObject().getAsJsonObject("child").get("firstName").getAsString());

        o = new Outcome();
        JsonObject today = array(run(new AttendanceTask.GetGradesAttendanceCount(o, TEACHER), o)).get(0).getAsJsonObject();
        // The first count entry gives a total of 3, the number of children posted for the grade.
        assertEquals(3, today.get("total").getAsInt());
    }

    @Test
    public void refusedPostsAndADownServerGiveTheAppsMessages() throws Exception {
        Outcome o = new Outcome();
        run(new AttendanceTask.PostAttendance(activity, o, post("2026-12-20", "1"), false, TEACHER), o);
        // 2026-12-20 is a Sunday; the refusal reaches the Outcome as the app's Sunday string.
        assertEquals(activity.getString(R.string.attendance_is_not_alloed_on_sunday), o.error);
        o = new Outcome();
        // An attendance item that is a bare number, not an object, yields the generic failure
        // string.
        run(new AttendanceTask.PostAttendance(activity, o, "{\"gradeId\":31,\"date\":\"2026-12-16\",\"attendances\":[5]}", false, TEACHER), o);
        assertEquals(activity.getString(R.string.oops_something_went_wrong_please_try_again_later), o.error);
        o = new Outcome();
        // Both refusals below leave error null, so a caller can see the failure only through ok.
        run(new AttendanceTask.PostAttendance(activity, o, post(WEDNESDAY, "7"), false, TEACHER), o);
        assertFalse(o.ok);
        assertNull(o.error);
        o = new Outcome();
        run(new AttendanceTask.PostAttendance(activity, o, post(WEDNESDAY, "1"), true, TEACHER), o);
        assertNull(o.error);
        assertFalse(o.ok);

        String network = activity.getString(R.string.please_check_network_connection);
        // With the server stopped, both the post and the grade read report the network string;
        // finally starts the server again even if an assertion fails.
        SchoolApiServer.stop();
        try {
            o = new Outcome();
            assertEquals(network, run(new AttendanceTask.PostAttendance(activity, o, post(WEDNESDAY, "1"), false, TEACHER), o).error);
            o = new Outcome();
            assertEquals(network, run(new AttendanceTask.GetGrades(o, true, TEACHER), o).error);
        } finally {
            SchoolApiServer.start();
        }
    }

    @Test
    public void staffAttendanceAndHolidays() throws Exception {
        // GregorianCalendar months count from 0, so 11 is December and this date is 2026-12-16.
        GregorianCalendar wednesday = new GregorianCalendar(2026, 11, 16);
        Outcome o = new Outcome();
        // The staff post's value is the text true, then the user id, then the mode.
        assertEquals("true 1003 4", run(new AttendanceTask.PostStaffAttendance(activity, o, TEACHER, "4", wednesday, 44L, TEACHER), o).value);
        o = new Outcome();
        JsonArray staff = array(run(new AttendanceTask.GetStaffAttendance(o, WEDNESDAY, TEACHER), o));
        // The teacher is the second staff entry, and mode 4 reads back under its type name.
        JsonObject teacher = staff.get(1).getAsJsonObject();
        assertEquals(TEACHER, teacher.get("userId").getAsLong());
        assertEquals("Medical leave", teacher.get("attendanceModeType").getAsString());
        o = new Outcome();
        // December 20 is a Sunday, so the staff post is refused with the same string as student
        // attendance.
        run(new AttendanceTask.PostStaffAttendance(activity, o, TEACHER, "1", new GregorianCalendar(2026, 11, 20), 0L, TEACHER), o);
        assertEquals(activity.getString(R.string.attendance_is_not_alloed_on_sunday), o.error);

        o = new Outcome();
        JsonArray holidays = array(run(new AttendanceTask.GetAllHoliday(o, "2026-12-01", "2026-12-31", TEACHER), o));
        assertEquals("Christmas Day", holidays.get(0).getAsJsonObject().get("description").getAsString());
        o = new Outcome();
        // The holiday check gives the text true for December 25 and false for the Wednesday.
        assertEquals("true", run(new AttendanceTask.GetTodayIsHoliday(o, new GregorianCalendar(2026, 11, 25), TEACHER), o).value);
        o = new Outcome();
        assertEquals("false", run(new AttendanceTask.GetTodayIsHoliday(o, wednesday, TEACHER), o).value);
    }
}
