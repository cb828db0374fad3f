/*
 * Robolectric tests of staff creating a questionnaire. setUp signs in as teacher1, opens the
 * questionnaires list built by listOf(2001L, false) and taps create, which leaves a full-screen
 * details sheet fragment. details fills the sheet, picks a date through the Caldroid dialog and
 * saves, then builds CreateQuestionnaireActivity from the intent that the list started. editor
 * opens CreateMcqsActivity for a result from one of the create screen's FABs, choice fills in a
 * question with a type and options, and back runs the create screen through a restart so that it
 * shows the saved question. Row helpers come from QuestionnairesActivityTest; the test that stops
 * the stub server restarts it in a finally block.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static com.rennonor.SchoolDiary.activity.QuestionnairesActivityTest.listOf;
import static com.rennonor.SchoolDiary.activity.QuestionnairesActivityTest.row;
import static com.rennonor.SchoolDiary.activity.QuestionnairesActivityTest.rows;
import static com.rennonor.SchoolDiary.activity.QuestionnairesActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.activity.QuestionnaireActivity;
import com.rennonor.SchoolDiary.activity.QuestionnairesActivity;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import stubs.schoolapi.SchoolApiServer;

/** Creating a questionnaire as staff: the details sheet, the questions and posting it. */
@RunWith(RobolectricTestRunner.class)
public class CreateQuestionnaireActivityTest {
    /**
     * The controller is kept so that a test can recreate the list activity as a rotation does.
     */
    private ActivityController<QuestionnairesActivity> screen;
    private QuestionnairesActivity list;

    @Before
    public void setUp() throws Exception {
        freshServer();
        SignIn.signIn("teacher1", "Teach@123");
        screen = Robolectric.buildActivity(QuestionnairesActivity.class, listOf(2001L, false)).setup();
        list = screen.get();
        list.findViewById(R.id.createButton).performClick();
        // Idling runs the fragment transaction, so the details sheet exists before any test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View sheet() {
        // requireView throws if the sheet fragment has no view, so a missing sheet fails at once
        // rather than with a null.
        return list.getSupportFragmentManager().findFragmentByTag("FullScreenDialog").requireView();
    }

    private static Date day(int fromToday) {
        // This gives local midnight shifted by whole days; for example, day(-1) is yesterday at
        // 00:00:00.000 and day(0) is today's midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c.getTime();
    }

    /** Opens the sheet's calendar and picks a day, as a tap on it does. */
    private void pick(Date date) {
        sheet().findViewById(R.id.dateLayout).performClick();
        // Idling lets the calendar dialog fragment be added so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment calendar = list.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        ((CaldroidFragment) calendar).getCaldroidListener().onSelectDate(date, new View(list));
        // The picked day is passed to the calendar's listener as a tap would pass it, with a
        // throwaway view; idling then applies the update to the sheet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<CreateQuestionnaireActivity> details(String title, int validDays) {
        ((EditText) sheet().findViewById(R.id.questionnaireTitle)).setText(title);
        ((EditText) sheet().findViewById(R.id.questionnaireDescription)).setText("For the parents of Grade 3");
        // validDays counts days from today; the tests use 1 or 7.
        pick(day(validDays));
        sheet().findViewById(R.id.saveButton).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(CreateQuestionnaireActivity.class, next).setup();
    }

    /** Taps a FAB of the create screen and returns the question editor that it opens. */
    private CreateMcqsActivity editor(ActivityController<CreateQuestionnaireActivity> create, int fab) {
        // createQuestion is tapped first, then the FAB for the chosen question type.
        create.get().findViewById(R.id.createQuestion).performClick();
        create.get().findViewById(fab).performClick();
        // The editor is started for a result, so its intent is taken from the for-result record.
        Intent next = shadowOf(create.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CreateMcqsActivity.class, next).setup().get();
    }

    private static void choice(CreateMcqsActivity editor, String question, int type, String... options) {
        ((EditText) editor.findViewById(R.id.qNameText)).setText(question);
        // The type picker's position selects the type: 0 is single choice and 1 is multiple
        // choice, which the details screen shows as "(Multiple choice)".
        editor.findViewById(R.id.selectQuestionTypeLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type, type);
        for (String option : options) {
            ((EditText) editor.findViewById(R.id.optionEdtText)).setText(option);
            editor.findViewById(R.id.addOption).performClick();
        }
        // action_update saves the question, and the editor either finishes or stays open with an
        // error.
        shadowOf(editor).clickMenuItem(R.id.action_update);
    }

    private static void back(ActivityController<CreateQuestionnaireActivity> create) {
        // No result is handed back, so the new or edited question appears only if the create
        // screen picks it up during this restart.
        create.pause().stop().restart().start().resume();
    }

    @Test
    public void staffCreateASingleChoiceAndATextQuestionThatTheParentThenAnswers() throws Exception {
        ActivityController<CreateQuestionnaireActivity> create = details("Picnic day", 7);
        assertEquals("Picnic day", ((TextView) create.get().findViewById(R.id.questionnaireTitle)).getText().toString());

        CreateMcqsActivity mcq = editor(create, R.id.fabMcq);
        choice(mcq, "Will your child come?", 0, "Yes", "No");
        // The editor finishes with result code 11 after a valid single-choice question.
        assertEquals(11, shadowOf(mcq).getResultCode());
        back(create);
        CreateMcqsActivity text = editor(create, R.id.fabText);
        ((EditText) text.findViewById(R.id.imageQuestionEdt)).setText("What should we bring?");
        shadowOf(text).clickMenuItem(R.id.action_update);
        back(create);
        // rows checks that the create screen's list now holds both questions.
        rows(create.get(), R.id.recyclerView, 2);
        assertEquals(View.GONE, create.get().findViewById(R.id.noQuestionText).getVisibility());

        shadowOf(create.get()).clickMenuItem(R.id.action_update);
        // Posting is asynchronous; the screen finishing marks a successful post.
        waitFor(create.get()::isFinishing);

        SignIn.signIn("parent1", "Parent@123");
        QuestionnairesActivity parent = Robolectric.buildActivity(QuestionnairesActivity.class, listOf(2001L, false)).setup().get();
        // The new questionnaire appears at row 1 of the parent's two rows.
        assertEquals("Picnic day", title(rows(parent, R.id.questionnairesRecyclerView, 2), 1));
        row(rows(parent, R.id.questionnairesRecyclerView, 2), 1).performClick();
        QuestionnaireActivity answer = Robolectric.buildActivity(QuestionnaireActivity.class,
                shadowOf(parent).getNextStartedActivity()).setup().get();
        // Title, the choice with its two options, the text question with its answer box.
        android.view.View yes = row(rows(answer, R.id.questionsRecyclerView, 6), 2);
        // Row 2 of the six is the first option of the choice question.
        assertEquals("Yes", ((TextView) yes).getText().toString());
    }

    @Test
    public void theSheetNeedsAllDetailsAndTodayOrALaterDay() throws Exception {
        sheet().findViewById(R.id.saveButton).performClick();
        // An empty sheet is refused with a toast.
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());

        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());   // the device's clock is now
        pick(day(-1));
        TextView date = sheet().findViewById(R.id.textDate);
        // A past day is rejected, and the date field keeps its prompt text.
        assertEquals(list.getString(R.string.select_a_date), date.getText().toString());
        pick(day(0));
        // Today is accepted, so the field no longer shows the prompt.
        assertFalse(list.getString(R.string.select_a_date).equals(date.getText().toString()));
        ((EditText) sheet().findViewById(R.id.questionnaireTitle)).setText("Today only");
        sheet().findViewById(R.id.saveButton).performClick();
        // A title without a description is still refused, and no screen starts.
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theSheetOutlivesARotationWithItsType() throws Exception {
        // recreate builds a new activity instance, so list is read again before the sheet is used.
        screen.recreate();
        list = screen.get();
        Intent next = details("Picnic day", 1).getIntent();
        // The extra's key is the string resource type, and its value is Questionnaire.
        assertEquals("Questionnaire", next.getStringExtra(list.getString(R.string.type)));
    }

    @Test
    public void aQuestionNeedsTextATypeAndTwoOptions() throws Exception {
        ActivityController<CreateQuestionnaireActivity> create = details("Picnic day", 1);
        CreateMcqsActivity mcq = editor(create, R.id.fabMcq);
        choice(mcq, "Will your child come?", 0, "Yes");
        // A single option is refused with a toast, and the editor stays open.
        assertEquals("Options should be more than two.", ShadowToast.getTextOfLatestToast());
        assertFalse(mcq.isFinishing());

        CreateMcqsActivity untyped = editor(create, R.id.fabMcq);
        ((EditText) untyped.findViewById(R.id.optionEdtText)).setText("Yes");
        untyped.findViewById(R.id.addOption).performClick();
        ((EditText) untyped.findViewById(R.id.optionEdtText)).setText("No");
        untyped.findViewById(R.id.addOption).performClick();
        shadowOf(untyped).clickMenuItem(R.id.action_update);
        // With options but no question text or type, both fields get errors and the editor does
        // not finish.
        assertNotNull(((EditText) untyped.findViewById(R.id.qNameText)).getError());
        assertNotNull(((TextView) untyped.findViewById(R.id.selectedType)).getError());
        assertFalse(untyped.isFinishing());

        CreateMcqsActivity text = editor(create, R.id.fabText);
        shadowOf(text).clickMenuItem(R.id.action_update);
        // An empty text question is not saved either.
        assertFalse(text.isFinishing());
    }

    @Test
    public void aQuestionIsViewedEditedInPlaceAndDeleted() throws Exception {
        ActivityController<CreateQuestionnaireActivity> create = details("Picnic day", 1);
        // Type 1 gives a multiple-choice question, which the details screen below checks.
        choice(editor(create, R.id.fabMcq), "Will your child come?", 1, "Yes", "No");
        back(create);
        View question = row(rows(create.get(), R.id.recyclerView, 1), 0);

        question.findViewById(R.id.viewButton).performClick();
        QuestionDetailsActivity details = Robolectric.buildActivity(QuestionDetailsActivity.class,
                shadowOf(create.get()).getNextStartedActivity()).setup().get();
        assertEquals("(Multiple choice)", ((TextView) details.findViewById(R.id.questionTypeText)).getText().toString());

        question.findViewById(R.id.editButton).performClick();
        CreateMcqsActivity edit = Robolectric.buildActivity(CreateMcqsActivity.class,
                shadowOf(create.get()).getNextStartedActivity()).setup().get();
        EditText text = edit.findViewById(R.id.qNameText);
        assertEquals("Will your child come?", text.getText().toString());
        // The edit saves over the same question, so the list keeps one row showing the new text
        // with its "1. " number.
        text.setText("Will your child come to the picnic?");
        shadowOf(edit).clickMenuItem(R.id.action_update);
        back(create);
        assertEquals("1. Will your child come to the picnic?", ((TextView) row(rows(create.get(), R.id.recyclerView, 1), 0)
                .findViewById(R.id.questionText)).getText().toString());

        row(rows(create.get(), R.id.recyclerView, 1), 0).findViewById(R.id.deleteButton).performClick();
        // Idling shows the confirm dialog, and its positive button deletes the question.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, rows(create.get(), R.id.recyclerView, 0).getAdapter().getItemCount());
        // Once the list is empty, the no-questions text shows again.
        assertEquals(View.VISIBLE, create.get().findViewById(R.id.noQuestionText).getVisibility());
    }

    @Test
    public void aPostThatFailsKeepsTheScreenAndSaysWhy() throws Exception {
        ActivityController<CreateQuestionnaireActivity> create = details("Picnic day", 1);
        choice(editor(create, R.id.fabMcq), "Will your child come?", 0, "Yes", "No");
        back(create);
        SchoolApiServer.stop();
        try {
            shadowOf(create.get()).clickMenuItem(R.id.action_update);
            String network = create.get().getString(R.string.please_check_network_connection);
            waitFor(() -> network.equals(ShadowToast.getTextOfLatestToast()));
            // A failed post shows the network toast and leaves the create screen open so the work
            // is not lost.
            assertFalse(create.get().isFinishing());
        } finally {
            SchoolApiServer.start();
        }
    }
}
