package com.rennonor.SchoolDiary;

import static com.rennonor.SchoolDiary.AppTestSupport.launcherIntent;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.rennonor.SchoolDiary.activity.v3.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Signs in on the login screen as a user does; returns the intent of the home screen it opens. */
public final class SignIn {
    private SignIn() {
    }

    public static Intent signIn(String userName, String password) throws Exception {
        // The view model factory is a singleton that keeps the first application it was given; each
        // test has its own application (and tasks component), so the factory is made anew.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // The user before has signed out: a user still signed in is sent home at once.
        PreferenceManagerKt.INSTANCE.setAuthorization(null, 0L, RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        // Started activities are kept app-wide: those that earlier screens started are passed over.
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
