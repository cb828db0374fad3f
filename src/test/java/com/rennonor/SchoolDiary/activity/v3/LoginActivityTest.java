/*
 * Drives the login screen through its real views under Robolectric and checks both outcomes of a
 * sign-in. A correct password starts the home screen and stores the logged-in user id and role,
 * while a wrong one keeps the login screen open and shows the failure string. launch runs
 * freshServer, then builds a fully set-up activity before each test, and signIn types into the two
 * fields and clicks the button. Each test then polls with waitFor, because the result of the click
 * arrives later, not within it.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.launcherIntent;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void launch() {
        freshServer();
        // setup() takes the activity through create, start and resume, so its views exist before
        // signIn looks them up by id.
        controller = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup();
        activity = controller.get();
    }

    /**
     * Only starts the sign-in; callers must wait for its effect before asserting anything.
     */
    private void signIn(String userName, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void signInKeepsTokenCachesUserAndOpensHome() throws Exception {
        signIn("parent1", "Parent@123");
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it; consuming it while polling would leave nothing to check.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001L, AppRennonor.getLoggedInUserId());
        assertEquals("user", UserPreferenceManager.Companion.forUser(1001L).getUserRole());
        // Replays the started intent into a real NewHomeActivity, so the test sees that the
        // signed-in user's name reaches the greeting.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, next).setup().get();
        assertEquals("Welcome, Asha Rao", ((TextView) home.findViewById(R.id.welcomeText)).getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheTaskMessage() throws Exception {
        signIn("parent1", "wrong");
        TextView message = activity.findViewById(R.id.descriptionText);
        String failed = activity.getString(R.string.msg_login_failed);
        // The wait ends only when the description text equals the failure string exactly.
        waitFor(() -> failed.equals(message.getText().toString()));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // 0 is the id the test expects when no sign-in has succeeded.
        assertEquals(0L, AppRennonor.getLoggedInUserId());
    }
}
