/*
 * Drives the questionnaire list and single-questionnaire view models as a signed-in parent for one
 * child, against a freshly reset school API server. The list and load helpers build a new view
 * model, call its getters, start a load and poll with waitFor until the LiveData holds a value.
 * Posts go through postEntry with rows shaped like QuestionnaireActivity's adapter output. A
 * reload then shows what the server stored.
 */
package com.rennonor.SchoolDiary.viewmodels;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.pojo.IQuestionListItem;
import com.rennonor.SchoolDiary.pojo.QuestionListItemType;
import com.rennonor.SchoolDiary.pojo.QuestionOptionListItem;
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The questionnaire view models over QuestionnairesTask, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairesViewModelTest {
    /**
     * The child id that every load and post is made for.
     */
    private static final long ANYA = 2001L;

    private AppRennonor app;

    @Before
    public void setUp() throws Exception {
        freshServer();
        app = (AppRennonor) RuntimeEnvironment.getApplication();
        SignIn.signIn("parent1", "Parent@123");
    }

    private List<QuestionnaireResponse> list(boolean submittedOnly) throws Exception {
        QuestionnairesActivityViewModel viewModel = new QuestionnairesActivityViewModel(app);
        viewModel.getLoading();
        viewModel.getQuestionnaires();
        // submittedOnly picks between open and already submitted questionnaires; the title string
        // is passed as given.
        viewModel.loadQuestionnaires(ANYA, submittedOnly, "Questionnaire");
        // waitFor stops only on a non-empty list, so a load that finds no questionnaires never
        // satisfies it.
        waitFor(() -> !viewModel.getQuestionnaires().getValue().isEmpty());
        return viewModel.getQuestionnaires().getValue();
    }

    private QuestionnaireActivityViewModel load(long id) throws Exception {
        QuestionnaireActivityViewModel viewModel = new QuestionnaireActivityViewModel(app);
        viewModel.getLoading();
        viewModel.getError();
        viewModel.getPosted();
        viewModel.getQuestionnaire();
        viewModel.loadQuestionnaire(id, ANYA);
        // Waits until a questionnaire is published, so callers can read
        // getQuestionnaire().getValue() without a null check.
        waitFor(() -> viewModel.getQuestionnaire().getValue() != null);
        return viewModel;
    }

    /** The rows that QuestionnaireActivity makes of the options, answered as the adapter does. */
    private static ArrayList<IQuestionListItem> answers(long... checked) {
        // Each checked option id becomes a SINGLE_OPTION row with value "checked", question id 0
        // and empty text, and the option id is what identifies the answer.
        ArrayList<IQuestionListItem> rows = new ArrayList<>();
        for (long optionId : checked) {
            rows.add(new QuestionOptionListItem(QuestionListItemType.SINGLE_OPTION, 0L, "", optionId, "checked", null, null));
        }
        return rows;
    }

    @Test
    public void listsOpenQuestionnairesAndTheSubmittedOnesApart() throws Exception {
        List<QuestionnaireResponse> open = list(false);
        assertEquals(1, open.size());
        assertEquals("Lunch menu survey", open.get(0).getTitle());
        // The one open questionnaire can still be submitted; the submitted one below can't.
        assertTrue(open.get(0).getCanSubmit());

        List<QuestionnaireResponse> submitted = list(true);
        assertEquals(1, submitted.size());
        assertEquals("Sports day feedback", submitted.get(0).getTitle());
        assertTrue(submitted.get(0).getSubmitted());
        assertFalse(submitted.get(0).getCanSubmit());
    }

    @Test
    public void postedEntryIsReportedAndTheServerListsItAsSubmitted() throws Exception {
        QuestionnaireActivityViewModel viewModel = load(3001L);
        ArrayList<IQuestionListItem> rows = answers(3022L, 3023L, 3025L);
        // A text answer for option 3026 of question 3013. The next row repeats that option with a
        // null value, and the reload still reads "Peanuts", so the null row doesn't clear it.
        rows.add(new QuestionOptionListItem(QuestionListItemType.TEXT_OPTION, 3013L, null, 3026L, "Peanuts", null, null));
        rows.add(new QuestionOptionListItem(QuestionListItemType.TEXT_OPTION, 3013L, null, 3026L, null, null, null));
        viewModel.postEntry(rows, ANYA);
        // Success shows only through posted turning TRUE; error stays null when the post is
        // accepted.
        waitFor(() -> Boolean.TRUE.equals(viewModel.getPosted().getValue()));
        assertEquals(null, viewModel.getError().getValue());

        QuestionnaireResponse again = load(3001L).getQuestionnaire().getValue();
        assertTrue(again.getSubmitted());
        assertFalse(again.getCanSubmit());
        // On the first question, the option whose id was checked reads "checked", and the one left
        // out stays null.
        assertEquals("checked", again.getQuestions().get(0).getOptions().get(1).getValue());
        assertEquals(null, again.getQuestions().get(0).getOptions().get(0).getValue());
        assertEquals("Peanuts", again.getQuestions().get(2).getOptions().get(0).getValue());
        // The submitted list grows from one questionnaire to two.
        assertEquals(2, list(true).size());
    }

    @Test
    public void refusedEntryIsAnErrorAndNotReportedAsPosted() throws Exception {
        // Two options of one single-choice question: the server refuses the entry.
        QuestionnaireActivityViewModel viewModel = load(3001L);
        viewModel.postEntry(answers(3021L, 3022L), ANYA);
        // A refusal shows up in error; posted may stay null or hold false, so the check is only
        // that it isn't TRUE.
        waitFor(() -> viewModel.getError().getValue() != null);
        assertNotEquals(Boolean.TRUE, viewModel.getPosted().getValue());
        // A fresh load shows that the refused entry left the questionnaire unsubmitted on the
        // server.
        assertFalse(load(3001L).getQuestionnaire().getValue().getSubmitted());
    }
}
