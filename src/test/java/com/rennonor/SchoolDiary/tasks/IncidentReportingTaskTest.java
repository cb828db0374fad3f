/*
 * Checks the incident reporting task that the app's data tasks component hands out after a teacher
 * signs in, against a freshly reset SchoolApiServer. Each task call takes a callback, and
 * AppTestSupport.await turns it into a return value. Lists come back as Result.Ok on success,
 * Result.Error when the server answers with a failure status, and Result.Exception when the server
 * can't be reached; post and delete come back as a Boolean. setUp must reset the server before
 * signing in, and sign in before fetching the task, because every call is made as that signed-in
 * teacher.
 */
package com.rennonor.SchoolDiary.tasks;

import static com.rennonor.SchoolDiary.AppTestSupport.await;
import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.AppTestSupport;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.schoolapi.SchoolApiServer;

/** The incident reports task as AppRennonor.dataTasksComponent hands it out, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class IncidentReportingTaskTest {
    /**
     * The user id passed to every task call in both tests.
     */
    private static final long TEACHER = 1003L;
    private IIncidentReportingTask task;

    @Before
    public void setUp() throws Exception {
        freshServer();
        // Building and setting up the home activity with the sign-in intent also starts the sync
        // whose stored children and contacts the first test later reads through
        // loadContactsFromDb.
        Robolectric.buildActivity(NewHomeActivity.class, SignIn.signIn("teacher1", "Teach@123")).setup();
        task = ((AppRennonor) RuntimeEnvironment.getApplication()).getDataTasksComponent().getIncidentReportingTask();
    }

    /**
     * The cast assumes success: a Result.Error or Result.Exception throws ClassCastException here,
     * so the test fails instead of comparing an empty list.
     */
    private static List<String> descriptions(Result<ArrayList<IncidentReportResponse>> result) {
        List<String> out = new ArrayList<>();
        for (IncidentReportResponse r : ((Result.Ok<ArrayList<IncidentReportResponse>>) result).getValue()) out.add(r.getDescription());
        return out;
    }

    @Test
    public void postedAndDeletedReportsShowInTheListsAndParticipantsComeFromTheLocalDatabase() throws Exception {
        assertEquals(3, ((Result.Ok<ArrayList<?>>) await(c -> task.getIncidentTypes(TEACHER, c))).getValue().size());
        Result<ArrayList<IncidentReportResponse>> before = await(c -> task.getIncidents(TEACHER, c));
        // The list is newest first; the checks below depend on this when they take index 0 as the
        // latest report.
        assertEquals(Arrays.asList("Fever after lunch, sent home", "Scraped knee at the playground"), descriptions(before));

        // The test never reads an id from this object; it takes the id of the posted report from
        // the server's list afterwards.
        IncidentReportResponse report = new IncidentReportResponse(null, 4001L, "Fell from the swing", "2024-11-06T09:00:00",
                new ArrayList<>(Arrays.asList(2002L)), null, null);
        assertTrue(AppTestSupport.<Boolean>await(c -> task.postIncidence(TEACHER, report, c)));
        Result<ArrayList<IncidentReportResponse>> after = await(c -> task.getIncidents(TEACHER, c));
        // Index 0 is the report just posted, because the list is ordered newest first.
        IncidentReportResponse posted = ((Result.Ok<ArrayList<IncidentReportResponse>>) after).getValue().get(0);
        assertEquals("Fell from the swing", posted.getDescription());
        String latestBefore = ((Result.Ok<ArrayList<IncidentReportResponse>>) before).getValue().get(0).getCreatedOn();
        // The cutoff is the createdOn of the newest report from before the post, so only the new
        // report is strictly newer; the cutoff report itself is left out.
        assertEquals(Arrays.asList("Fell from the swing"), descriptions(await(c -> task.getIncidentsNewerThan(TEACHER, latestBefore, c))));
        // Cutting off at the new report's own createdOn gives back exactly the two earlier
        // reports, so that boundary is exclusive as well.
        assertEquals(descriptions(before), descriptions(await(c -> task.getIncidentsOlderThan(TEACHER, posted.getCreatedOn(), c))));

        assertTrue(AppTestSupport.<Boolean>await(c -> task.deleteIncident(TEACHER, posted.getId(), c)));
        // After the delete, the list matches the first fetch again, in the same order.
        assertEquals(descriptions(before), descriptions(await(c -> task.getIncidents(TEACHER, c))));

        // The school's children, then the contacts, that the home screen's sync stored are who can take part.
        waitFor(() -> task.loadContactsFromDb(TEACHER).size() == 4 + 7);
        assertTrue(task.loadContactsFromDb(TEACHER).get(0) instanceof Child);
        // The children fill indices 0 to 3, so the first contact sits at index 4.
        assertTrue(task.loadContactsFromDb(TEACHER).get(4) instanceof MyContact);
    }

    @Test
    public void refusedReportsServerFaultsAndOutagesComeBackAsErrors() throws Exception {
        IncidentReportResponse unknownType = new IncidentReportResponse(null, 9999L, "?", "2024-11-06T09:00:00", new ArrayList<>(), null, null);
        // An incident type that the server doesn't list is refused, and post reports false.
        assertFalse(AppTestSupport.<Boolean>await(c -> task.postIncidence(TEACHER, unknownType, c)));
        assertFalse(AppTestSupport.<Boolean>await(c -> task.deleteIncident(TEACHER, 123456L, c)));
        // failNext makes only the next request answer 500 with that body; getIncidents maps it to
        // Result.Error, not Result.Exception.
        SchoolApiServer.failNext(500, "{\"message\":\"An error has occurred.\"}");
        assertTrue(await(c -> task.getIncidents(TEACHER, c)) instanceof Result.Error);

        // Once the server is stopped, requests fail at the connection: a list call yields
        // Result.Exception, while delete can only report false.
        SchoolApiServer.stop();
        try {
            assertTrue(await(c -> task.getIncidentTypes(TEACHER, c)) instanceof Result.Exception);
            assertFalse(AppTestSupport.<Boolean>await(c -> task.deleteIncident(TEACHER, 4101L, c)));
        } finally {
            // The restart sits in finally so that the server runs again even when an assertion
            // above fails.
            SchoolApiServer.start();
        }
    }
}
