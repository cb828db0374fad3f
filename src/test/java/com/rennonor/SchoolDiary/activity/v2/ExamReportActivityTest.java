/*
 * Robolectric tests of a parent's exam reports: the tests sign in, pick a child from the home
 * screen, and tap report rows. Each tap should save a PDF under external storage and start a view
 * intent for it, with a fallback to the in-app viewer and a saved-copy rule tied to publish and
 * download times. openReports must run first because it sets the fields that tap and opened use.
 * tap binds and clicks one row, and opened waits for and consumes the activity that the click
 * starts. setUp clears FileProvider's cache before each test, and tearDown restores the time zone
 * that one test changes.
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

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;
import com.rennonor.SchoolDiary.async.ExamReportTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.schoolapi.SchoolApiServer;

/** A parent's exam reports, opened from the home screen, downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
public class ExamReportActivityTest {
    /**
     * Assigned by openReports; tap and opened read both fields, so openReports must be called
     * before either.
     */
    private ExamReportActivity reports;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        freshServer();
        // FileProvider keeps its roots in a static cache, but each test has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and read with a null instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // A null argument resets the JVM default to its startup zone, so the New York zone set by
        // one test does not leak into later tests.
        TimeZone.setDefault(null);
    }

    /** Signs in as parent1, taps the home screen's exam reports and picks the first child. */
    private void openReports() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, signIn("parent1", "Parent@123")).setup().get();
        home.findViewById(R.id.examReportsButton).performClick();
        // The child picker is the latest alert dialog; item 0 is the first child, whose name the
        // first test reads back as the subtitle.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // The activity that home started is built from its intent, so the extras it gets are the
        // ones home put there.
        reports = Robolectric.buildActivity(ExamReportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = reports.findViewById(R.id.examReportList);
        // The list fills asynchronously, so this waits until it has at least one row.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /** Binds the row as the list does and taps its button. */
    @SuppressWarnings("unchecked")
    private void tap(int position) {
        // The adapter's declared view-holder type is unknown here, so it is cast to a raw
        // ViewHolder adapter so that its own create and bind methods can be called.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creating and binding a holder by hand gives a row wired up for the given position
        // without a layout pass; view type 0 is passed for every row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.btnExamReport).performClick();
    }

    private Intent opened() throws Exception {
        // The wait uses peek so that nothing is consumed while polling; getNextStartedActivity
        // then removes the intent, so the next call waits for a new start.
        waitFor(() -> shadowOf(reports).peekNextStartedActivity() != null);
        return shadowOf(reports).getNextStartedActivity();
    }

    private static File saved(long subTermId) {
        // Only the sub-term id varies; for example, 1411 gives Report_2001_12_1411.pdf, the same
        // name the in-app viewer shows.
        return new File(Environment.getExternalStorageDirectory(), "School Diary/Media/School Diary Attachments/Report_2001_12_" + subTermId + ".pdf");
    }

    private static String text(File file) throws Exception {
        // ASCII decoding is enough to check the PDF header and the literal text strings in the
        // file.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    public void parentDownloadsATermsReportFromHomeAndItOpens() throws Exception {
        openReports();
        assertEquals("Anya Rao", reports.getSupportActionBar().getSubtitle().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        File media = new File(Environment.getExternalStorageDirectory(), "School Diary/Media");
        // File.delete removes only empty directories, so this passes only if Media holds nothing
        // but an empty Images folder; the download below must then create the path again.
        assertTrue(new File(media, "School Diary Images").delete() && media.delete());   // folders not made yet

        tap(0);
        Intent view = opened();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The data URI comes from the app's FileProvider authority, not from a plain file path.
        assertEquals("com.rennonor.SchoolDiary.provider", view.getData().getAuthority());
        String pdf = text(saved(1411));
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("(Report card: Anya Rao)") && pdf.contains("(Mathematics: A+)"));

        // Without a PDF app on the device, the in-app viewer gets the file.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // PDF view intent fails and the tap must fall back.
        tap(0);
        Intent viewer = opened();
        assertEquals(MyPDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        MyPDFViewerActivity pdfViewer = Robolectric.buildActivity(MyPDFViewerActivity.class, viewer).setup().get();
        assertEquals("Report_2001_12_1411.pdf", ((TextView) pdfViewer.findViewById(R.id.pdfFileName)).getText().toString());
    }

    @Test
    public void aCancelledLoadClosesItsWaitDialog() throws Exception {
        openReports();
        List<String> errors = new ArrayList<>();
        ExamReportTask.GetExamReportTask load = new ExamReportTask.GetExamReportTask(reports, new CustomListener.StringListener() {
            @Override public void onSuccess(String body, long userId) { }
            @Override public void onError(String reason) { errors.add(reason); }
            @Override public void onUnauthorized() { }
        }, true, 2001L, 1001L);
        load.execute();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The task is cancelled right after it starts; the test expects exactly one onError call
        // and the wait dialog to be gone.
        load.cancel(true);
        waitFor(() -> errors.size() == 1);
        assertFalse(wait.isShowing());
    }

    @Test
    public void savedCopyOpensUntilANewerReportIsPublishedAndWithoutOneTheNetworkIsNeeded() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));   // west of UTC
        openReports();
        tap(0);
        opened();
        try (Cursor downloaded = AppRennonor.getSqliteHelper(1001L).mOpenHelper.getReadableDatabase()
                .rawQuery("SELECT downloaded_date FROM exam_reports", null)) {
            assertTrue(downloaded.moveToFirst());   // kept in UTC, as its 'Z' says
            // The 60-second tolerance covers the test's run time; a UTC string read as New York
            // time would be off by hours and fail.
            assertEquals(System.currentTimeMillis(), DateUtils.getMediaDate(downloaded.getString(0)).getTime(), 60000);
        }
        openReports();                            // reopened: the row keeps its saved copy
        SchoolApiServer.stop();                   // the saved copy opens without the server
        try {
            tap(0);
            assertEquals(Intent.ACTION_VIEW, opened().getAction());
        } finally {
            // This restarts the server even if the offline tap fails, so the later steps and tests
            // have it again.
            SchoolApiServer.start();
        }

        tap(1);                                   // published after any download: fetched again on each tap
        opened();
        // The saved copy is overwritten with junk; the next tap must replace it, which proves that
        // the report is fetched again rather than reused.
        Files.write(saved(1412).toPath(), "stale".getBytes(StandardCharsets.US_ASCII));
        tap(1);
        opened();
        assertTrue(text(saved(1412)).contains("(Term 1 - Half yearly)"));

        assertTrue(saved(1411).delete());
        ConnectivityManager connectivity = (ConnectivityManager) reports.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and report 1411's saved copy deleted, a tap can only show the
        // network toast and must start nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(0);
        assertEquals(reports.getString(R.string.please_check_network_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reports).getNextStartedActivity());
    }
}
