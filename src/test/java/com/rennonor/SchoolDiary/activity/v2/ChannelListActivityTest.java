/*
 * Drives the channel list screen with Robolectric along the path a user takes. Each test signs in,
 * clicks the home screen's channels button and builds the activity from the intent that click
 * started, so the real network and database code fills the list. Helpers read the list back as
 * rendered rows, wait for a given row count, and inflate the options menu into a standalone
 * MenuBuilder. A further helper rewrites the cached user record so the role and modules can change
 * between menu checks. The tests cover grouping and search, the stored offline copy, tap and
 * long-press selection, menu visibility by role and module, and the virtual classroom icon.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.SignIn.signIn;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.ChannelUniversalSearch;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;
import com.rennonor.SchoolDiary.adapter.ChannelsAdapter;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The channel list, opened from the home screen after signing in, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {
    /**
     * User id of the teacher1 sign-in: cachedUser edits this user's preferences, and the search
     * test expects this id as the forUserId extra.
     */
    private static final long TEACHER = 1003L;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from freshServer's state instead of whatever
        // the previous test left on the stub server.
        freshServer();
    }

    /** Signs in on the login screen, taps Channels on the home screen and opens what it starts. */
    static ChannelListActivity openChannels(String userName, String password) throws Exception {
        // signIn gives the intent that the login screen hands to the home screen, and setup()
        // takes the home activity through create, start and resume, so its buttons are wired
        // before the click.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, signIn(userName, password)).setup().get();
        home.findViewById(R.id.channelsButton).performClick();
        // Robolectric does not launch started activities itself, so the intent the click recorded
        // is taken off the shadow's queue and built by hand; the list therefore gets exactly the
        // extras the home screen passes.
        return Robolectric.buildActivity(ChannelListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static ListView list(ChannelListActivity activity) {
        return activity.findViewById(R.id.listChild);
    }

    /** Each row as "header|name" (header "-" when the row has none), as the adapter draws it. */
    private static List<String> rows(ChannelListActivity activity) {
        ListView listView = list(activity);
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, so
            // recycled views cannot leak text from one row into another.
            View row = adapter.getView(i, null, listView);
            TextView header = row.findViewById(R.id.channelHeader);
            // A hidden header becomes "-", which marks a row that continues the group above it;
            // for example "Grade|Grade 4 A" is followed by "-|Grade 4 A science".
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "-") + "|"
                    + ((TextView) row.findViewById(R.id.channelName)).getText());
        }
        return rows;
    }

    private static void waitForRows(ChannelListActivity activity, int count) throws Exception {
        // The list fills asynchronously, so this polls until the adapter holds exactly count rows.
        waitFor(() -> list(activity).getAdapter().getCount() == count);
    }

    private static Menu menu(ChannelListActivity activity) {
        // A standalone MenuBuilder lets the test read each item's visibility without a toolbar,
        // and calling onCreateOptionsMenu again after cachedUser yields the menu for the new role.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The cached user record with another role and modules, as the server would send them. */
    private static void cachedUser(String role, String... modules) {
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(TEACHER);
        // Round-trips the stored UserResponse through a JsonObject, so only role and modules
        // change and every other field stays as the server sent it.
        JsonObject user = new Gson().toJsonTree(prefs.getCurrentUser()).getAsJsonObject();
        user.addProperty("role", role);
        // The varargs array becomes a JSON array; called with no modules, it stores an empty array
        // rather than dropping the field.
        user.add("modules", new Gson().toJsonTree(modules));
        prefs.setCurrentUser(new Gson().fromJson(user, UserResponse.class));
    }

    @Test
    public void teacherSeesServerChannelsGroupedSearchesAndKeepsThemOffline() throws Exception {
        ChannelListActivity activity = openChannels("teacher1", "Teach@123");
        // Five rows for teacher1: the School, AllTeacher, Grade and Other headers each open a
        // group, and the second grade channel sits under the same Grade header.
        waitForRows(activity, 5);
        List<String> expected = List.of("School|Greenfield staff notices", "AllTeacher|All teachers",
                "Grade|Grade 4 A", "-|Grade 4 A science", "Other|Chess club");
        assertEquals(expected, rows(activity));

        // Searching "GRADE" in capitals still keeps the two grade channels and nothing else, so
        // the filter here ignores case.
        activity.refreshList("GRADE");
        assertEquals(List.of("Grade|Grade 4 A", "-|Grade 4 A science"), rows(activity));

        // The server's list was kept, in the server's order, and the screen shows it at once.
        List<String> kept = new ArrayList<>();
        // The database keeps the channels in the order the server sent them, which differs from
        // the grouped order on screen, so the grouping is applied when the list is drawn.
        for (Channel channel : AppRennonor.getSqliteHelper(TEACHER).mOpenHelper.getChannels()) kept.add(channel.getName());
        assertEquals(List.of("Grade 4 A", "Chess club", "Greenfield staff notices", "All teachers", "Grade 4 A science"), kept);
        // A new activity is built with no intent and only create(), with no wait, and it already
        // shows the same five rows, so the first draw comes from the stored copy.
        assertEquals(expected, rows(Robolectric.buildActivity(ChannelListActivity.class).create().get()));
    }

    @Test
    public void aRowOpensItsChannelWithTheCurrentAcademicYear() throws Exception {
        ChannelListActivity activity = openChannels("teacher1", "Teach@123");
        waitForRows(activity, 5);
        // Position and id 2 select the first Grade row, the channel with id 904; the clicked view
        // passed here is null.
        list(activity).performItemClick(null, 2, 2);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        // The channel travels as a JSON string extra and the academic year as a long extra; with
        // the stub data the year is expected to be 12.
        assertEquals(904L, new Gson().fromJson(intent.getStringExtra("CHANNEL"), Channel.class).getId());
        assertEquals(12L, intent.getLongExtra("academic_year", 0));
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        // Building ChannelActivity from the same intent checks that it reads those extras back and
        // shows the channel name as its title.
        assertEquals("Grade 4 A", channel.getSupportActionBar().getTitle());
    }

    @Test
    public void staffSelectsGradeChannelsAndGoesOnToWriteToThem() throws Exception {
        ChannelListActivity activity = openChannels("teacher1", "Teach@123");
        waitForRows(activity, 5);
        ListView listView = list(activity);
        // A long press on row 0, the School channel, is consumed (it returns true) yet selects
        // nothing.
        assertTrue(listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0));
        assertEquals("a School row is not selectable", 0, ((ChannelsAdapter) listView.getAdapter()).getSelectedCount());
        // A long press on row 2 starts selection with channel 904; the tap on row 3 that follows
        // adds 905 instead of opening it, which the null started-activity check confirms.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 2, 2);
        listView.performItemClick(null, 3, 3);   // while selecting, a tap selects too
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The next action only exists as an ActionMenuItemView in the action bar, so it is found
        // by walking the window's view tree and then clicked as a user would.
        findActionItem(activity.getWindow().getDecorView(), R.id.action_next).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelMessageCreateActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen channels arrive as a JSON array string, holding 904 then 905.
        JsonArray picked = new JsonParser().parse(intent.getStringExtra("channel_list")).getAsJsonArray();
        assertEquals(2, picked.size());
        assertEquals(904L, picked.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals(905L, picked.get(1).getAsJsonObject().get("id").getAsLong());
        ChannelMessageCreateActivity create = Robolectric.buildActivity(ChannelMessageCreateActivity.class, intent).setup().get();
        // The compose screen joins the chosen channel names with ", " in its subtitle.
        assertEquals("Grade 4 A, Grade 4 A science", create.getSupportActionBar().getSubtitle());
    }

    /**
     * Searches the view tree depth-first, checking a view before its children, and returns the
     * first ActionMenuItemView whose menu item has the given id, or null when none does.
     */
    private static View findActionItem(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findActionItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void parentsCannotSelectAndAUserWithoutChannelsSeesAnEmptyList() throws Exception {
        ChannelListActivity parent = openChannels("parent1", "Parent@123");
        waitForRows(parent, 2);
        // parent1 gets only the two grade channels, and no long-click listener is set at all, so
        // selection cannot start for a parent.
        assertEquals(List.of("Grade|Grade 4 A", "-|Grade 4 A science"), rows(parent));
        assertNull(list(parent).getOnItemLongClickListener());

        ChannelListActivity none = openChannels("parent2", "Parent@234");
        // No row will ever appear to wait for, so the test waits a fixed two seconds for both
        // loads before asserting that the list is still empty.
        long end = System.currentTimeMillis() + 2000;   // both loads (create, resume) answered
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, list(none).getAdapter().getCount());
        // An empty result leaves the screen open rather than finishing it.
        assertFalse(none.isFinishing());
    }

    @Test
    public void menuApprovalEntriesFollowModuleAndRole() throws Exception {
        ChannelListActivity activity = openChannels("teacher1", "Teach@123");
        // With role teacher and no modules, the pending approval, help and calendar entries are
        // all hidden.
        cachedUser("teacher");
        Menu menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_pending_approval).isVisible());
        assertFalse(menu.findItem(R.id.action_help).isVisible());
        assertFalse(menu.findItem(R.id.action_calendar).isVisible());

        // Adding module G7W64J shows pending approval and reject to a teacher, but not approve.
        cachedUser("teacher", "G7W64J");
        menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_pending_approval).isVisible());
        assertFalse(menu.findItem(R.id.action_approve).isVisible());
        assertTrue(menu.findItem(R.id.action_reject).isVisible());

        // A branchAdmin with the same module also gets navMore and approve.
        cachedUser("branchAdmin", "G7W64J");
        menu = menu(activity);
        assertTrue(menu.findItem(R.id.navMore).isVisible());
        assertTrue(menu.findItem(R.id.action_approve).isVisible());

        // A subAdmin with that module sees neither pending approval nor reject.
        cachedUser("subAdmin", "G7W64J");
        menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_pending_approval).isVisible());
        assertFalse(menu.findItem(R.id.action_reject).isVisible());
        // The null role is written as JSON null; building the menu still succeeds, and calendar
        // stays hidden.
        cachedUser(null, "G7W64J");   // a stored user without a role still gets the menu
        assertFalse(menu(activity).findItem(R.id.action_calendar).isVisible());

        // menu is still the subAdmin menu here, and onOptionsItemSelected acts on hidden items as
        // well, so every entry's handler can be checked from it.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_search));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelUniversalSearch.class.getName(), search.getComponent().getClassName());
        assertEquals(TEACHER, search.getLongExtra("forUserId", 0));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_pending_approval));
        assertEquals(ChannelApprovalPendingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_approve));
        // Approve and reject differ only in the all_approval_reject extra, true for approve and
        // false for reject; each default given is the opposite value, so a missing extra fails the
        // check.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("all_approval_reject", false));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_reject));
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("all_approval_reject", true));
    }

    @Test
    public void virtualClassroomOpensTheChannelMeetingOrSaysItIsNotAllowed() throws Exception {
        ChannelListActivity activity = openChannels("teacher1", "Teach@123");
        waitForRows(activity, 5);
        ListView listView = list(activity);
        // Clicks the virtual classroom icon on a freshly drawn row 2 (Grade 4 A); the meeting link
        // arrives asynchronously, so the test waits until some activity has been started.
        listView.getAdapter().getView(2, null, listView).findViewById(R.id.vcIcon).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent meeting = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        // The meeting is opened as a plain ACTION_VIEW intent whose data is the link the server
        // gave for that channel.
        assertEquals("https://vc.classroom.example/meet/grade-4a", meeting.getDataString());

        // Row 4, the chess club channel, has no meeting, so the screen shows the not-allowed
        // message in an alert and starts nothing.
        listView.getAdapter().getView(4, null, listView).findViewById(R.id.vcIcon).performClick();
        String notAllowed = activity.getString(R.string.meeting_is_not_allowed);
        // Matches the exact message text rather than accepting any dialog that appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && notAllowed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
