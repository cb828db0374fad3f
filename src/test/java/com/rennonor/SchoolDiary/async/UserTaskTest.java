/*
 * Covers UserTask's account calls as the app makes them, from login and OTP-based password
 * recovery to profile, guardian, link, message and credential calls. Each result is taken from an
 * Outcome via run. List results are parsed as JSON and searched with byId. The recovery tests run
 * without signing in, while the others call signIn first so a token is stored. The last two tests
 * store a stale token and stop the stub server to check how those failures reach the listener.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.async.Outcome.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.pojo.ContactUs;
import com.rennonor.SchoolDiary.pojo.ExternalLinks;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.Profile;
import com.rennonor.SchoolDiary.pojo.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.schoolapi.SchoolApiServer;

/** The account tasks of UserTask, each called as the app calls it, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class UserTaskTest {
    private static final long PARENT = 1001L;
    private Activity activity;

    @Before
    public void setUp() {
        freshServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Unlike Outcome.signIn, this helper stores no token itself. Tests use it to check which
     * password the server accepts.
     */
    private Outcome logIn(String userName, String password) throws Exception {
        Outcome outcome = new Outcome();
        return run(new UserTask.LogInTask(activity, userName, password, "1.0", outcome), outcome);
    }

    /**
     * Reads PARENT's user record. The result is used directly, so the call must succeed; a failed
     * call leaves value null.
     */
    private UserResponse currentUser() throws Exception {
        Outcome outcome = new Outcome();
        return (UserResponse) run(new UserTask.CurrentUserTask(outcome, PARENT), outcome).value;
    }

    private JsonArray guardians() throws Exception {
        Outcome outcome = new Outcome();
        return new JsonParser().parse((String) run(new UserTask.GetAuthorizedPeopleList(activity, outcome, PARENT), outcome).value).getAsJsonArray();
    }

    private JsonArray links() throws Exception {
        Outcome outcome = new Outcome();
        return new JsonParser().parse((String) run(new UserTask.GetAllExternalLinksList(activity, outcome, PARENT), outcome).value).getAsJsonArray();
    }

    /**
     * Linear search for the first element whose numeric id matches, returning null when none does;
     * the delete checks rely on that null. Each element must have an id field.
     */
    private static JsonObject byId(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void passwordResetByPhoneWithOtpChangesThePassword() throws Exception {
        String phone = "9876543210";
        Outcome requested = new Outcome();
        // Recovery runs with nobody signed in. The OTP is then read back from the stub rather than
        // from a message.
        assertTrue(run(new UserTask.RequestOTPTask(activity, phone, requested, 0L), requested).ok);
        String otp = SchoolApiServer.lastOtp(phone);

        Outcome verified = new Outcome();
        assertTrue(run(new UserTask.VerifyOTPTask(activity, otp, phone, verified, 0L), verified).ok);
        Outcome reset = new Outcome();
        run(new UserTask.ResetPasswordTask(activity, phone, otp, "Fresh@456", reset, 0L), reset);

        // The reset hands back an Authorization for the account that owns the phone, here PARENT.
        assertEquals(PARENT, ((Authorization) reset.value).getUserId());
        assertTrue(logIn("parent1", "Fresh@456").ok);
        // The old password now fails, which shows that the reset replaced it rather than adding a
        // second one.
        Outcome old = logIn("parent1", "Parent@123");
        assertEquals(activity.getString(R.string.msg_login_failed), old.error);
    }

    @Test
    public void passwordRecoveryByEmailIssuesAnOtp() throws Exception {
        String email = "parent1@greenfield.example";
        Outcome requested = new Outcome();
        assertTrue(run(new UserTask.RequestOTPOnMailTask(activity, email, requested, 0L), requested).ok);
        assertNotNull(SchoolApiServer.lastOtp(email));
        Outcome forgot = new Outcome();
        // A successful ForgotPasswordTask delivers an empty string as its value.
        assertEquals("", run(new UserTask.ForgotPasswordTask(activity, email, forgot, 0L), forgot).value);
    }

    @Test
    public void passwordRecoveryMistakesGetTheTasksMessages() throws Exception {
        String notRegistered = activity.getString(R.string.this_mobile_number_is_not_registered);
        String invalidEmail = activity.getString(R.string.please_enter_a_valid_email_id_or_contact_your_admin);
        Outcome unknownPhone = new Outcome();
        // An unregistered number still ends in onSuccess, with the not-registered message as its
        // value rather than as an error.
        assertEquals(notRegistered, run(new UserTask.RequestOTPTask(activity, "5550000", unknownPhone, 0L), unknownPhone).value);
        Outcome unknownEmail = new Outcome();
        // An unknown email likewise reaches onSuccess, carrying the invalid-email message.
        assertEquals(invalidEmail, run(new UserTask.ForgotPasswordTask(activity, "nobody@x.example", unknownEmail, 0L), unknownEmail).value);

        // A phone number with + reaches the server as written.
        Outcome plus = new Outcome();
        run(new UserTask.RequestOTPTask(activity, "+447700900123", plus, 0L), plus);
        // lastOtp is keyed by the exact string sent, so a hit shows that the + reached the stub
        // unchanged.
        assertNotNull(SchoolApiServer.lastOtp("+447700900123"));

        Outcome wrongOtp = new Outcome();
        assertFalse(run(new UserTask.VerifyOTPTask(activity, "111111", "9876543210", wrongOtp, 0L), wrongOtp).ok);
        Outcome resetUnknown = new Outcome();
        run(new UserTask.ResetPasswordTask(activity, "5550000", "111111", "x", resetUnknown, 0L), resetUnknown);
        // An unknown number in a reset comes back as an error, with the same invalid-email text
        // used for unknown emails.
        assertEquals(invalidEmail, resetUnknown.error);
        Outcome resetWrongOtp = new Outcome();
        run(new UserTask.ResetPasswordTask(activity, "9876543210", "111111", "x", resetWrongOtp, 0L), resetWrongOtp);
        assertFalse(resetWrongOtp.ok);
        // A 200 whose body is plain text rather than JSON is not treated as a successful reset.
        SchoolApiServer.failNext(200, "OK");
        Outcome resetPlainText = new Outcome();
        assertFalse(run(new UserTask.ResetPasswordTask(activity, "9876543210", "111111", "x", resetPlainText, 0L), resetPlainText).ok);
        // The original password still works, so none of the failed resets changed it.
        assertTrue(logIn("parent1", "Parent@123").ok);
        // A login that the server refuses with a 500 naming the failure.
        SchoolApiServer.failNext(500, "\"failure\"");
        // A 500 on login maps to the same failed-login message as wrong credentials.
        assertEquals(activity.getString(R.string.msg_login_failed), logIn("parent1", "Parent@123").error);
    }

    @Test
    public void profileAndLocationUpdatesChangeTheUser() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Outcome profile = new Outcome();
        // The update is checked by reading the current user again, not only by the task's ok flag.
        run(new UserTask.UpdateProfileTask(activity, new Profile("Renée", "Rao", "renee@greenfield.example", "9876543210"), profile, PARENT), profile);
        assertTrue(profile.ok);
        assertEquals("Renée", currentUser().getFirstName());

        Outcome location = new Outcome();
        // UpdateUserLocationTask takes its body as a ready JSON string and no context; here the
        // body carries only lastName.
        run(new UserTask.UpdateUserLocationTask("{\"lastName\":\"Menon\"}", location, PARENT), location);
        assertTrue(location.ok);
        assertEquals("Menon", currentUser().getLastName());
    }

    @Test
    public void authorisedGuardiansFollowEachAddUpdateAndDelete() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Outcome added = new Outcome();
        // Added with a null id. The id assigned by the server is read from the response and reused
        // in the update and delete below.
        run(new UserTask.AddAuthorizedPeople(activity, new AuthorizedGaurdian(null, 2001L, "Meena", "Iyer", "Aunt", "9876500099"), added, PARENT), added);
        long id = new JsonParser().parse((String) added.value).getAsJsonObject().get("id").getAsLong();
        assertEquals("Meena", byId(guardians(), id).get("firstName").getAsString());

        Outcome updated = new Outcome();
        run(new UserTask.UpdateAuthorizedPeople(activity, new AuthorizedGaurdian(id, 2001L, "Meenakshi", "Iyer", "Aunt", "9876500099"), updated, PARENT), updated);
        assertEquals("Meenakshi", byId(guardians(), id).get("firstName").getAsString());

        Outcome forChild = new Outcome();
        // The admin listing takes the child id, 2001, which is the child the guardian was added
        // for.
        run(new UserTask.GetAuthorizedPeopleListForAdmin(activity, 2001L, forChild, PARENT), forChild);
        assertNotNull(byId(new JsonParser().parse((String) forChild.value).getAsJsonArray(), id));

        Outcome deleted = new Outcome();
        assertTrue(run(new UserTask.DeleteAuthorizedPeople(activity, id, deleted, PARENT), deleted).ok);
        assertNull(byId(guardians(), id));
        // Guardian 701 is still listed, so the delete removed only the one entry.
        assertNotNull(byId(guardians(), 701L));
    }

    @Test
    public void externalLinksFollowEachAddUpdateAndDelete() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Outcome added = new Outcome();
        // The false flag adds a link. Passing the returned id with true below edits that link,
        // which the unchanged count of two confirms.
        run(new UserTask.AddExternalLinks(activity, new ExternalLinks(0, "https://diary.example/menu", "Lunch menu"), false, added, PARENT), added);
        long id = new JsonParser().parse((String) added.value).getAsJsonObject().get("id").getAsLong();
        // Two links: the one already listed plus the new one.
        assertEquals(2, links().size());

        Outcome updated = new Outcome();
        run(new UserTask.AddExternalLinks(activity, new ExternalLinks(id, "https://diary.example/menu", "Menu"), true, updated, PARENT), updated);
        assertEquals("Menu", byId(links(), id).get("description").getAsString());
        assertEquals(2, links().size());

        Outcome deleted = new Outcome();
        assertTrue(run(new UserTask.DeleteExternalLinks(activity, id, deleted, PARENT), deleted).ok);
        assertNull(byId(links(), id));
    }

    @Test
    public void schoolInfoAndVersionComeFromTheServer() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Outcome school = new Outcome();
        run(new UserTask.GetSchoolInfo(school, PARENT), school);
        assertEquals("Greenfield Public School", new JsonParser().parse((String) school.value).getAsJsonObject().get("name").getAsString());

        Outcome version = new Outcome();
        // The version check's value is a boxed true from onSuccess(boolean), so assertEquals
        // compares it as an object.
        assertEquals(true, run(new UserTask.VersionUpgradeTask(activity, version, PARENT), version).value);
    }

    @Test
    public void contactUsStoresTheMessageAndARefusedSendIsAnError() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Outcome sent = new Outcome();
        assertEquals(true, run(new UserTask.ContactUsMessage(activity, new ContactUs("Bus", "The bus was late."), sent, PARENT), sent).value);
        // contactMessages exposes what the stub stored for the user, so the text is checked on the
        // server side.
        assertTrue(SchoolApiServer.contactMessages(PARENT).get(0).contains("The bus was late."));

        Outcome refused = new Outcome();
        assertFalse(run(new UserTask.ContactUsMessage(activity, new ContactUs("", ""), refused, PARENT), refused).ok);
        // The count stays at one, so the refused empty message was not stored.
        assertEquals(1, SchoolApiServer.contactMessages(PARENT).size());
    }

    @Test
    public void readMessagesListTheirViewersAndThreadsDelete() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Outcome marked = new Outcome();
        // Message ids go in as a list of longs, while the viewer lookup below takes the id as a
        // string.
        assertTrue(run(new UserTask.SendViewMessageList(activity, new ArrayList<>(Arrays.asList(101L, 102L)), marked, PARENT), marked).ok);
        Outcome viewers = new Outcome();
        run(new UserTask.GetMessageViewedList(activity, "102", viewers, PARENT), viewers);
        JsonArray list = new JsonParser().parse((String) viewers.value).getAsJsonArray();
        assertEquals(PARENT, list.get(0).getAsJsonObject().get("userId").getAsLong());

        Outcome deleted = new Outcome();
        assertTrue(run(new UserTask.DeleteMessageFromServer(new WeakReference<>(activity), 501L, deleted, PARENT), deleted).ok);
        Outcome again = new Outcome();
        // Deleting the same thread a second time fails, which shows that the first delete really
        // removed it.
        assertFalse(run(new UserTask.DeleteMessageFromServer(new WeakReference<>(activity), 501L, again, PARENT), again).ok);
        // A DELETE with a body.
        assertEquals(200, NetworkUtils.sendHttpDelete("https://portal.schoolapp.example/tenant/api/thread?id=502", "{\"id\":502}", PARENT).getResponseCode());
    }

    @Test
    public void paymentGatewayCredentialsComeFromTheServer() throws Exception {
        Outcome.signIn(activity, "parent1", "Parent@123");
        Outcome config = new Outcome();
        run(new UserTask.GetFeesCredentials(activity, config, PARENT), config);
        assertEquals("SANDBOX", ((FeesConfigData) config.value).getEnvironment());
    }

    @Test
    public void callsWithoutAValidTokenAreRefused() throws Exception {
        // A token that was never issued is stored without logging in, so every call below is
        // refused.
        PreferenceManagerKt.INSTANCE.setAuthorization("stale-token", PARENT, activity);
        Outcome user = new Outcome();
        assertFalse(run(new UserTask.CurrentUserTask(user, PARENT), user).ok);
        Outcome links = new Outcome();
        run(new UserTask.GetAllExternalLinksList(activity, links, PARENT), links);
        assertFalse(links.ok);
        // The links refusal arrives with no error text, that is, through onError() or
        // onUnauthorized().
        assertNull(links.error);
        Outcome contact = new Outcome();
        assertFalse(run(new UserTask.ContactUsMessage(activity, new ContactUs("Bus", "Late"), contact, PARENT), contact).ok);
    }

    @Test
    public void aServerThatIsDownGivesTheNetworkMessage() throws Exception {
        // Signing in before the stub is stopped keeps a token in place, so the failures below come
        // from the connection, not from authorization.
        Outcome.signIn(activity, "parent1", "Parent@123");
        String network = activity.getString(R.string.please_check_network_connection);
        SchoolApiServer.stop();
        try {
            assertEquals(network, logIn("parent1", "Parent@123").error);
            Outcome links = new Outcome();
            assertEquals(network, run(new UserTask.GetAllExternalLinksList(activity, links, PARENT), links).error);
            Outcome profile = new Outcome();
            run(new UserTask.UpdateProfileTask(activity, new Profile("Asha", "Rao", "a@x.example", "1"), profile, PARENT), profile);
            assertEquals(network, profile.error);
        } finally {
            // Restarted in finally, even when an assertion throws.
            SchoolApiServer.start();
        }
    }
}
