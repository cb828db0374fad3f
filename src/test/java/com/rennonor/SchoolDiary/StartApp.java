/*
 * Boots the app under Robolectric against the stub school API and prints each visible screen's
 * text views to standard output. The launcher activity's class is resolved from the manifest's
 * intent, then built, set up and printed. When a user is given, the test submits the form and
 * waits until either an activity is started or the description text changes.
 */
package com.rennonor.SchoolDiary;

import static com.rennonor.SchoolDiary.AppTestSupport.launcherIntent;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.schoolapi.SchoolApiServer;

/**
 * Starts the app as a device would: the stub school API, then the activity that the manifest
 * names as MAIN/LAUNCHER, and prints what each screen shows. With -Dstart.user and
 * -Dstart.password it signs in through the form and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SchoolApiServer.start();
        Activity login = Robolectric.buildActivity(launcherActivity(), launcherIntent()).setup().get();
        print(login);
        String user = System.getProperty("start.user");
        // Without start.user the run ends after the first screen; a missing start.password becomes
        // an empty password.
        if (user == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
        login.findViewById(R.id.loginButton).performClick();
        TextView message = login.findViewById(R.id.descriptionText);
        // The text is captured before the click, so a changed message ends the wait even when no
        // screen is started.
        CharSequence before = message.getText();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || !before.equals(message.getText()));
        Intent next = shadowOf(login).getNextStartedActivity();
        // Null means only the message changed, so the login screen is printed again to show it.
        if (next == null) {
            print(login);
        } else {
            print(Robolectric.buildActivity(launched(next), next).setup().get());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        return launched(launcherIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launched(Intent intent) throws ClassNotFoundException {
        // Loads the activity class by the name in the intent's component.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in parentheses, e.g. an empty field prints "EditText:
            // (hint)", or "(null)" when it has no hint.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
