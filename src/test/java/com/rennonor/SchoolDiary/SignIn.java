package com.rennonor.SchoolDiary;

import static com.rennonor.SchoolDiary.AppTestSupport.launcherIntent;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.rennonor.SchoolDiary.activity.v3.LoginActivity;

import org.robolectric.Robolectric;

/** Signs in on the login screen as a user does; returns the intent of the home screen it opens. */
public final class SignIn {
    private SignIn() {
    }

    public static Intent signIn(String userName, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
