/*
 * Robolectric tests that drive the questionnaire list and the answering screen against the stub
 * school API. Each test signs in through SignIn.signIn, then opens screens either by taps on the
 * home screen or from intents built here. The static helpers lay a RecyclerView out at a fixed
 * size so every row has a bound view holder, then read rows by adapter position. attach and camera
 * replay the upload dialogs and the camera app so that a document row gets a file. The submission
 * test relies on order: answers and both files go in before submit, and reopening the same
 * questionnaire reads back what the server stored.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.adapter.QuestionsListAdapter;
import com.rennonor.SchoolDiary.viewmodels.QuestionnaireActivityViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Listing and answering questionnaires, from the home screen, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairesActivityTest {
    @Before
    public void setUp() {
        // Runs before every test, so the counts asserted below start from the stub's initial data
        // rather than from an earlier test's submission; one example is a single open
        // questionnaire for child 2001.
        freshServer();
    }

    /** Lays the list out as a screen would, and waits until it shows this many rows. */
    public static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        // The adapter is set and filled asynchronously, so the poll waits for both before any
        // layout; measuring earlier would lay out an empty list.
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.requestLayout();
        // An exact 1080 by 5000 pass makes the list create and bind a holder for every row, and
        // 5000 is tall enough for all 13 questionnaire rows. If rows grew taller, fewer would
        // become children, and the count check below would fail before row() could hit a null
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        assertEquals(count, list.getChildCount());
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // Works only after rows() has laid the list out; a position with no bound holder makes
        // findViewHolderForAdapterPosition return null, and this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    public static Intent listOf(long childId, boolean submitted) {
        // The type extra is keyed by the text of the R.string.type resource. Passing submitted as
        // true asks for the submitted list, as the submission test does for child 2001; staff
        // lists pass a childId of 0.
        return new Intent(RuntimeEnvironment.getApplication(), QuestionnairesActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.type), "Questionnaire")
                .putExtra("childId", childId).putExtra("submitted", submitted);
    }

    private static ActivityController<QuestionnaireActivity> answering(long id) {
        // Always uses child 2001. The controller is returned so that a test can recreate the
        // screen, while open() keeps only the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.type), "Questionnaire")
                .putExtra("id", id).putExtra("childId", 2001L);
        return Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup();
    }

    private static QuestionnaireActivity open(long id) {
        return answering(id).get();
    }

    private static File picture(String name) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 4 by 4 JPEG is written so that decoding the chosen file succeeds; the
            // recycled-row test saves the same bytes under a .pdf name.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    /** Taps a document row's upload button, picks the dialogs' items, and returns the request started. */
    private static IntentForResult attach(QuestionnaireActivity screen, RecyclerView rows, int row, int... items) {
        // Each index taps an item in the newest dialog, so the indices answer chained dialogs in
        // order: 0 then 0 picks image then gallery, and 0 then 1 picks image then camera.
        row(rows, row).findViewById(R.id.uploadDocument).performClick();
        for (int item : items) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
        // Takes the request off the activity's queue, so a later call returns the next request
        // rather than this one again.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Opens the camera for the last document row and takes the picture, as the camera app does. */
    private static IntentForResult camera(QuestionnaireActivity screen, RecyclerView rows, File picture) throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");   // the roots of an earlier test's storage folder
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The storage permission is granted before the upload tap that leads to the camera
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 12 is the second document row, the last of the 13.
        IntentForResult camera = attach(screen, rows, 12, 0, 1);   // image, camera
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // the camera writes the photo there
        // The Uri's last path segment names the file inside the app's image folder under external
        // storage, and copying the picture there does what the camera app would do.
        File taken = new File(Environment.getExternalStorageDirectory(), "School Diary/Media/School Diary Images/" + photo.getLastPathSegment());
        // The folder may not exist yet. Files.copy throws if the target already exists, so each
        // camera Uri must name a new file.
        taken.getParentFile().mkdirs();
        Files.copy(picture.toPath(), taken.toPath());
        return camera;
    }

    @Test
    public void homeEntryListsTheChildsQuestionnairesAndTheMenuTheSubmittedOnes() throws Exception {
        Intent home = SignIn.signIn("parent1", "Parent@123");
        NewHomeActivity homeScreen = Robolectric.buildActivity(NewHomeActivity.class, home).setup().get();
        homeScreen.findViewById(R.id.questionnairesButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // the first of two children
        // Picking the child starts the list directly; that intent is checked here and then used to
        // build the list screen.
        Intent next = shadowOf(homeScreen).getNextStartedActivity();
        assertEquals(2001L, next.getLongExtra("childId", 0));
        assertEquals(QuestionnairesActivity.class.getName(), next.getComponent().getClassName());

        QuestionnairesActivity list = Robolectric.buildActivity(QuestionnairesActivity.class, next).setup().get();
        RecyclerView rows = rows(list, R.id.questionnairesRecyclerView, 1);
        assertEquals("Lunch menu survey", title(rows, 0));
        // A parent's list hides the create button that staff get.
        assertEquals(View.GONE, list.findViewById(R.id.createButton).getVisibility());

        // The submitted list opens as a new activity, so it is built from the intent that the menu
        // click started.
        shadowOf(list).clickMenuItem(R.id.submittedQuestionnaires);
        QuestionnairesActivity submitted = Robolectric.buildActivity(QuestionnairesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Sports day feedback", title(rows(submitted, R.id.questionnairesRecyclerView, 1), 0));

        // The first list's rows are still bound, so the tap opens questionnaire 3001 and carries
        // the child id over unchanged.
        row(rows, 0).performClick();
        Intent answer = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(3001L, answer.getLongExtra("id", 0));
        assertEquals(next.getLongExtra("childId", 0), answer.getLongExtra("childId", 0));
    }

    @Test
    public void staffSeeTheSchoolsQuestionnairesAndTheCreateButton() throws Exception {
        Intent home = SignIn.signIn("teacher1", "Teach@123");
        NewHomeActivity homeScreen = Robolectric.buildActivity(NewHomeActivity.class, home).setup().get();
        // Unlike the parent's tap, this one shows no child dialog and starts the list straight
        // away.
        homeScreen.findViewById(R.id.questionnairesButton).performClick();
        QuestionnairesActivity staff = Robolectric.buildActivity(QuestionnairesActivity.class,
                shadowOf(homeScreen).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, staff.findViewById(R.id.createButton).getVisibility());
        // Staff see both questionnaires; the one the parent's submitted list shows is at position
        // 1.
        assertEquals("Sports day feedback", title(rows(staff, R.id.questionnairesRecyclerView, 2), 1));

        SignIn.signIn("branchadmin1", "Branch@123");   // every role but "user" is staff
        // The branch admin opens the list with childId 0, because a staff list is not tied to a
        // child.
        QuestionnairesActivity branch = Robolectric.buildActivity(QuestionnairesActivity.class, listOf(0L, false)).setup().get();
        assertEquals("Sports day feedback", title(rows(branch, R.id.questionnairesRecyclerView, 2), 1));
    }

    @Test
    public void answersWithAPictureAreSubmittedAndThenShownAsSubmitted() throws Exception {
        SignIn.signIn("parent1", "Parent@123");
        QuestionnaireActivity screen = open(3001L);
        // Title, then 4 questions with 2 + 3 + 1 + 2 options.
        RecyclerView rows = rows(screen, R.id.questionsRecyclerView, 13);
        // Positions follow from the count: 0 is the title; 1 is a question with radio options at 2
        // and 3; 4 is a question with check boxes at 5 to 7; 8 is a question with its text answer
        // at 9; 10 is a question with document rows at 11 and 12.
        assertEquals("Lunch menu survey", title(rows, 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submitButton).getVisibility());

        row(rows, 2).performClick();   // Rice and dal
        row(rows, 3).performClick();   // Pasta: the radio rows keep one choice
        // The list is laid out again first, so row 2 shows its rebound state after the click on
        // row 3.
        assertFalse(((RadioButton) row(rows(screen, R.id.questionsRecyclerView, 13), 2)).isChecked());
        row(rows, 5).performClick();   // Apple
        row(rows, 7).performClick();   // Mango
        ((EditText) row(rows, 9)).setText("Peanuts");

        File picture = picture("certificate.jpg");
        // Row 11 is the first document row.
        Intent pick = attach(screen, rows, 11, 0, 0).intent;   // image, gallery
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery result carries the file Uri as data; the relayout after it rebinds row 11 so
        // its preview can be checked.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        rows(screen, R.id.questionsRecyclerView, 13);
        assertEquals(View.VISIBLE, row(rows, 11).findViewById(R.id.imageDocument).getVisibility());

        // The camera result has no data intent, because the photo is found through the
        // EXTRA_OUTPUT Uri that camera() filled.
        shadowOf(screen).receiveResult(camera(screen, rows, picture).intent, Activity.RESULT_OK, null);
        rows(screen, R.id.questionsRecyclerView, 13);
        assertEquals(View.VISIBLE, row(rows, 12).findViewById(R.id.imageDocument).getVisibility());

        screen.findViewById(R.id.submitButton).performClick();
        // A successful submission finishes the screen; the wait covers the asynchronous request.
        waitFor(screen::isFinishing);

        QuestionnairesActivity submitted = Robolectric.buildActivity(QuestionnairesActivity.class, listOf(2001L, true)).setup().get();
        // The submitted list now holds two rows, with the just-submitted questionnaire first.
        assertEquals("Lunch menu survey", title(rows(submitted, R.id.questionnairesRecyclerView, 2), 0));
        QuestionnaireActivity again = open(3001L);
        RecyclerView answered = rows(again, R.id.questionsRecyclerView, 13);
        // Reopened after submitting, the screen is read-only: it has no submit button, and row 12
        // no longer offers an upload.
        assertEquals(View.GONE, again.findViewById(R.id.submitButton).getVisibility());
        // Row 3 is the radio choice made last, so row 2's earlier choice is gone.
        assertTrue(((RadioButton) row(answered, 3)).isChecked());
        assertTrue(((CheckBox) row(answered, 7)).isChecked());
        // Row 6 is the check box that was never tapped, so it stays off.
        assertFalse(((CheckBox) row(answered, 6)).isChecked());
        assertEquals("Peanuts", ((EditText) row(answered, 9)).getText().toString());
        assertEquals(View.VISIBLE, row(answered, 11).findViewById(R.id.imageDocument).getVisibility());
        assertEquals(View.GONE, row(answered, 12).findViewById(R.id.uploadDocument).getVisibility());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsReCreatedIsAttached() throws Exception {
        SignIn.signIn("parent1", "Parent@123");
        ActivityController<QuestionnaireActivity> screen = answering(3001L);
        IntentForResult camera = camera(screen.get(), rows(screen.get(), R.id.questionsRecyclerView, 13), picture("photo.jpg"));
        screen.recreate();   // e.g. rotated while the camera app is open
        // The result goes to the new instance with the old instance's request code, so the pending
        // photo must survive recreation.
        screen.get().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // The ViewModel store outlives recreation, so this is the same model the recreated screen
        // uses.
        QuestionnaireActivityViewModel model = new ViewModelProvider(screen.get()).get(QuestionnaireActivityViewModel.class);
        waitFor(() -> !model.getSJob().getChildren().iterator().hasNext());   // any reload has ended
        RecyclerView rows = rows(screen.get(), R.id.questionsRecyclerView, 13);
        assertEquals(View.VISIBLE, row(rows, 12).findViewById(R.id.imageDocument).getVisibility());
        // No toast means handling the late result raised no error message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledDocumentRowShowsNoneOfThePreviousRowsPreview() throws Exception {
        SignIn.signIn("parent1", "Parent@123");
        QuestionnaireActivity screen = open(3001L);
        RecyclerView rows = rows(screen, R.id.questionsRecyclerView, 13);
        File pdf = picture("form.pdf");
        // A single dialog choice, item 1, gives row 11 its file without going through the image
        // path's second dialog.
        shadowOf(screen).receiveResult(attach(screen, rows, 11, 1).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        rows(screen, R.id.questionsRecyclerView, 13);
        File gone = picture("gone.jpg");
        // Row 12 gets an image through the gallery, and the file is deleted right after, so a
        // later bind of row 12 cannot load any picture from it.
        shadowOf(screen).receiveResult(attach(screen, rows, 12, 0, 0).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertTrue(gone.delete());
        RecyclerView.ViewHolder pdfRow = rows(screen, R.id.questionsRecyclerView, 13).findViewHolderForAdapterPosition(11);
        // Before rebinding, row 11's holder shows a preview of its file.
        assertNotNull(((ImageView) pdfRow.itemView.findViewById(R.id.imageDocument)).getDrawable());
        ((QuestionsListAdapter) rows.getAdapter()).onBindViewHolder(pdfRow, 12);   // the row scrolled out is bound to the next one
        // Bound to row 12, whose file is gone, the image must be empty; any drawable left here
        // would be row 11's.
        assertNull(((ImageView) pdfRow.itemView.findViewById(R.id.imageDocument)).getDrawable());
    }

    @Test
    public void aRefusedSubmissionKeepsTheScreenAndSaysSo() throws Exception {
        SignIn.signIn("parent1", "Parent@123");
        QuestionnaireActivity screen = open(3001L);
        rows(screen, R.id.questionsRecyclerView, 13);
        screen.findViewById(R.id.submitButton).performClick();   // nothing answered: the server refuses
        String tryAgain = screen.getString(R.string.please_try_again);
        // The refusal arrives asynchronously, so the test waits for the toast.
        waitFor(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // After the refused submission, the questionnaire still counts as open for child 2001.
        assertEquals(1, rows(Robolectric.buildActivity(QuestionnairesActivity.class, listOf(2001L, false)).setup().get(),
                R.id.questionnairesRecyclerView, 1).getAdapter().getItemCount());
    }
}
