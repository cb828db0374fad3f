/*
 * Wraps each call to the school app's REST server in its own AsyncTask. The caller builds a task
 * with a listener and usually a forUserId, and AsyncTask then runs onPreExecute on the UI thread,
 * doInBackground on a worker thread and onPostExecute back on the UI thread. In doInBackground,
 * each task sends one request through NetworkUtils. Most tasks then map the status code to one
 * Object: a success payload, an ErrorMessages holding localized text, or null for a failure that
 * carries no text. onPostExecute dispatches on that value to the listener, first closing the
 * ProgressDialog in the tasks that open one. The only state shared between tasks is BASE_URL and
 * the per-user preferences, which the current-user and location tasks write.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.pojo.ContactUs;
import com.rennonor.SchoolDiary.pojo.ExternalLinks;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.Profile;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state besides BASE_URL. Every task is a static nested class, so a task instance carries
 * no hidden reference to a UserTask object, and callers create one as new UserTask.LogInTask(...)
 * without an outer instance.
 */
public class UserTask {

    /**
     * Every endpoint path is appended to this root by plain concatenation. The root must therefore
     * end with a slash, and paths such as login or user start without one. Changing it moves every
     * task at once.
     */
    private static final String BASE_URL = "https://portal.schoolapp.example/tenant/api/";

    /**
     * Posts the user name and password and turns the reply into an Authorization or an error text.
     * On success the id handed to the listener is read from the returned Authorization, not
     * supplied by the caller as in the other tasks.
     */
    public static class LogInTask extends AsyncTask<Void, Void, Object> {
        private String userName;
        private String password;
        private String appVersion;
        private CustomListener.LogInListener signInListener;
        /**
         * Written on the worker thread and only returned from there; onPostExecute works from its
         * argument, not from this field.
         */
        private Authorization loginResponse;
        /**
         * Used on the worker thread only to read localized strings for the ErrorMessages results.
         */
        private Context context;

        public LogInTask(Context context, String userName, String password, String appVersion, CustomListener.LogInListener signInListener) {
            this.userName = userName;
            this.password = password;
            this.appVersion = appVersion;
            this.signInListener = signInListener;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Gson's JsonObject escapes quotes and backslashes in the values, so a password
                // such as a"b still produces valid JSON under the keys username and password.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("username", userName);
                jsonObject.addProperty("password", password);
                // The third argument, which every other task fills with forUserId, is fixed at 0L
                // here.
                ResponseData responseData = NetworkUtils.sendHttpPost(BASE_URL + "login", jsonObject.toString(), 0L);

                // A 500 gives the login-failed text or null, a 200 gives the parsed Authorization,
                // and a 404 gives the URL-not-found text. Every other code gives null, which the
                // listener receives as onError(null).
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // A 500 whose body contains the word failure is reported as a failed
                        // login. A 500 without that word returns null, so the listener gets
                        // onError(null) with no text.
                        if (responseData.getResponse().contains("failure")) {
                            return new ErrorMessages(context.getResources().getString(R.string.msg_login_failed));
                        }
                        return null;
                    case HttpURLConnection.HTTP_OK:
                        try {
                            // If Gson throws on a 200 body that is not an Authorization, control
                            // drops to the failure check below instead of returning. An empty
                            // body, which Gson maps to null, is returned as null and ends as
                            // onError(null).
                            loginResponse = new Gson().fromJson(responseData.getResponse(), Authorization.class);
                            return loginResponse;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached only after parsing threw. A 200 body that mentions failure still
                        // yields the login-failed message; any other unparsable body yields null.
                        if (responseData.getResponse().contains("failure")) {
                            return new ErrorMessages(context.getResources().getString(R.string.msg_login_failed));
                        }
                        return null;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        // A 404 is reported with the URL-not-found text rather than the
                        // login-failed text, so the user sees a different message for a missing
                        // endpoint.
                        return new ErrorMessages(context.getResources().getString(R.string.url_not_found));

                    default:
                        return null;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result instanceof ErrorMessages) {
                signInListener.onError(((ErrorMessages) result).getMessage());
            } else if (result == null) {
                signInListener.onError(null);
            } else {
                signInListener.onSuccess((Authorization) result, ((Authorization) result).getUserId());
            }
        }

    }


    /**
     * Fetches the user record for forUserId, stores it in that user's preferences, then hands it
     * to the listener. The stored copy is therefore already updated when onSuccess runs.
     */
    public static class CurrentUserTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.UserListener userListener;
        private long forUserId;

        public CurrentUserTask(CustomListener.UserListener userListener, long forUserId) {
            this.forUserId = forUserId;
            this.userListener = userListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // forUserId goes with the request to NetworkUtils and also selects whose
                // preferences are written below.
                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "user", forUserId);

                // 200 and 201 are both success, and 500 and 401 return null. Any other code falls
                // out of the switch to the final return null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        Gson gson = new Gson();
                        // Logs the full response body before parsing, so a failed parse can be
                        // matched to the text the server sent.
                        Logger.logger("setting setCurrentUser:" + responseData.getResponse());
                        // The body passes through org.json first. A reply that is not a single
                        // JSON object, such as an array or plain text, throws JSONException, which
                        // is caught below and ends as onError() rather than a half-filled
                        // UserResponse.
                        UserResponse response = gson.fromJson(new JSONObject(responseData.getResponse()).toString(), UserResponse.class);
                        // Runs on the worker thread before the return, so the preference write
                        // happens whatever the listener later does. A parse failure above skips it
                        // and leaves the stored user unchanged.
                        UserPreferenceManager.Companion.forUser(forUserId).setCurrentUser(response);
                        return response;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    userListener.onError();
                } else {
                    userListener.onSuccess((UserResponse) result, forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                userListener.onError();
            }

        }
    }

    /**
     * Loads the payment-gateway configuration for forUserId as a FeesConfigData. Every failure is
     * reported as onError with an empty string, never with a localized message.
     */
    public static class GetFeesCredentials extends AsyncTask<Void, Void, Object> {
        private CustomListener.FeesConfigDataListener feesConfigDataListener;
        private long forUserId;
        private Context context;

        public GetFeesCredentials(Context context, CustomListener.FeesConfigDataListener feesConfigDataListener, long forUserId) {
            this.context = context;
            this.feesConfigDataListener = feesConfigDataListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "paymentgateway/citrusappconfig", forUserId);

                // 500, 401 and every code other than 200 and 201 give null. 201 is accepted as a
                // success alongside 200.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        // Parsing through JSONObject first rejects a body that is not one JSON
                        // object; that failure surfaces as onError("") through the catch below.
                        JSONObject jsonObject = new JSONObject(responseData.getResponse());
                        return new Gson().fromJson(jsonObject.toString(), FeesConfigData.class);
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // An empty string, not null, reaches onError for every failure, including a throw from
            // the listener's own onSuccess.
            super.onPostExecute(result);
            try {
                if (result == null) {
                    feesConfigDataListener.onError("");
                } else {
                    feesConfigDataListener.onSuccess((FeesConfigData) result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                feesConfigDataListener.onError("");
            }
        }
    }

    /**
     * Asks the server whether the installed app version needs an upgrade and reports only a
     * boolean. Every failure, network or other, becomes onSuccess(false), so the listener gets the
     * same value for an error as for no upgrade needed.
     */
    public static class VersionUpgradeTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.VersionUpgradeListener versionUpgradeListener;
        /**
         * Prefix for the logged response body.
         */
        private String TAG = "USERTASK==";
        /**
         * Holds the raw 200 body. It is written on the worker thread and returned as the task
         * result.
         */
        private String upgradeResponse;
        private long forUserId;

        public VersionUpgradeTask(Context context, CustomListener.VersionUpgradeListener versionUpgradeListener, long forUserId) {
            this.context = context;
            this.versionUpgradeListener = versionUpgradeListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The installed versionName is read from PackageManager and passed to the version
                // check. An exception from getPackageInfo lands in the generic catch and ends as
                // onSuccess(false).
                ResponseData responseData = NetworkUtils.sendHttpGetForVersionCheck(BASE_URL + "version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, forUserId);

                // Only 500 and 200 are handled. Any other code leaves the switch and returns null,
                // which reads as no upgrade.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;
                    case HttpURLConnection.HTTP_OK:
                        try {
                            Logger.logger(TAG + responseData.getResponse());
                            upgradeResponse = responseData.getResponse();
                            return upgradeResponse;

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                }
            } catch (UnknownHostException e) {
                // The network text built here and in the next two catches never reaches the
                // listener, because onPostExecute turns every ErrorMessages into onSuccess(false).
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result instanceof ErrorMessages) {
                versionUpgradeListener.onSuccess(false);
            } else if (result == null) {
                versionUpgradeListener.onSuccess(false);
            } else {
                // The body is matched by substring, not parsed. "true" or {"upgrade":true} give
                // onSuccess(true). "false" and "TRUE" give false, because contains is
                // case-sensitive. A body holding the letters true inside another word, such as
                // untrue, also counts as true.
                if (result.toString().contains("true")) {
                    versionUpgradeListener.onSuccess(true);
                } else {
                    versionUpgradeListener.onSuccess(false);
                }
            }
        }

    }

    /**
     * Fetches the school record as raw text for forUserId and passes it to the listener unparsed.
     * 200, 204 and 404 all count as success, so the listener gets whatever body came back,
     * including that of a 404, and must inspect it.
     */
    public static class GetSchoolInfo extends AsyncTask<Void, Void, Object> {
        private CustomListener.StringListener schoolInfoListener;
        private long forUserId;

        public GetSchoolInfo(CustomListener.StringListener schoolInfoListener, long forUserId) {
            this.forUserId = forUserId;
            this.schoolInfoListener = schoolInfoListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "School", forUserId);

                // 500 gives null. Codes other than 200, 204, 404 and 500 leave the switch and also
                // give null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_NOT_FOUND:

                        // If ResponseData holds null text, as a 204 might, the null return makes
                        // onPostExecute call onError(null) instead of onSuccess.
                        return responseData.getResponse();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result == null) {
                schoolInfoListener.onError(null);
            } else {
                schoolInfoListener.onSuccess((String) result, forUserId);
            }
        }
    }

    /**
     * Requests a password-reset OTP for an email address. A 404 does not call onError. It returns
     * the localised not-registered message as a String, which reaches onSuccess in place of the
     * server body, so the listener must tell the two apart. The email is encoded for the URL
     * query.
     */
    public static class RequestOTPOnMailTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.RequestOTPListener requestOTPListener;
        private String email;
        private Context context;
        /**
         * Created in onPreExecute and dismissed without a null check in onPostExecute. The task
         * must therefore be started through execute, which runs onPreExecute first.
         */
        private ProgressDialog progressDialog;
        private long forUserId;

        /**
         * context must be able to host a dialog, such as an Activity, because onPreExecute shows a
         * ProgressDialog on it; the worker also reads strings from it.
         */
        public RequestOTPOnMailTask(Context context, String email, CustomListener.RequestOTPListener requestOTPListener, long
                forUserId) {
            this.email = email;
            this.context = context;
            this.requestOTPListener = requestOTPListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "ResetPassword/GetOtpByEmail?email=" + URLEncoder.encode(email, "UTF-8"), forUserId);

                // 500 and unlisted codes give null and so onError(). A 200 returns the server
                // body, and a 404 returns the localized text described above.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;
                    case HttpURLConnection.HTTP_OK:
                        try {
                            return responseData.getResponse();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        return context.getResources().getString(R.string.this_mobile_number_is_not_registered);
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result == null) {
                Logger.logger("onPostExecute: null");
                requestOTPListener.onError();
            } else {
                Logger.logger("onPostExecute: " + result.toString());
                // Both the 200 body and the localized 404 text arrive here as String.
                // doInBackground returns no other non-null type, so the cast holds.
                requestOTPListener.onSuccess((String) result);
            }
        }
    }

    /**
     * Requests a password-reset OTP for a mobile number, under a loading dialog. As in the email
     * variant, a 404 returns the localized not-registered text, which reaches onSuccess as if it
     * were the server body. 500, other codes and every exception reach onError().
     */
    public static class RequestOTPTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.RequestOTPListener requestOTPListener;
        private String mobile;
        private Context context;
        /**
         * Set in onPreExecute and dismissed unguarded in onPostExecute, so the task must be
         * started through execute.
         */
        private ProgressDialog progressDialog;
        private long forUserId;

        public RequestOTPTask(Context context, String mobile, CustomListener.RequestOTPListener requestOTPListener, long
                forUserId) {
            this.mobile = mobile;
            this.context = context;
            this.requestOTPListener = requestOTPListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The mobile is encoded for the URL query, so a leading + arrives as written.
                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "ResetPassword/GetOtp/" + "?phoneNumber=" + URLEncoder.encode(mobile, "UTF-8"), forUserId);

                // Each branch logs a short marker naming the outcome before returning, so the log
                // shows which path was taken even though the listener sees only success or error.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        Logger.logger("SC_INTERNAL_SERVER_ERROR");
                        return null;
                    case HttpURLConnection.HTTP_OK:
                        Logger.logger("SC_OK");
                        try {
                            return responseData.getResponse();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    case HttpURLConnection.HTTP_NOT_FOUND:

                        Logger.logger("SC_NOT_FOUND");
                        return context.getResources().getString(R.string.this_mobile_number_is_not_registered);
                    default:
                        Logger.logger("default");
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Closed before the listener runs, so whatever the listener shows next is not covered
            // by this dialog.
            progressDialog.dismiss();
            if (result == null) {
                Logger.logger("onPostExecute: null");
                requestOTPListener.onError();
            } else {
                Logger.logger("onPostExecute: " + result.toString());
                requestOTPListener.onSuccess((String) result);
            }
        }
    }

    /**
     * Starts a forgot-password flow for an email address under a loading dialog. A 404 yields the
     * enter-a-valid-email text, which is passed to onSuccess like a normal 200 body; 500, other
     * codes and exceptions give onError().
     */
    public static class ForgotPasswordTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.ForgotPasswordListener forgotPasswordListener;
        private String email;
        private Context context;
        private ProgressDialog progressDialog;
        private long forUserId;

        public ForgotPasswordTask(Context context, String email, CustomListener.ForgotPasswordListener forgotPasswordListener, long forUserId) {
            this.email = email;
            this.context = context;
            this.forgotPasswordListener = forgotPasswordListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Goes through NetworkUtils.forgetPassword with a null body, so the address
                // travels only in the query. It is percent-encoded, so a + or & in it does not
                // split or change the query.
                ResponseData responseData = NetworkUtils.forgetPassword(BASE_URL + "user/ForgotPassword?email=" + URLEncoder.encode(email, "UTF-8"), null, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        Logger.logger("SC_INTERNAL_SERVER_ERROR");
                        return null;
                    case HttpURLConnection.HTTP_OK:
                        Logger.logger("SC_OK");
                        try {
                            return responseData.getResponse();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    case HttpURLConnection.HTTP_NOT_FOUND:

                        Logger.logger("SC_NOT_FOUND");
                        // A String, not an ErrorMessages, so the listener's onSuccess must tell
                        // this text apart from a real server reply.
                        return context.getResources().getString(R.string.please_enter_a_valid_email_id_or_contact_your_admin);
                    default:
                        Logger.logger("default");
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Unguarded, like the OTP tasks: it relies on onPreExecute having assigned the dialog.
            progressDialog.dismiss();
            if (result == null) {
                Logger.logger("onPostExecute: null");
                forgotPasswordListener.onError();
            } else {
                Logger.logger("onPostExecute: " + result.toString());
                forgotPasswordListener.onSuccess((String) result);
            }
        }
    }

    /**
     * Sends the mobile number and the OTP the user typed to the verify endpoint and returns the
     * server's reply text. The 200 body and the localized 404 text both reach onSuccess;
     * everything else reaches onError().
     */
    public static class VerifyOTPTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.VerifyOTPListener verifyOTPListener;
        private String mobile;
        private Context context;
        private ProgressDialog progressDialog;
        /**
         * Inserted into the request body as written, without quotes, so it must be a plain digit
         * string for the body to hold a number token; the mobile, by contrast, is quoted.
         */
        private String valid_otp;
        private long forUserId;

        public VerifyOTPTask(Context context, String valid_otp, String mobile, CustomListener.VerifyOTPListener verifyOTPListener, long forUserId) {
            this.mobile = mobile;
            this.context = context;
            this.verifyOTPListener = verifyOTPListener;
            this.valid_otp = valid_otp;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();
                // The body is built by hand, with single-quoted keys. JSONObject.quote wraps the
                // mobile in double quotes and escapes any quote or backslash in it. For mobile
                // 5551234 and OTP 4821 the text is {'UserName': "5551234", 'Otp': 4821}.
                ResponseData responseData = NetworkUtils.sendHttpPost(
                        BASE_URL + "ResetPassword/verify",
                        "{'UserName': " + JSONObject.quote(mobile) + ", 'Otp': " + valid_otp + "}",
                        forUserId);

                // 500 and unlisted codes give null. 200 gives the reply text, and 404 gives the
                // enter-a-valid-email text through onSuccess.
                switch (responseData.getResponseCode()) {

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        Logger.logger("SC_INTERNAL_SERVER_ERROR");
                        return null;
                    case HttpURLConnection.HTTP_OK:
                        Logger.logger("SC_OK");
                        try {
                            return responseData.getResponse();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    case HttpURLConnection.HTTP_NOT_FOUND:

                        Logger.logger("SC_NOT_FOUND");
                        return context.getResources().getString(R.string.please_enter_a_valid_email_id_or_contact_your_admin);

                    default:
                        Logger.logger("default");
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result == null) {
                Logger.logger("onPostExecute: null");
                verifyOTPListener.onError();
            } else {
                Logger.logger("onPostExecute: " + result.toString());
                verifyOTPListener.onSuccess((String) result);
            }
        }
    }

    /**
     * Sets a new password using the OTP and, on success, parses the reply as an Authorization
     * reported through the LogInListener type the login task uses. Unlike the other reset-flow
     * tasks, a 404 is wrapped in ErrorMessages here, so its text reaches onError rather than
     * onSuccess.
     */
    public static class ResetPasswordTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.LogInListener loginListener;
        private String mobile;
        private Context context;
        private ProgressDialog progressDialog;
        private String valid_otp;
        private String password;
        private long forUserId;

        public ResetPasswordTask(Context context, String mobile, String valid_otp, String password, CustomListener.LogInListener loginListener, long forUserId) {
            this.mobile = mobile;
            this.context = context;
            this.loginListener = loginListener;
            this.password = password;
            this.valid_otp = valid_otp;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", "Please wait.");
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // The mobile and password are escaped by JSONObject.quote, while the OTP goes in
                // bare. For mobile 5551234, password p"w and OTP 4821 the body is {'UserName':
                // "5551234", 'Password': "p\"w" , 'Otp': 4821}.
                ResponseData responseData = NetworkUtils.sendHttpPost(BASE_URL + "ResetPassword/", "{'UserName': " + JSONObject.quote(mobile) + ", 'Password': " + JSONObject.quote(password) + " , 'Otp': " + valid_otp + "}", forUserId);

                // 500 and unlisted codes give null, and so onError(null). 200 gives the body text
                // for parsing in onPostExecute. 404 gives an ErrorMessages.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        Logger.logger("SC_INTERNAL_SERVER_ERROR");
                        return null;
                    case HttpURLConnection.HTTP_OK:
                        Logger.logger("SC_OK");
                        try {
                            return responseData.getResponse();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    case HttpURLConnection.HTTP_NOT_FOUND:

                        Logger.logger("SC_NOT_FOUND");
                        return new ErrorMessages(context.getResources().getString(R.string.please_enter_a_valid_email_id_or_contact_your_admin));
                    default:
                        Logger.logger("default");
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logger(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The null and isShowing check lets onPostExecute run even when the dialog was never
            // created or is already closed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (result instanceof ErrorMessages) {
                loginListener.onError(((ErrorMessages) result).getMessage());
            } else if (result == null || result.equals(R.string.msg_error_otp)) {
                loginListener.onError(null);
            } else {
                // The TypeToken gives Gson the target type. The reported id is forUserId, not a
                // user id read from this Authorization. A body that is not an Authorization, such
                // as plain text, ends as onError(null).
                Type authorizationType = new TypeToken<Authorization>() {
                }.getType();
                Authorization authorization;
                try {
                    authorization = new Gson().fromJson(result.toString(), authorizationType);
                } catch (Exception e) {
                    e.printStackTrace();
                    loginListener.onError(null);
                    return;
                }
                loginListener.onSuccess(authorization, forUserId);
            }
        }
    }

    /**
     * Sends the edited Profile to the user endpoint with PUT and hands the raw reply text to the
     * listener. A 500 and network failures bring localized texts to onError. A 401, other codes
     * and other exceptions bring onError(null).
     */
    public static class UpdateProfileTask extends AsyncTask<Void, Void, Object> {
        private CustomListener.SignupListener signupListener;
        private Profile profile;
        private Context context;
        private long forUserId;

        public UpdateProfileTask(Context context, Profile profile, CustomListener.SignupListener signupListener, long forUserId) {
            this.profile = profile;
            this.context = context;
            this.signupListener = signupListener;
            this.forUserId = forUserId;
        }

        /**
         * Set in onPreExecute and read in onPostExecute, both on the UI thread. Where it is
         * declared has no effect on that.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.updating_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // The Profile is serialised by Gson and then re-read by org.json, which accepts
                // only a JSON object. A null profile serialises to the text null, JSONObject
                // throws, and the task ends as onError(null).
                ResponseData responseData = NetworkUtils.sendHttpPut(BASE_URL + "user", new JSONObject(gson.toJson(profile)).toString(), forUserId);

                // 401 gives null without text, 500 gives the server-error text, and 200 and 201
                // give the body. Other codes leave the switch and give null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissal and dispatch share one try. An exception from either ends as
            // onError(null); when onSuccess throws, the listener sees both calls.
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result instanceof ErrorMessages) {
                    signupListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    signupListener.onError(null);
                } else {
                    signupListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                signupListener.onError(null);
            }
        }

        private void writeToFile(String result) {
            write(Environment.getExternalStorageDirectory().getPath() + "/School Diary/temp/applog.txt", result);
        }

        public void write(String fname, String fcontent) {
            try {
                File fileTemp = new File(fname);
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileTemp));
                bw.write(fcontent);
                bw.close();
            } catch (IOException e) {
                Log.w("eztt", e.getMessage(), e);
            }
        }
    }

    /**
     * Creates an authorized guardian for forUserId by POSTing the Gson form of the
     * AuthorizedGaurdian object, then passes the server's reply text to the listener unparsed. It
     * uses the same status mapping and error texts as the profile update.
     */
    public static class AddAuthorizedPeople extends AsyncTask<Void, Void, Object> {
        private AuthorizedGaurdian addAuthorizedPeople;
        private Context context;

        private CustomListener.AddAuthorizedListener addAuthorizedListener;

        public AddAuthorizedPeople(Context context, AuthorizedGaurdian addAuthorizedPeople, CustomListener.AddAuthorizedListener addAuthorizedListener, long forUserId) {
            this.addAuthorizedPeople = addAuthorizedPeople;
            this.context = context;
            this.addAuthorizedListener = addAuthorizedListener;
            // forUserId is declared below the constructor; that has no effect on this assignment.
            this.forUserId = forUserId;
        }

        private ProgressDialog progressDialog;
        private long forUserId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.sending_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // Same serialise-then-reparse route as the profile update, so a null guardian
                // object fails in JSONObject and reaches the listener as onError(null).
                ResponseData responseData = NetworkUtils.sendHttpPost(
                        BASE_URL + "AuthorizedGuardian",
                        new JSONObject(gson.toJson(addAuthorizedPeople)).toString(), forUserId
                );

                // 200 and 201 return the reply text, 500 returns the server-error text, and 401
                // and unlisted codes return null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // The first two branches send localized text or null to onError. The last passes
                // the reply text to onSuccess.
                if (result instanceof ErrorMessages) {
                    addAuthorizedListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    addAuthorizedListener.onError(null);
                } else {
                    addAuthorizedListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                addAuthorizedListener.onError(null);
            }
        }

        public void write(String fname, String fcontent) {
            try {
                File fileTemp = new File(fname);
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileTemp));
                bw.write(fcontent);
                bw.close();
            } catch (IOException e) {
                Log.w("eztt", e.getMessage(), e);
            }
        }
    }

    /**
     * Edits an existing guardian using the same endpoint and body as AddAuthorizedPeople, sent
     * with PUT instead of POST. It reports through the same AddAuthorizedListener type, so a
     * listener shared by both cannot tell from the callback which one ran.
     */
    public static class UpdateAuthorizedPeople extends AsyncTask<Void, Void, Object> {
        private AuthorizedGaurdian addAuthorizedPeople;
        private Context context;

        private CustomListener.AddAuthorizedListener addAuthorizedListener;

        public UpdateAuthorizedPeople(Context context, AuthorizedGaurdian addAuthorizedPeople, CustomListener.AddAuthorizedListener addAuthorizedListener, long forUserId) {
            this.addAuthorizedPeople = addAuthorizedPeople;
            this.context = context;
            this.addAuthorizedListener = addAuthorizedListener;
            this.forUserId = forUserId;
        }

        private ProgressDialog progressDialog;
        private long forUserId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.updating_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // The URL carries no id, unlike the delete task's AuthorizedGuardian/{id}, so any
                // id travels only inside the serialised object.
                ResponseData responseData = NetworkUtils.sendHttpPut(
                        BASE_URL + "AuthorizedGuardian",
                        new JSONObject(gson.toJson(addAuthorizedPeople)).toString()
                        , forUserId);

                // The same status mapping as the add: 200 and 201 succeed, 500 carries text, and
                // 401 and other codes give null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result instanceof ErrorMessages) {
                    addAuthorizedListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    addAuthorizedListener.onError(null);
                } else {
                    addAuthorizedListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                addAuthorizedListener.onError(null);
            }
        }

        public void write(String fname, String fcontent) {
            try {
                File fileTemp = new File(fname);
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileTemp));
                bw.write(fcontent);
                bw.close();
            } catch (IOException e) {
                Log.w("eztt", e.getMessage(), e);
            }
        }
    }

    /**
     * Lists the guardians for forUserId and passes the raw reply text to the listener. No
     * ProgressDialog is shown, so onPostExecute has nothing to dismiss.
     */
    public static class GetAuthorizedPeopleList extends AsyncTask<Void, Void, Object> {
        private Context context;
        private long forUserId;

        private CustomListener.AddAuthorizedListener addAuthorizedListener;

        public GetAuthorizedPeopleList(Context context, CustomListener.AddAuthorizedListener addAuthorizedListener, long forUserId) {
            this.context = context;
            this.addAuthorizedListener = addAuthorizedListener;
            this.forUserId = forUserId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "AuthorizedGuardian", forUserId);

                // 200 and 201 return the reply text, 500 the server-error text, and 401 and
                // unlisted codes null, which reaches onError(null).
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Has no dialog to close, so dispatch starts straight away. A throw from the
                // listener still ends as onError(null).
                if (result instanceof ErrorMessages) {
                    addAuthorizedListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    addAuthorizedListener.onError(null);
                } else {
                    addAuthorizedListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                addAuthorizedListener.onError(null);
            }
        }

        private void writeToFile(String result) {
            write(Environment.getExternalStorageDirectory().getPath() + "/School Diary/temp/applog.txt", result);
        }

        public void write(String fname, String fcontent) {
            try {
                File fileTemp = new File(fname);
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileTemp));
                bw.write(fcontent);
                bw.close();
            } catch (IOException e) {
                Log.w("eztt", e.getMessage(), e);
            }
        }
    }

    /**
     * Fetches all external links for forUserId under a loading dialog and hands the raw reply text
     * to the listener. 401 and unknown codes give onError(null); 500 and network failures give a
     * localized text.
     */
    public static class GetAllExternalLinksList extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.ExternalLinksListener externalLinksListener;

        public GetAllExternalLinksList(Context context, CustomListener.ExternalLinksListener externalLinksListener, long forUserId) {
            this.context = context;
            this.externalLinksListener = externalLinksListener;
            this.forUserId = forUserId;
        }

        private long forUserId;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                // A GET on the externallinks path; AddExternalLinks POSTs to the same path and
                // DeleteExternalLinks appends an id to it.
                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "externallinks", forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result instanceof ErrorMessages) {
                    externalLinksListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    externalLinksListener.onError(null);
                } else {
                    externalLinksListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                externalLinksListener.onError(null);
            }
        }

    }

    /**
     * Creates or edits one external link. Both cases POST to the same externallinks endpoint, and
     * isUpdate only decides whether the id is written into the body.
     */
    public static class AddExternalLinks extends AsyncTask<Void, Void, Object> {
        private boolean isUpdate;
        private ExternalLinks externalLinks;
        private Context context;

        private CustomListener.AddExternalLinkListener addExternalLinkListener;

        public AddExternalLinks(Context context, ExternalLinks externalLinks, boolean isUpdate, CustomListener.AddExternalLinkListener addExternalLinkListener, long forUserId) {
            this.addExternalLinkListener = addExternalLinkListener;
            this.context = context;
            this.isUpdate = isUpdate;
            this.externalLinks = externalLinks;
            this.forUserId = forUserId;
        }

        private ProgressDialog progressDialog;
        private long forUserId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.sending_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // The body is built by hand with single-quoted keys. With isUpdate true, id 7,
                // link L1 and description Notes it reads {'id':7, 'link':"L1",
                // 'description':"Notes"}; with isUpdate false the id part is left out.
                // String.valueOf turns a null link or description into the text null, which quote
                // sends as "null".
                ResponseData responseData = NetworkUtils.sendHttpPost(
                        BASE_URL + "externallinks",
                        (isUpdate) ? "{" +
                                "'id':" + externalLinks.getId() + ", " +
                                "'link':" + JSONObject.quote(String.valueOf(externalLinks.getLink())) + ", " +
                                "'description':" + JSONObject.quote(String.valueOf(externalLinks.getDescription())) +
                                "}" : "{" +
                                "'link':" + JSONObject.quote(String.valueOf(externalLinks.getLink())) + ", " +
                                "'description':" + JSONObject.quote(String.valueOf(externalLinks.getDescription())) +
                                "}", forUserId);

                // The same mapping as the other guardian and link tasks: 200 and 201 return text,
                // 500 carries the server-error text, and 401 and other codes give null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result instanceof ErrorMessages) {
                    addExternalLinkListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    addExternalLinkListener.onError(null);
                } else {
                    addExternalLinkListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                addExternalLinkListener.onError(null);
            }
        }


    }

    /**
     * Deletes one guardian by id with an HTTP DELETE. Only 200 and 201 count as success; a 204
     * reply leaves the switch and reaches the listener as onError(null), whereas
     * DeleteExternalLinks accepts 204.
     */
    public static class DeleteAuthorizedPeople extends AsyncTask<Void, Void, Object> {
        private long forUserId;
        private Context context;
        private long id;
        private ProgressDialog progressDialog;
        CustomListener.DeleteAuthorizedListener deleteAuthorizedListener;

        public DeleteAuthorizedPeople(Context context, long id, CustomListener.DeleteAuthorizedListener deleteAuthorizedListener, long forUserId) {
            this.context = context;
            this.id = id;
            this.deleteAuthorizedListener = deleteAuthorizedListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // The numeric id is appended to the path, so id 42 gives AuthorizedGuardian/42.
                ResponseData responseData = NetworkUtils.sendHttpDelete(BASE_URL + "AuthorizedGuardian/" + id, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // The reply text of a 200 or 201 goes to onSuccess unparsed. The listener must
                // read it to learn anything about the deleted record.
                if (result instanceof ErrorMessages) {
                    deleteAuthorizedListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    deleteAuthorizedListener.onError(null);
                } else {
                    deleteAuthorizedListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                deleteAuthorizedListener.onError(null);
            }
        }

        public void write(String fname, String fcontent) {
            try {
                File fileTemp = new File(fname);
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileTemp));
                bw.write(fcontent);
                bw.close();
            } catch (IOException e) {
                Log.w("eztt", e.getMessage(), e);
            }
        }
    }

    /**
     * Deletes one external link by id under a loading dialog. 200, 201 and 204 all count as
     * success and hand the response text to onSuccess. A null text, which a 204 might carry, still
     * ends as onError(null).
     */
    public static class DeleteExternalLinks extends AsyncTask<Void, Void, Object> {
        private long forUserId;
        private Context context;
        private long id;
        private ProgressDialog progressDialog;
        CustomListener.DeleteExternalLinksListener deleteExternalLinksListener;

        /**
         * The userId parameter is stored as forUserId, the value the other tasks take under that
         * name.
         */
        public DeleteExternalLinks(Context context, long id, CustomListener.DeleteExternalLinksListener deleteExternalLinksListener, long userId) {
            this.context = context;
            this.id = id;
            this.deleteExternalLinksListener = deleteExternalLinksListener;
            this.forUserId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // For id 42 the request is a DELETE on externallinks/42.
                ResponseData responseData = NetworkUtils.sendHttpDelete(BASE_URL + "externallinks/" + id, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result instanceof ErrorMessages) {
                    deleteExternalLinksListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    deleteExternalLinksListener.onError(null);
                } else {
                    deleteExternalLinksListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                deleteExternalLinksListener.onError(null);
            }
        }

    }

    /**
     * Deletes one message thread by id. It reaches the screen only through a WeakReference and
     * reads every string from the application context, so the task keeps no strong reference to
     * the screen that started it.
     */
    public static class DeleteMessageFromServer extends AsyncTask<Void, Void, Object> {
        private long forUserId;
        private WeakReference<Context> contextRef;
        private long id;
        private ProgressDialog progressDialog;
        CustomListener.StringListener deleteMessageListener;

        public DeleteMessageFromServer(WeakReference<Context> contextRef, long id, CustomListener.StringListener deleteMessageListener, long forUserId) {
            this.forUserId = forUserId;
            this.id = id;
            this.deleteMessageListener = deleteMessageListener;
            this.contextRef = contextRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the screen has been collected before the task starts, no dialog is shown and
            // progressDialog stays null. The guard in onPostExecute covers that case.
            Context context = contextRef.get();
            if (context == null) return;
            // The dialog needs the screen context, but its text comes from the application
            // context.
            progressDialog = ProgressDialog.show(context, "", AppRennonor.getAppContext().getResources().getString(R.string.loading_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // Unlike the other deletes, the id goes in the query, so id 42 gives thread?id=42.
                ResponseData responseData = NetworkUtils.sendHttpDelete(BASE_URL + "thread?id=" + id, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // Strings are read from AppRennonor.getAppContext() on the worker thread,
                        // so nothing here needs the screen after onPreExecute.
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result instanceof ErrorMessages) {
                    deleteMessageListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    deleteMessageListener.onError(null);
                } else {
                    // onSuccess also receives forUserId, matching the StringListener signature
                    // that GetSchoolInfo uses.
                    deleteMessageListener.onSuccess(result.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                deleteMessageListener.onError(null);
            }
        }
    }

    /**
     * Lists the guardians of one child, named by childId in the query, rather than those of
     * forUserId. forUserId is still passed to NetworkUtils, and no dialog is shown.
     */
    public static class GetAuthorizedPeopleListForAdmin extends AsyncTask<Void, Void, Object> {
        private Context context;
        private long childId;
        private long forUserId;
        private CustomListener.AddAuthorizedListener addAuthorizedListener;

        public GetAuthorizedPeopleListForAdmin(Context context, long childId, CustomListener.AddAuthorizedListener addAuthorizedListener, long forUserId) {
            this.context = context;
            this.addAuthorizedListener = addAuthorizedListener;
            this.childId = childId;
            this.forUserId = forUserId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // For childId 9 the path is AuthorizedGuardian?childId=9.
                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "AuthorizedGuardian?childId=" + childId, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Same dispatch as GetAuthorizedPeopleList, with no dialog to dismiss.
                if (result instanceof ErrorMessages) {
                    addAuthorizedListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    addAuthorizedListener.onError(null);
                } else {
                    addAuthorizedListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                addAuthorizedListener.onError(null);
            }
        }
    }

    /**
     * Loads the view state of one message, named by its id in the path, under a loading dialog and
     * passes the reply text to the listener unparsed.
     */
    public static class GetMessageViewedList extends AsyncTask<Void, Void, Object> {

        private Context context;
        private long forUserId;
        private String messageId;
        private CustomListener.GetMessageViewListener getMessageViewedListener;

        public GetMessageViewedList(Context context, String messageId, CustomListener.GetMessageViewListener getMessageViewedListener, long forUserId) {
            this.context = context;
            this.messageId = messageId;
            this.getMessageViewedListener = getMessageViewedListener;
            this.forUserId = forUserId;
        }

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));


        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // messageId is a String appended without encoding, so it must already be a value
                // that can stand in a path, such as a number.
                ResponseData responseData = NetworkUtils.sendHttpGet(BASE_URL + "ChannelMessageState/" + messageId, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result instanceof ErrorMessages) {
                    getMessageViewedListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    getMessageViewedListener.onError(null);
                } else {
                    getMessageViewedListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                getMessageViewedListener.onError(null);
            }
        }

        private void writeToFile(String result) {
            write(Environment.getExternalStorageDirectory().getPath() + "/School Diary/temp/applog.txt", result);
        }

        public void write(String fname, String fcontent) {
            try {
                File fileTemp = new File(fname);
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileTemp));
                bw.write(fcontent);
                bw.close();
            } catch (IOException e) {
                Log.w("eztt", e.getMessage(), e);
            }
        }
    }

    /**
     * Reports a batch of message ids as read with a single POST of a JSON array. No dialog is
     * shown in onPreExecute, so the guarded dismiss in onPostExecute has nothing to close.
     */
    public static class SendViewMessageList extends AsyncTask<Void, Void, Object> {
        private long forUserId;

        private Context context;

        private ArrayList<Long> messageIdArray;
        private CustomListener.SendViewMessageListener sendViewMessageListener;
        private ProgressDialog progressDialog;

        public SendViewMessageList(Context context, ArrayList<Long> messageIdArray, CustomListener.SendViewMessageListener sendViewMessageListener, long forUserId) {
            this.context = context;
            this.messageIdArray = messageIdArray;
            this.sendViewMessageListener = sendViewMessageListener;
            this.forUserId = forUserId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                // new JSONArray(messageIdArray) writes the Longs as numbers, so ids 12 and 15
                // become [12,15] and an empty list sends [].
                ResponseData responseData = NetworkUtils.sendHttpPost(
                        BASE_URL + "ChannelMessageState/MarkAsRead", new JSONArray(messageIdArray).toString(),
                        forUserId);

                // 200, 201 and 204 all return the reply text. 500 gives the server-error text, and
                // 401 and other codes give null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result instanceof ErrorMessages) {
                    sendViewMessageListener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    sendViewMessageListener.onError(null);
                } else {
                    sendViewMessageListener.onSuccess(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendViewMessageListener.onError(null);
            }
        }

        private void writeToFile(String result) {
            write(Environment.getExternalStorageDirectory().getPath() + "/School Diary/temp/applog.txt", result);
        }

        public void write(String fname, String fcontent) {
            try {
                File fileTemp = new File(fname);
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileTemp));
                bw.write(fcontent);
                bw.close();
            } catch (IOException e) {
                Log.w("eztt", e.getMessage(), e);
            }
        }
    }

    /**
     * Sends a contact-us message built from a ContactUs object and reports only whether the server
     * accepted it.
     */
    public static class ContactUsMessage extends AsyncTask<Void, Void, Object> {
        private ContactUs contactUs;
        private long forUserId;
        private Context context;
        private CustomListener.ContactUsListener contactUsListener;
        private ProgressDialog progressDialog;

        public ContactUsMessage(Context context, ContactUs contactUs, CustomListener.ContactUsListener contactUsListener, long forUserId) {
            this.contactUs = contactUs;
            this.contactUsListener = contactUsListener;
            this.context = context;
            this.forUserId = forUserId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.sending_feedback_please_wait));

        }


        @Override
        protected Object doInBackground(Void... params) {
            try {
                Gson gson = new Gson();

                // Same Gson-then-org.json route as the other object posts, so a null ContactUs
                // fails in JSONObject and ends as onError().
                ResponseData responseData = NetworkUtils.sendHttpPost(
                        BASE_URL + "contactus", new JSONObject(gson.toJson(contactUs)).toString(),
                        forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        // Only 200 and 201 produce true; the reply body is not read.
                        return true;

                    // Codes not listed above were not accepted, so the message was not sent.
                    default:
                        return null;
                }
            } catch (UnknownHostException e) {
                // The network text is built here, but onPostExecute drops it; the listener learns
                // only that sending failed.
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Dismissal has its own try, so a failure there cannot stop the listener from
                // being called below.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                //do nothing
            }
            // ErrorMessages and null both end as onError() without any text, so the network
            // message built in doInBackground is never shown to the listener. Any other non-null
            // result, the Boolean true of a 200 or 201, becomes onSuccess(true).
            try {
                if (result instanceof ErrorMessages) {
                    contactUsListener.onError();
                } else if (result == null) {
                    contactUsListener.onError();
                } else {
                    contactUsListener.onSuccess(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                contactUsListener.onError();
            }
        }
    }

    /**
     * PUTs a location update to the user endpoint and returns the whole ResponseData rather than
     * an Object. A 401 can mark the user unauthorized in preferences. Exceptions thrown by the
     * listener are only printed, never turned into onError.
     */
    public static class UpdateUserLocationTask extends AsyncTask<Void, Void, ResponseData> {
        private CustomListener.ResponseListener locationUpdateListener;
        private String TAG = "UpdateLocationTask";
        /**
         * Sent as the raw request body, so the caller must pass JSON text that is already formed;
         * nothing here builds or checks it.
         */
        private String updatedLocation;
        private long forUserId;

        public UpdateUserLocationTask(String updatedLocation, CustomListener.ResponseListener locationUpdateListener, long forUserId) {
            this.locationUpdateListener = locationUpdateListener;
            this.updatedLocation = updatedLocation;
            this.forUserId = forUserId;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseData doInBackground(Void... params) {
            try {
                // Uses the same user endpoint and PUT method as UpdateProfileTask but sends the
                // caller's string as is.
                ResponseData responseData = NetworkUtils.sendHttpPut(BASE_URL + "user", updatedLocation, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return null;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        // The unauthorized flag is set only when the token-migration flag is true.
                        // Otherwise a 401 just returns null and leaves the preferences untouched.
                        if (PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext())){
                            UserPreferenceManager.Companion.forUser(forUserId).setUnAuthorized(true);
                        }
                        return null;

                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        Logger.logger(TAG, TAG + "SC: OK");
                        // The whole ResponseData is returned so that onPostExecute can read the
                        // body itself.
                        return responseData;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            try {
                // Every failure path arrives as null and gives onError(null, forUserId). The
                // listener gets no text, only the user id.
                if (result == null) {
                    locationUpdateListener.onError(null, forUserId);
                } else {
                    locationUpdateListener.onSuccess(result.getResponse(), forUserId);
                }
            } catch (Exception e) {
                // A throw from the listener is printed and not reported further, whereas the
                // Object-returning tasks call onError on such a throw.
                e.printStackTrace();
            }
        }
    }

}
