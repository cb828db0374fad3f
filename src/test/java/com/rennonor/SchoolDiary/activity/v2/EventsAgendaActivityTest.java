/*
 * Exercises the events agenda and add-event screens against the stub school API as branchadmin1,
 * teacher1 and parent1 see them. openAgendaAs goes through sign-in and the home screen's events
 * button, then waits for rows. rows() maps each rendered row by its description, and marks()
 * reduces a row to its approval panel and status label. serverEvent() fetches this month's events
 * straight from the server with EventsTask.GetEvents to confirm what was stored. The agenda and
 * list fields hold the screen under test and are reassigned whenever a test reopens it.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.SignIn.signIn;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;
import com.rennonor.SchoolDiary.async.EventsTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The agenda and the add-event screen, opened from the home screen as a signed-in user does. */
@RunWith(RobolectricTestRunner.class)
public class EventsAgendaActivityTest {
    /**
     * Screen under test and its list; openAgendaAs sets both, a test can rebuild them, and rows()
     * reads the list.
     */
    private EventsAgendaActivity agenda;
    private ListView list;

    @Before
    public void setUp() {
        freshServer();
    }

    /** Signs in on the login screen, opens the home screen and taps its events entry. */
    private void openAgendaAs(String userName, String password) throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, signIn(userName, password)).setup().get();
        home.findViewById(R.id.eventsButton).performClick();
        // Robolectric does not follow started activities, so the agenda is built from the intent
        // the events button recorded.
        agenda = Robolectric.buildActivity(EventsAgendaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = agenda.findViewById(R.id.agendaList);
        // Waits for at least one row, so callers take their counts after the first load.
        waitFor(() -> list.getAdapter().getCount() > 0);
    }

    /** The rows as the list draws them, by description. */
    private Map<String, View> rows() {
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are keyed by description, so when two rows share a description only the last
            // one is kept.
            rows.put(((TextView) row.findViewById(R.id.textDescription)).getText().toString(), row);
        }
        return rows;
    }

    /** The event as the server lists it this month for the signed-in user, or null. */
    private JsonObject serverEvent(String description) throws Exception {
        // The path is "/year/month" with a 1-based month, because Calendar.MONTH counts from 0;
        // for example Calendar month 4 gives "/<year>/5".
        Calendar now = Calendar.getInstance();
        String[] body = new String[1];
        boolean[] done = new boolean[1];
        new EventsTask.GetEvents(new CustomListener.ResponseListener() {
            @Override public void onSuccess(String response, long userId) { body[0] = response; done[0] = true; }
            @Override public void onError(String reason, long userId) { done[0] = true; }
        }, "/" + now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1), AppRennonor.getLoggedInUserId()).execute();
        waitFor(() -> done[0]);
        // The reply is an object of arrays, one per kind of event; every array is searched, and
        // the first event whose description matches exactly is returned.
        for (Map.Entry<String, JsonElement> kind : new JsonParser().parse(body[0]).getAsJsonObject().entrySet()) {
            for (JsonElement e : kind.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("description").getAsString().equals(description)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String marks(View row) {
        TextView rejected = row.findViewById(R.id.textRejected);
        // A row reads "panel " when its pending layout is visible, followed by the status label's
        // text when that label is visible; a row with neither gives "".
        return (row.findViewById(R.id.layoutPending).getVisibility() == View.VISIBLE ? "panel " : "")
                + (rejected.getVisibility() == View.VISIBLE ? rejected.getText().toString() : "");
    }

    @Test
    public void branchAdminSeesTheMonthFromHomeAndApprovesAPendingEvent() throws Exception {
        openAgendaAs("branchadmin1", "Branch@123");
        Map<String, View> rows = rows();
        assertEquals(4, rows.size());                         // this month's events; January 2020's are not listed
        View fair = rows.get("Grade 3 science fair");
        assertEquals(agenda.getString(R.string.grade_event), ((TextView) fair.findViewById(R.id.eventInfo)).getText().toString());
        // A grade event's row background is expected to be a plain ColorDrawable in the grade
        // colour.
        assertEquals(Color.parseColor("#5087CEEB"), ((ColorDrawable) fair.findViewById(R.id.parentLayout).getBackground()).getColor());
        // The branch admin sees the pending panel without a label on the pending fair, the
        // rejected label on the reading circle and no marks on the approved sports day.
        assertEquals("panel ", marks(fair));
        assertEquals(agenda.getString(R.string.rejected), marks(rows.get("Parents' reading circle")));
        assertEquals("", marks(rows.get("Annual sports day")));

        fair.findViewById(R.id.approveButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog sends the approval; the test then waits for the reloaded row to
        // lose its panel and checks the server copy reads approved.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> marks(rows().get("Grade 3 science fair")).isEmpty());
        assertEquals("approved", serverEvent("Grade 3 science fair").get("eventStatus").getAsString());

        agenda.findViewById(R.id.addGradeEvent).performClick();   // an event added next keeps the approval on show
        AddEventActivity addEvent = Robolectric.buildActivity(AddEventActivity.class, shadowOf(agenda).getNextStartedActivity()).setup().get();
        ((EditText) addEvent.findViewById(R.id.edtEventDescription)).setText("Grade 3 picnic");
        shadowOf(addEvent).clickMenuItem(R.id.action_update);
        waitFor(() -> rows().containsKey("Grade 3 picnic"));
        // After the add-triggered reload the fair still shows no panel, so the earlier approval
        // holds.
        assertEquals("", marks(rows().get("Grade 3 science fair")));
    }

    @Test
    public void addedEventIsCreatedOnTheServerAndShownInTheAgenda() throws Exception {
        openAgendaAs("branchadmin1", "Branch@123");
        agenda.findViewById(R.id.addGradeEvent).performClick();
        Intent add = shadowOf(agenda).getNextStartedActivity();
        AddEventActivity addEvent = Robolectric.buildActivity(AddEventActivity.class, add).setup().get();
        // The title names the kind of event, which comes from the add button pressed.
        assertEquals("Create grade Event", addEvent.getSupportActionBar().getTitle().toString());
        ((EditText) addEvent.findViewById(R.id.edtEventDescription)).setText("Grade 3 picnic");
        shadowOf(addEvent).clickMenuItem(R.id.action_update);

        waitFor(() -> rows().containsKey("Grade 3 picnic"));
        // The add screen finishes with RESULT_OK once the event is saved, and the agenda then
        // lists it.
        assertTrue(addEvent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addEvent).getResultCode());
        JsonObject created = serverEvent("Grade 3 picnic");
        // An event the branch admin creates is stored already approved, with createdBy expected to
        // be 1006.
        assertEquals("approved", created.get("eventStatus").getAsString());
        assertEquals(1006L, created.get("createdBy").getAsLong());
    }

    @Test
    public void teacherSeesTheMarksOfTheirEventsAndAParentSeesOnlyApprovedOnes() throws Exception {
        openAgendaAs("teacher1", "Teach@123");
        Map<String, View> rows = rows();
        TextView pending = rows.get("Grade 3 science fair").findViewById(R.id.textRejected);
        // The teacher gets no panel, only a status label: pending_for_approval in orange on the
        // pending fair and rejected on the reading circle.
        assertEquals(agenda.getString(R.string.pending_for_approval), marks(rows.get("Grade 3 science fair")));
        assertEquals(agenda.getColor(R.color.orange), pending.getCurrentTextColor());
        assertEquals(agenda.getString(R.string.rejected), marks(rows.get("Parents' reading circle")));
        assertEquals(View.VISIBLE, agenda.findViewById(R.id.addEventButtons).getVisibility());

        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(1003L);   // a stored user without a role
        JsonObject user = new Gson().toJsonTree(prefs.getCurrentUser()).getAsJsonObject();
        // Writes a JSON null role and rebuilds the agenda with no intent; it still lists all four
        // events, unlike the single row a parent sees.
        user.add("role", JsonNull.INSTANCE);
        prefs.setCurrentUser(new Gson().fromJson(user, UserResponse.class));
        agenda = Robolectric.buildActivity(EventsAgendaActivity.class).setup().get();
        list = agenda.findViewById(R.id.agendaList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(4, rows().size());

        openAgendaAs("parent1", "Parent@123");
        // A parent sees only the one approved event, with no marks, and the add buttons are gone.
        assertEquals(1, rows().size());
        assertEquals("", marks(rows().get("Annual sports day")));
        assertEquals(View.GONE, agenda.findViewById(R.id.addEventButtons).getVisibility());
    }

    @Test
    public void rejectionNeedsAReasonAndShortOrRefusedEventsAreNotReportedCreated() throws Exception {
        openAgendaAs("branchadmin1", "Branch@123");
        rows().get("Grade 3 science fair").findViewById(R.id.rejectButton).performClick();
        AlertDialog reject = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();              // the dialog's show listener sets the Reject check
        // Pressing Reject with an empty reason shows a toast and leaves the dialog open.
        reject.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(agenda.getString(R.string.please_enter_the_reason_for_rejection), ShadowToast.getTextOfLatestToast());
        assertTrue(reject.isShowing());
        ((EditText) shadowOf(reject).getView()).setText("No hall free");
        reject.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls the server until the status reads rejected, then checks that the row shows the
        // rejected label.
        waitFor(() -> "rejected".equals(serverEvent("Grade 3 science fair").get("eventStatus").getAsString()));
        assertEquals(agenda.getString(R.string.rejected), marks(rows().get("Grade 3 science fair")));

        // Builds the add screen directly with both dates now and grade id 99, skipping the agenda,
        // so the server gets the chance to refuse the request.
        Intent add = new Intent(agenda, AddEventActivity.class).putExtra("start_date", System.currentTimeMillis())
                .putExtra("end_date", System.currentTimeMillis()).putExtra("EVENT_TYPE", "grade").putExtra("IDS", new long[]{99L});
        AddEventActivity addEvent = Robolectric.buildActivity(AddEventActivity.class, add).setup().get();
        EditText description = addEvent.findViewById(R.id.edtEventDescription);
        // A one-character description is refused on the device with please_add_description, and
        // the screen stays open.
        description.setText("X");
        shadowOf(addEvent).clickMenuItem(R.id.action_update);
        assertEquals(addEvent.getString(R.string.please_add_description), ShadowToast.getTextOfLatestToast());
        assertFalse(addEvent.isFinishing());

        description.setText("Unknown grade outing");                 // grade 99 does not exist: the server refuses it
        shadowOf(addEvent).clickMenuItem(R.id.action_update);
        waitFor(() -> addEvent.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()));   // the server has answered
        assertFalse(addEvent.isFinishing());
        // No RESULT_OK is set and the refused event is not stored, while an existing event is
        // still there, so the refused create changed nothing.
        assertNotEquals(Activity.RESULT_OK, shadowOf(addEvent).getResultCode());
        assertNull(serverEvent("Unknown grade outing"));
        assertNotNull(serverEvent("Annual sports day"));
    }
}
