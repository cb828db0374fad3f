/*
 * Drives the attendance grid through its UI against a freshly reset stub server, signing in as a
 * teacher before each test. open builds the screen for a day and waits for three rows. grid forces
 * a layout so rows exist, and row, text, count and modes read back what they show. Taps toggle a
 * row, long presses open a sheet of modes, and save waits for the toast. Reopening the same day
 * checks that the server returns what was saved.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse;
import com.rennonor.SchoolDiary.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A teacher takes a grade's attendance in the grid, from the home screen, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {
    /**
     * 2026-12-16 falls on a Wednesday; the Sunday test uses 2026-12-20.
     */
    private static final String WEDNESDAY = "2026-12-16";
    private Intent home;
    private AttendanceActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the seeded server state and a new teacher sign-in; the returned
        // home intent is used by the test that opens the home screen.
        freshServer();
        home = SignIn.signIn("teacher1", "Teach@123");
    }

    /** Opens the screen for a day, as the home screen does (with the day's extra), and waits for the grid. */
    private void open(String date) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class);
        // With null no day extra is put, as in the test that arrives from home.
        if (date != null) {
            intent.putExtra(Constants.INTENT_DATE, date);
        }
        activity = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().visible().get();
        // Three children means the grade's three students have been loaded and bound.
        waitFor(() -> grid().getChildCount() == 3);
    }

    private GridView grid() {
        GridView grid = activity.findViewById(R.id.gridView);
        // Measuring and laying out at a fixed 1080 by 1600 makes the grid create its child views
        // before they are read. Each call lays it out again, so rows show the latest binding.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        return grid;
    }

    private View row(int i) {
        return grid().getChildAt(i);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String count() {
        return text(activity.getWindow().getDecorView(), R.id.showPresentCount);
    }

    /** The hidden mode digit of each row, as the grid binds it. */
    private String modes() {
        // For example "001" means rows 0 and 1 hold mode 0 and row 2 holds mode 1. In these tests
        // 1 counts as present, 0 does not, and 4 follows a leave pick.
        StringBuilder modes = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            modes.append(text(row(i), R.id.attachmentMode));
        }
        return modes.toString();
    }

    /** Holds a finger on the row past the long-press time, lifts it, then picks the mode and OK. */
    private void longPressAndPick(int row, int mode) {
        View view = row(row);
        long down = SystemClock.uptimeMillis();
        // The down event starts the row's long-press timer; idling the main looper past the
        // timeout plus 100 ms fires it before the up event arrives.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling runs the long-press handling, so its sheet is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // A mode of 0 picks nothing, so OK is pressed on an empty sheet.
        if (mode != 0) {
            sheet.findViewById(mode).performClick();
        }
        sheet.findViewById(R.id.okBtn).performClick();
    }

    private void save() throws Exception {
        // Clearing the toast record first makes the wait end only on the toast that this save
        // shows.
        ShadowToast.reset();
        activity.findViewById(R.id.saveButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void teacherOpensTodaysGradeFromHome() throws Exception {
        NewHomeActivity homeScreen = Robolectric.buildActivity(NewHomeActivity.class, home).setup().get();
        homeScreen.findViewById(R.id.attendanceButton).performClick();
        Intent next = shadowOf(homeScreen).getNextStartedActivity();
        assertEquals(AttendanceActivity.class.getName(), next.getComponent().getClassName());

        // Row 1 is checked by its number column instead of its name; the count reads present over
        // total, starting at 0/3.
        open(null);
        assertEquals("Anya Rao", text(row(0), R.id.text));
        assertEquals("2", text(row(1), R.id.txtNo));
        assertEquals("Dev Patel", text(row(2), R.id.text));
        assertEquals("0/3", count());
    }

    @Test
    public void marksArePostedAndReadBackWhenReopened() throws Exception {
        open(WEDNESDAY);
        // Mark all makes all three present (3/3); tapping rows 0 and 1 toggles them off, leaving
        // 1/3, which saves and reads back as 001.
        activity.findViewById(R.id.ctMarkAll).performClick();
        assertEquals("3/3", count());
        row(0).performClick();
        row(1).performClick();
        assertEquals("1/3", count());
        save();
        assertEquals(activity.getString(R.string.attendance_saved), ShadowToast.getTextOfLatestToast());

        open(WEDNESDAY);
        assertEquals("001", modes());
        assertEquals("1/3", count());
        // Tapping row 0 again makes it present; reading back 101 shows that the second save
        // replaced the earlier marks.
        row(0).performClick();
        save();
        open(WEDNESDAY);
        assertEquals("101", modes());

        SignIn.signIn("branchadmin1", "Branch@123");   // every role but "user" is staff
        open(WEDNESDAY);
        // The branch admin's mark on row 1 adds to the teacher's saved marks, giving 111.
        row(1).performClick();
        save();
        assertEquals(activity.getString(R.string.attendance_saved), ShadowToast.getTextOfLatestToast());
        open(WEDNESDAY);
        assertEquals("111", modes());
    }

    @Test
    public void sundayIsRefusedWithTheAppsMessage() throws Exception {
        // The day is a Sunday, so saving is refused and the app's own string appears as the toast.
        open("2026-12-20");
        row(0).performClick();
        save();
        assertEquals(activity.getString(R.string.attendance_is_not_alloed_on_sunday), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressPicksAModeAndItsTypeFromTheServer() throws Exception {
        open(WEDNESDAY);
        // Picking leave opens a second dialog with the server's attendance types; the stub gives
        // two, Sick leave first.
        longPressAndPick(0, R.id.leave);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(2, types.getAdapter().getCount());
        assertEquals("Sick leave", ((AttendanceTypesResponse) types.getAdapter().getItem(0)).getAttendanceType());
        // Picking the first type shows it on the row. Leave is not counted, so the count stays
        // 0/3, and the row reads back as mode 4.
        types.performItemClick(null, 0, 0);
        assertEquals("Sick leave", text(row(0), R.id.textAttendanceType));
        assertEquals("0/3", count());
        save();

        open(WEDNESDAY);
        assertEquals("400", modes());
        assertEquals("Sick leave", text(row(0), R.id.textAttendanceType));
    }

    @Test
    public void aTapAfterALongPressAndAnEmptyOkKeepTheCount() throws Exception {
        open(WEDNESDAY);
        // OK with no pick on row 2 keeps 0/3; then picking present on row 1 gives 1/3.
        longPressAndPick(2, 0);
        assertEquals("0/3", count());
        longPressAndPick(1, R.id.present);
        assertEquals("1/3", count());
        longPressAndPick(0, 0);   // not the previous sheet's mode
        // The grid is read without grid(), so no new layout rebinds the row; the icon shows what
        // the empty OK left, the absent image.
        View icon = ((GridView) activity.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.btnAttendance);   // not rebound
        assertEquals(R.drawable.absent, shadowOf(icon.getBackground()).getCreatedFromResId());
        // Tapping row 1, made present by the sheet, toggles it back, so the count returns to 0/3
        // and every mode reads 0.
        row(1).performClick();
        assertEquals("0/3", count());
        assertEquals("000", modes());
    }
}
