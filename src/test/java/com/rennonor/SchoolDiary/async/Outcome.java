/*
 * Collects the result of the app's async tasks by implementing many listener interfaces at once.
 * Every onSuccess goes to success, and every onError or onUnauthorized goes to failure. run
 * executes a task and waits on the volatile done flag. signIn uses run for a login and stores the
 * returned token so that later tasks are authorized. One Outcome serves one task, since done is
 * never cleared and a second wait would return at once.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;

import android.content.Context;
import android.os.AsyncTask;

import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.UserResponse;

/** Records what a task hands its listener: success with a value, or an error with its text. */
class Outcome implements CustomListener.LogInListener, CustomListener.UserListener, CustomListener.StringListener,
        CustomListener.RequestOTPListener, CustomListener.VerifyOTPListener, CustomListener.ForgotPasswordListener,
        CustomListener.SignupListener, CustomListener.ResponseListener, CustomListener.AddAuthorizedListener,
        CustomListener.DeleteAuthorizedListener, CustomListener.ExternalLinksListener,
        CustomListener.AddExternalLinkListener, CustomListener.DeleteExternalLinksListener,
        CustomListener.GetMessageViewListener, CustomListener.SendViewMessageListener,
        CustomListener.ContactUsListener, CustomListener.VersionUpgradeListener, CustomListener.FeesConfigDataListener,
        CustomListener.AttendancePostListener, CustomListener.SingleStaffAttendancePostListener {
    /**
     * Volatile and written last in success and failure. A thread that sees it true therefore also
     * sees ok, value and error, which are plain fields.
     */
    volatile boolean done;
    boolean ok;
    boolean unauthorized;
    Object value;
    String error;

    /**
     * Sets done after the other fields; if done were set first, run could return before value is
     * visible.
     */
    private void success(Object value) {
        this.ok = true;
        this.value = value;
        done = true;
    }

    /**
     * ok stays false. error may be null, as onError() and onUnauthorized() pass, so tests
     * recognise a silent failure by ok false with error null.
     */
    private void failure(String error) {
        this.error = error;
        done = true;
    }

    @Override public void onSuccess(Authorization authorization, long childId) { success(authorization); }
    @Override public void onSuccess(UserResponse userResponse, long childId) { success(userResponse); }
    @Override public void onSuccess(String string, long childId) { success(string); }
    @Override public void onSuccess(String status) { success(status); }
    @Override public void onSuccess(boolean isSuccess) { success(isSuccess); }
    @Override public void onSuccess(FeesConfigData feesConfigData) { success(feesConfigData); }
    /**
     * Joins the three arguments with spaces; for example "x", 7 and "y" give "x 7 y".
     */
    @Override public void onSuccess(String result, long staffId, String mode) { success(result + " " + staffId + " " + mode); }
    @Override public void onError(String reason) { failure(reason); }
    @Override public void onError(String errorReason, long childId) { failure(errorReason); }
    @Override public void onError() { failure(null); }
    @Override public void onUnauthorized() { unauthorized = true; failure(null); }

    /** Runs the task and waits until it has told its listener, the outcome. */
    static Outcome run(AsyncTask<Void, Void, ?> task, Outcome outcome) throws Exception {
        task.execute();
        waitFor(() -> outcome.done);
        return outcome;
    }

    /** Signs in as the login screen does: the token is kept for every call that follows. */
    static void signIn(Context context, String userName, String password) throws Exception {
        Outcome login = new Outcome();
        // Expects the login to succeed. On failure value is null, and there is no token to read
        // from the cast result.
        Authorization authorization = (Authorization) run(new UserTask.LogInTask(context, userName, password, "1.0", login), login).value;
        PreferenceManagerKt.INSTANCE.setAuthorization(authorization.getToken(), authorization.getUserId(), context);
    }
}
