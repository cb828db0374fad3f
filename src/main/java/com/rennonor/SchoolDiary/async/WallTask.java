/*
 * Runs the app's wall, reply, thread, message-moderation, summary and media requests, each as its
 * own AsyncTask subclass that makes one HTTP call per execution. Every task follows the same path:
 * onPreExecute may show a progress dialog on the UI thread, doInBackground sends the request on a
 * worker thread and classifies the reply, and onPostExecute dismisses any dialog and reports to
 * the listener given at construction. doInBackground signals its outcome through its return value:
 * an ErrorMessages carries a message the user can read, null means a failure with no text, and
 * anything else is the success payload. The two wall loaders also keep state across executions in
 * UserPreferenceManager, where they store the server's requestDateTime so that a later NEWER_THAN
 * load asks only for newer items. AsyncTask runs an instance once, so every request needs a new
 * task object.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ChatMessage;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only a holder for static nested tasks and the loading-type enum. It keeps no state of its own,
 * so callers build and execute each nested task independently.
 */
public class WallTask {

    /**
     * Loads one page of the main wall for the account forUserId and hands the parsed Wall items,
     * plus the server's two paging ids, to myWallListener. The constructor fixes the loading type
     * and the limit. The cursor item id is not stored here; it arrives as the first execute
     * argument. Because an AsyncTask instance runs only once, each page needs a fresh MyWallTask.
     */
    public static class MyWallTask extends AsyncTask<Long, Void, Object> {

        private String TAG = "MyWallTask";
        /**
         * Held strongly and used on two threads: on the UI thread for the dialog, and on the
         * worker thread for the preference lookup and the error strings. It therefore has to stay
         * usable until onPostExecute has run.
         */
        private Context context;
        private ProgressDialog progressDialog;
        private CustomListener.MyWallListener myWallListener;
        private WallLoadingType type;
        /**
         * newerThanId and olderThanId both start at 0 and are filled only from a 200 or 201 body
         * that contains them. onPostExecute passes them to onSuccess, so a 204, or a body without
         * these keys, reports 0. If a caller feeds that 0 back as the next lastItemId,
         * doInBackground skips both cursor branches.
         */
        private long newerThanId;
        /**
         * Consulted only when neither cursor branch applies, and sent only when it is greater than
         * 10.
         */
        private int limit;
        private long olderThanId;
        private boolean showProgressDialog;
        /**
         * Selects the per-account preference store and is handed to NetworkUtils with every
         * request, so one device can load walls for different accounts.
         */
        private long forUserId;

        /**
         * Only stores its arguments. No work happens until execute is called.
         */
        public MyWallTask(Context context, CustomListener.MyWallListener myWallListener, boolean showProgressDialog, WallLoadingType type, int limit, long forUserId) {
            this.context = context;
            this.myWallListener = myWallListener;
            this.showProgressDialog = showProgressDialog;
            this.type = type;
            this.limit = limit;
            this.forUserId = forUserId;
        }

        /**
         * Runs on the UI thread before the background work. The dialog is created only when
         * showProgressDialog is set, which is why onPostExecute null-checks it before dismissing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgressDialog)
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        /**
         * Runs on a worker thread. It builds the URL, issues a blocking GET and maps the outcome
         * to one of three result kinds. A List of Wall (possibly empty) comes back on 200, 201 or
         * 204. An ErrorMessages comes back on a 500 or on unknown-host, connect and timeout
         * failures. null comes back on 401, on any other status, and on any other exception, such
         * as a malformed JSON body or a missing first argument.
         */
        @Override
        protected Object doInBackground(Long... params) {
            try {

                // Unboxes the first execute argument. Calling execute with no arguments, or with a
                // null Long, throws here, and the generic catch turns that into a null result and
                // onError(null).
                long lastItemId = params[0];

                String url = "https://www.diary-backend.example/app/api/wall";

                // Fetched before the URL is chosen because both the NEWER_THAN branch and the
                // success handler below read or write this account's stored timestamp.
                UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(forUserId, context);

                // Exactly one query parameter is added, chosen in this order: an olderThan cursor,
                // then the stored newerThanDateTime, then a limit. A lastItemId of 0 skips both cursor
                // branches. NEWER_THAN with no stored timestamp also drops through, so both cases
                // behave like a first load. For example, lastItemId 57 with OLDER_THAN gives
                // "wall?olderThan=57", and lastItemId 0 with limit 25 gives "wall?limit=25". A limit
                // of 10 or less sends the bare URL.
                if (lastItemId != 0 && type == WallLoadingType.OLDER_THAN) {//olderThan calls

                    StringBuilder builder = new StringBuilder();

                    builder.append(url);

                    builder.append("?olderThan=").append(lastItemId);

                    url = builder.toString();

                } else if (lastItemId != 0 && type == WallLoadingType.NEWER_THAN && preferenceManager.getNewerThanDateTime() != null) {//newerThanDateTime calls

                    StringBuilder builder = new StringBuilder();

                    builder.append(url);

                    builder.append("?newerThanDateTime=").append(preferenceManager.getNewerThanDateTime());

                    url = builder.toString();

                } else if (limit > 10) {//to decide limit of wall calls

                    StringBuilder builder = new StringBuilder();

                    builder.append(url);

                    builder.append("?limit=").append(limit);

                    url = builder.toString();
                }

                // Created before the request so that a 204 and a 200 without wallResponses both
                // return an empty list. onPostExecute treats an empty list as success, not as an
                // error.
                List<Wall> list = new ArrayList<>();

                // Blocking network call, which is why it sits in doInBackground. Only the status
                // code decides which branch of the switch runs.
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:

                        // No content is treated as an ordinary empty page. Both paging ids stay at
                        // 0.
                        return list;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // A server failure becomes a localized message that the listener can show
                        // as it is.
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    // An unauthorized reply flags the account only once PreferenceManagerKt
                    // reports the token migration as done; that check reads the application
                    // context, not the task's own. In both cases the listener receives
                    // onError(null).
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        if (PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext())) {
                            preferenceManager.setUnAuthorized(true);
                        }
                        return null;

                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        // A success status with no body still counts as success, with an empty
                        // list.
                        if (responseData.getResponse() != null) {

                            // Parsed with org.json first so that individual keys can be tested. A
                            // body that is not a JSON object throws here and ends as a null result
                            // through the generic catch.
                            JSONObject jsonObject = new JSONObject(responseData.getResponse());

                            if (jsonObject.has("wallResponses")) {

                                Gson gson = new Gson();

                                Wall mWall;

                                // Each array element is turned back into text and bound to a Wall
                                // by Gson, so the list keeps the server's order. An array of three
                                // objects gives a three-entry list; an element that is not an
                                // object throws and discards the whole page.
                                JSONArray jsonArray = jsonObject.getJSONArray("wallResponses");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    mWall = gson.fromJson(obj.toString(), Wall.class);

                                    list.add(mWall);
                                }

                            }

                            // Written here on the worker thread and read in onPostExecute, which
                            // AsyncTask runs only after this method has returned. A missing key
                            // leaves the previous value, which is 0 on a fresh task, and is
                            // logged.
                            if (jsonObject.has("olderThanId")) {
                                olderThanId = jsonObject.getLong("olderThanId");
                            } else {
                                Log.e("tes", "No olderthan id");
                            }

                            // A missing newerThanId is left at 0 without any log entry, unlike a
                            // missing olderThanId.
                            if (jsonObject.has("newerThanId")) {
                                newerThanId = jsonObject.getLong("newerThanId");
                            }

                            // Storing the server's request time is what lets a later NEWER_THAN
                            // task with a non-zero cursor ask only for items after this load.
                            // Every successful response that carries the key overwrites the stored
                            // value, including OLDER_THAN loads.
                            if (jsonObject.has("requestDateTime")) {
                                preferenceManager.setNewerThanDateTime(jsonObject.getString("requestDateTime"));
                            }

                        }
                        return list;

                    default:
                        return null;
                }

            } catch (UnknownHostException e) {
                // All four network exception types map to the same check-connection message, so
                // the listener cannot tell an unknown host from a timeout or a refused connection.
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (Exception e) {
                // Any other exception, including JSON and Gson binding errors, becomes a failure
                // with no message.
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Runs on the UI thread after doInBackground returns. It dismisses the dialog first so
         * that the dialog closes on every outcome. It then routes ErrorMessages to onError with
         * its text, null to onError(null), and a list to onSuccess together with the two paging
         * ids.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (b instanceof ErrorMessages) {
                    ErrorMessages obj = (ErrorMessages) b;
                    myWallListener.onError(obj.getMessage());
                } else {
                    if (b == null) {
                        myWallListener.onError(null);
                    } else {
                        // The unchecked cast holds because doInBackground returns only an
                        // ArrayList, an ErrorMessages or null.
                        myWallListener.onSuccess((ArrayList<Wall>) b, olderThanId, newerThanId);
                    }
                }

            } catch (Exception e) {
                // A listener that throws from onSuccess lands here and is then called a second
                // time, through onError(null).
                e.printStackTrace();
                myWallListener.onError(null);
            }

        }
    }

    /**
     * Loads a page of replies under one channel message, with the same flow and result rules as
     * MyWallTask. It holds the context through a WeakReference, and its base path carries
     * channelMessageId and a fixed "/10" segment. Its newerThan timestamp is stored per
     * channelMessageId, so separate reply threads page independently.
     */
    public static class MyWallRepliesTask extends AsyncTask<Long, Void, Object> {

        private String TAG = "MyWallTask";
        /**
         * Dereferenced with get() at every use: in onPreExecute, in the preference lookup and when
         * building error strings.
         */
        private WeakReference<Context> context;
        private ProgressDialog progressDialog;
        private CustomListener.MyWallListener myWallListener;
        private WallLoadingType type;
        private long newerThanId;
        private int limit;
        private long olderThanId;
        private boolean showProgressDialog;
        private long forUserId;
        /**
         * Used twice: it names the reply thread in the request path, and it is the key under which
         * that thread's timestamp is read and saved.
         */
        private long channelMessageId;

        public MyWallRepliesTask(WeakReference<Context> context, CustomListener.MyWallListener myWallListener, boolean showProgressDialog, WallLoadingType type, int limit, long forUserId, long channelMessageId) {
            this.context = context;
            this.myWallListener = myWallListener;
            this.showProgressDialog = showProgressDialog;
            this.type = type;
            this.limit = limit;
            this.forUserId = forUserId;
            this.channelMessageId = channelMessageId;
        }

        /**
         * Shows the dialog only when asked, using the referenced context both for the dialog and
         * for its loading text.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgressDialog) {
                progressDialog = ProgressDialog.show(context.get(), "", context.get().getResources().getString(R.string.loading_please_wait));
            }
        }

        /**
         * Runs on a worker thread and returns the same result kinds as MyWallTask. A Wall list
         * comes back on 200, 201 or 204, ErrorMessages on a 500 or on the four network exceptions,
         * and null for a 401, any other status or any other exception.
         */
        @Override
        protected Object doInBackground(Long... params) {
            try {
                long lastItemId = params[0];

                // Logs the cursor and the loading type so that an unexpected paging request can be
                // traced.
                Logger.logger(TAG, "lastItemId :" + lastItemId + " Type" + type);

                String url = "https://www.diary-backend.example/app/api/wall/channelMessageId/" + channelMessageId + "/10";

                UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(forUserId, context.get());

                // Same selection as in MyWallTask, except the base path already ends in "/10" and
                // the timestamp is looked up per channelMessageId. For channelMessageId 42 and
                // lastItemId 99 with OLDER_THAN, the request is
                // ".../channelMessageId/42/10?olderThan=99".
                if (lastItemId != 0 && type == WallLoadingType.OLDER_THAN) {//olderThan calls

                    StringBuilder builder = new StringBuilder();

                    builder.append(url);

                    builder.append("?olderThan=").append(lastItemId);

                    url = builder.toString();

                } else if (lastItemId != 0 && type == WallLoadingType.NEWER_THAN && preferenceManager.getRepliesNewerThanDateTime(channelMessageId) != null) {//newerThanDateTime calls

                    StringBuilder builder = new StringBuilder();

                    builder.append(url);

                    builder.append("?newerThanDateTime=").append(preferenceManager.getRepliesNewerThanDateTime(channelMessageId));

                    url = builder.toString();

                } else if (limit > 10) {//to decide limit of wall calls

                    StringBuilder builder = new StringBuilder();

                    builder.append(url);

                    builder.append("?limit=").append(limit);

                    url = builder.toString();
                }

                List<Wall> list = new ArrayList<>();

                // Blocking GET on the worker thread. The response code alone picks the branch
                // below.
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:

                        return list;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.get().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    // Same rule as in the wall loader: the unauthorized flag is set only after the
                    // token migration, and the listener gets onError(null) either way.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        if (PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext())) {
                            preferenceManager.setUnAuthorized(true);
                        }

                        return null;

                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        if (responseData.getResponse() != null) {

                            JSONObject jsonObject = new JSONObject(responseData.getResponse());

                            // Each wallResponses element becomes a Wall through Gson, so replies
                            // reach the listener as the same type as wall items and can share one
                            // listener interface.
                            if (jsonObject.has("wallResponses")) {

                                Gson gson = new Gson();
                                Wall mWall;

                                JSONArray jsonArray = jsonObject.getJSONArray("wallResponses");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    mWall = gson.fromJson(obj.toString(), Wall.class);

                                    list.add(mWall);
                                }

                            }

                            // The paging ids go into instance fields for onPostExecute to read.
                            // Absent keys leave them at 0.
                            if (jsonObject.has("olderThanId")) {
                                olderThanId = jsonObject.getLong("olderThanId");
                            } else {
                                Log.e("tes", "No olderthan id");
                            }

                            if (jsonObject.has("newerThanId")) {
                                newerThanId = jsonObject.getLong("newerThanId");
                            }

                            // Saved under this channelMessageId only, so refreshing one reply
                            // thread never moves another thread's newerThan point.
                            if (jsonObject.has("requestDateTime")) {
                                preferenceManager.setRepliesNewerThanDateTime(channelMessageId, jsonObject.getString("requestDateTime"));
                            }

                        }
                        return list;

                    default:
                        return null;
                }

            } catch (UnknownHostException e) {
                // Unknown-host, timeout, connect and connect-timeout failures all give the same
                // check-connection message.
                e.printStackTrace();
                return new ErrorMessages(context.get().getResources().getString(R.string.please_check_network_connection));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.get().getResources().getString(R.string.please_check_network_connection));
            } catch (ConnectException e) {
                e.printStackTrace();
                return new ErrorMessages(context.get().getResources().getString(R.string.please_check_network_connection));
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.get().getResources().getString(R.string.please_check_network_connection));
            } catch (Exception e) {
                // Other failures, such as a body that is not a JSON object, give a null result and
                // therefore onError(null).
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Dismisses the dialog if one is showing, then reports exactly as MyWallTask does: error
         * text, onError(null), or the list with both paging ids. If the listener throws, it is
         * called again with onError(null).
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (b instanceof ErrorMessages) {
                    ErrorMessages obj = (ErrorMessages) b;
                    myWallListener.onError(obj.getMessage());
                } else {
                    if (b == null) {
                        myWallListener.onError(null);
                    } else {
                        myWallListener.onSuccess((ArrayList<Wall>) b, olderThanId, newerThanId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                myWallListener.onError(null);
            }

        }
    }

    /**
     * Fetches one thread by threadId and hands it to the listener as a ChatMessage bound from the
     * whole response body. It always shows a progress dialog, and it ignores any execute arguments
     * because the id comes from the constructor.
     */
    public static class WallResponseTask extends AsyncTask<Object, Void, Object> {
        private Context context;
        private ProgressDialog progressDialog;
        private CustomListener.MyWallDetailsListener myWallListener;
        private long threadId;
        private long forUserId;


        public WallResponseTask(Context context, CustomListener.MyWallDetailsListener myWallListener, long forUserId, long threadId) {
            this.context = context;
            this.myWallListener = myWallListener;
            this.forUserId = forUserId;
            this.threadId = threadId;
        }

        /**
         * The dialog is created here on every run, which is why onPostExecute can call isShowing
         * without a null check. setCancelable lets the user close the dialog with back; no cancel
         * listener is attached, so the request itself keeps running.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
            progressDialog.setCancelable(true);

        }

        /**
         * A ChatMessage comes back on 200 or 201 with a body. ErrorMessages comes back on a 500,
         * an unknown host or a socket timeout. null comes back in every other case: 204, a success
         * without a body, any other status (401 included, without setting any flag), and every
         * other exception, ConnectException among them.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {

                ChatMessage chatMessage = null;

                // Joins the API base, the "thread" segment and the id, so threadId 7 ends the path
                // in "thread/7".
                String url = new StringBuilder().append("https://www.diary-backend.example/app/api/").append("thread").toString() + "/" + threadId;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return null;

                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        if (responseData.getResponse() != null) {
                            // Parsing into a JSONObject and back to text checks that the body is a
                            // JSON object before Gson binds it. A JSON array or malformed text
                            // throws and becomes a null result.
                            JSONObject jsonObject = new JSONObject(responseData.getResponse());
                            Gson gson = new Gson();
                            chatMessage = gson.fromJson(jsonObject.toString(), ChatMessage.class);
                        }
                        // Still null when the success body was absent, in which case the listener
                        // receives onError(null).
                        return chatMessage;

                    default:
                        return null;
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Dismisses the dialog, then routes ErrorMessages to onError with its text, null to
         * onError(null) and a ChatMessage to onSuccess. If the listener throws, it is followed by
         * onError(null).
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    myWallListener.onError(errorMessages.getMessage());
                } else if (b == null) {
                    myWallListener.onError(null);
                } else {
                    myWallListener.onSuccess((ChatMessage) b);
                }
            } catch (Exception e) {
                e.printStackTrace();
                myWallListener.onError(null);
            }
        }
    }

    /**
     * Task for pending approval
     */
    public static class NewerThanPendingApprovalTask extends AsyncTask<Void, Void, Object> {

        /**
         * Fetches, as raw text, the wall items newer than id. The path always has a fixed "/10"
         * segment after the id, and the body string is passed to the listener unparsed, so the
         * listener does any parsing.
         */
        private Context context;
        /**
         * Placed in the path between "newerThan/" and the fixed "/10" segment.
         */
        private long id;
        private boolean isProgressDialogEnable;
        private ProgressDialog progressDialog;
        private CustomListener.NewerThanPendingApprovalListener newerThanPendingApprovalListener;
        private long forUserId;

        public NewerThanPendingApprovalTask(CustomListener.NewerThanPendingApprovalListener newerThanPendingApprovalListener, Context context, long id, boolean isProgressDialogEnable, long forUserId) {
            this.newerThanPendingApprovalListener = newerThanPendingApprovalListener;
            this.context = context;
            this.isProgressDialogEnable = isProgressDialogEnable;
            this.id = id;
            this.forUserId = forUserId;
        }

        /**
         * The dialog appears only when isProgressDialogEnable was passed as true.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgressDialogEnable)
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        /**
         * Returns the body on 200, 201 or 204, ErrorMessages on a 500, and null on any other
         * status. Any exception, not only a network one, becomes the check-connection message, and
         * that message is read from the application context rather than the task's own.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                String url = "https://www.diary-backend.example/app/api/wall/all/newerThan/" + id + "/10";

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);

                // Logged after the request returns, so a request that throws is never logged here.
                Logger.logger("NewerThan Url = " + url);

                Logger.logger("NewerThan Pending Approval Response Data  : " + responseData.getResponse());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        // Returns whatever getResponse holds. If that is null, the listener is
                        // told onError(null) rather than onSuccess.
                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * Dismisses the dialog, then reports. b is already a String, so toString hands the body
         * over unchanged. Unlike the wall loaders, an exception thrown by the listener is only
         * printed, and the listener receives no further callback.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (b instanceof ErrorMessages) {
                    ErrorMessages obj = (ErrorMessages) b;
                    newerThanPendingApprovalListener.onError(obj.getMessage());
                } else {
                    if (b == null) {
                        newerThanPendingApprovalListener.onError(null);
                    } else {
                        newerThanPendingApprovalListener.onSuccess(b.toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Task for thread approval
     */
    public static class ThreadApprovalTask extends AsyncTask<Void, Void, Object> {

        /**
         * Approves a thread by POSTing with no body to the approve path that ends in threadId,
         * then passes the raw response text to the listener. It never shows a progress dialog.
         */
        private Context context;
        private long threadId;
        private long broadcastId;
        private CustomListener.ApprovalListener approvalListener;
        private long forUserId;

        public ThreadApprovalTask(CustomListener.ApprovalListener approvalListener, Context context, long threadId, long forUserId) {
            this.approvalListener = approvalListener;
            this.context = context;
            this.threadId = threadId;
            this.broadcastId = broadcastId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same mapping as the pending-approval fetch: body text on 200, 201 or 204, ErrorMessages
         * on a 500 or on any exception, and null on every other status.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                String url = "https://www.diary-backend.example/app/api/thread/approve/" + threadId;

                // The null second argument means the POST carries no body; the id travels only in
                // the path.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, null, forUserId);

                Logger.logger("Approval Url = " + url);
                // Logged only after the POST has completed, so failed requests leave no log entry
                // here.
                Logger.logger("ThreadApproval Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * There is no dialog to dismiss. It routes ErrorMessages to onError with its text, null to
         * onError(null) and the body text to onSuccess; an exception from the listener is only
         * printed.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages obj = (ErrorMessages) b;
                    approvalListener.onError(obj.getMessage());
                } else {
                    if (b == null) {
                        approvalListener.onError(null);
                    } else {
                        approvalListener.onSuccess(b.toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Task For Thread Reject
     */
    public static class ThreadRejectTask extends AsyncTask<Void, Void, Object> {

        /**
         * Rejects a thread by POSTing a small JSON body holding the thread id and the reason, then
         * reports the raw response text to the listener.
         */
        private Context context;
        private long threadId;
        private long broadcastId;
        private String reason;
        private CustomListener.RejectListener rejectListener;
        private long forUserId;

        public ThreadRejectTask(CustomListener.RejectListener rejectListener, Context context, long threadId, String reason, long forUserId) {
            this.rejectListener = rejectListener;
            this.context = context;
            this.threadId = threadId;
            this.broadcastId = broadcastId;
            this.reason = reason;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the body with Gson's JsonObject, which escapes string values and keeps insertion
         * order. For threadId 15 and reason "spam" the body is {"id":15,"reason":"spam"}.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", threadId);
                jsonObject.addProperty("reason", reason);

                String url = "https://www.diary-backend.example/app/api/thread/reject/";

                // Unlike ThreadApprovalTask, the id is sent in the body, and the path has no id at
                // the end.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, jsonObject.toString(), forUserId);

                // Logged after the POST, so these lines show what was actually sent and what came
                // back.
                Logger.logger("json data = " + jsonObject.toString());
                Logger.logger("Reject Url = " + url);
                Logger.logger("ThreadReject Response Data  : " + responseData.getResponse());

                // A 500 gives ErrorMessages, 200, 201 or 204 give the body text, and every other
                // status gives null. Exceptions go to the check-connection message in the catch
                // below.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * Routes ErrorMessages, null and body text to rejectListener. An exception thrown by the
         * listener is printed and nothing else is reported.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages obj = (ErrorMessages) b;
                    rejectListener.onError(obj.getMessage());
                } else {
                    if (b == null) {
                        rejectListener.onError(null);
                    } else {
                        rejectListener.onSuccess(b.toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Approves one message by id with a bodiless POST. It takes no Context and reads every message
     * string from the application context, so it can run without a screen in front.
     */
    public static class MessageApproveTask extends AsyncTask<Void, Void, Object> {

        private long id;
        private CustomListener.StringListener stringListener;
        private long forUserId;

        public MessageApproveTask(CustomListener.StringListener stringListener, long id, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Body text on 200, 201 or 204, ErrorMessages on a 500, null on any other status; any
         * exception becomes the check-connection message.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                String url = "https://www.diary-backend.example/app/api/message/approve/" + id;

                // The null body means only the id in the path identifies the message.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, null, forUserId);

                Logger.logger("MessageApprove Url = " + url);

                Logger.logger("MessageApprove Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * On success the listener also receives forUserId, so one listener can serve requests made
         * for several accounts. A listener exception is printed only.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    stringListener.onError(errorMessages.getMessage());
                } else {
                    if (b == null) {
                        stringListener.onError(null);
                    } else {
                        stringListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends replacement text for message id as a JSON POST, then reports the raw response text.
     */
    public static class MessageEditTask extends AsyncTask<Void, Void, Object> {
        private long id;
        private String text;
        private CustomListener.StringListener stringListener;
        private long forUserId;

        public MessageEditTask(CustomListener.StringListener stringListener, long id, String text, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The body pairs the message id with its new text: id 8 and text "Hi" serialise as
         * {"id":8,"text":"Hi"}. The result mapping matches the other moderation tasks.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", id);
                jsonObject.addProperty("text", text);

                String url = "https://www.diary-backend.example/app/api/message/edit/";


                // The id travels only in the JSON body, since the edit path ends with a slash and
                // no id.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, jsonObject.toString(), forUserId);

                Logger.logger("MessageEdit Url = " + url);
                Logger.logger("MessageEdit Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * Reports error text, onError(null) or the body text with forUserId. Listener exceptions
         * are printed and not reported again.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    stringListener.onError(errorMessages.getMessage());
                } else {
                    if (b == null) {
                        stringListener.onError(null);
                    } else {
                        stringListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects one message by id, with the reason in a JSON POST body, and reports the raw response
     * text.
     */
    public static class MessageRejectTask extends AsyncTask<Void, Void, Object> {

        private long id;
        private String reason;
        private CustomListener.StringListener stringListener;
        private long forUserId;

        public MessageRejectTask(CustomListener.StringListener stringListener, long id, String reason, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
            this.reason = reason;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The body holds id and reason, for example id 21 with reason "off topic" gives
         * {"id":21,"reason":"off topic"}. The status mapping is the same as in MessageEditTask.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", id);
                jsonObject.addProperty("reason", reason);

                String url = "https://www.diary-backend.example/app/api/message/reject/";


                ResponseData responseData = NetworkUtils.sendHttpPost(url, jsonObject.toString(), forUserId);

                Logger.logger("MessageReject Url = " + url);
                Logger.logger("MessageReject Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * Routes the result to stringListener together with forUserId on success. A throw from the
         * listener is only printed.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    stringListener.onError(errorMessages.getMessage());
                } else {
                    if (b == null) {
                        stringListener.onError(null);
                    } else {
                        stringListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Edits the text of a broadcast message by POSTing its broadcastId and the new text as JSON,
     * then reports the raw response text.
     */
    public static class MessageBroadcastEditTask extends AsyncTask<Void, Void, Object> {

        private long broadcastId;
        private String text;

        private CustomListener.StringListener stringListener;
        private long forUserId;

        public MessageBroadcastEditTask(CustomListener.StringListener stringListener, long broadcastId, String text, long forUserId) {
            this.stringListener = stringListener;
            this.broadcastId = broadcastId;
            this.text = text;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Uses the key broadcastId, not id, so the body for broadcastId 4 and text "Update" is
         * {"broadcastId":4,"text":"Update"}.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("broadcastId", broadcastId);
                jsonObject.addProperty("text", text);

                String url = "https://www.diary-backend.example/app/api/message/broadcast/edit/";

                ResponseData responseData = NetworkUtils.sendHttpPost(url, jsonObject.toString(), forUserId);
                Logger.logger("MessageBroadcastEdit Url = " + url);

                Logger.logger("MessageBroadcastEdit Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }


            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * Error text, onError(null), or the body text with forUserId; listener exceptions are
         * printed only.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    stringListener.onError(errorMessages.getMessage());
                } else {
                    if (b == null) {
                        stringListener.onError(null);
                    } else {
                        stringListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Approves a broadcast message by putting broadcastId at the end of the path of a bodiless
     * POST, then reports the raw response.
     */
    public static class MessageBroadcastApproveTask extends AsyncTask<Void, Void, Object> {

        private long broadcastId;

        private CustomListener.StringListener stringListener;
        private long forUserId;

        public MessageBroadcastApproveTask(CustomListener.StringListener stringListener, long broadcastId, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.broadcastId = broadcastId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Body text on 200, 201 or 204, ErrorMessages on a 500, null otherwise; any exception
         * becomes the check-connection message.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                String url = "https://www.diary-backend.example/app/api/message/broadcast/approve/" + broadcastId;

                ResponseData responseData = NetworkUtils.sendHttpPost(url, null, forUserId);

                Logger.logger("Thread/MessageBroadcastApprove Url = " + url);
                Logger.logger("Thread/MessageBroadcastApprove Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * Same routing as the other string-result tasks, with forUserId passed on success.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    stringListener.onError(errorMessages.getMessage());
                } else {
                    if (b == null) {
                        stringListener.onError(null);
                    } else {
                        stringListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rejects a broadcast message with a reason, sent as JSON keyed by broadcastId, and reports
     * the raw response text.
     */
    public static class MessageBroadcastRejectTask extends AsyncTask<Void, Void, Object> {

        private long broadcastId;
        private String reason;
        private CustomListener.StringListener stringListener;
        private long forUserId;

        public MessageBroadcastRejectTask(CustomListener.StringListener stringListener, long broadcastId, String reason, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.broadcastId = broadcastId;
            this.reason = reason;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * For broadcastId 4 and reason "duplicate" the body is
         * {"broadcastId":4,"reason":"duplicate"}. The status mapping matches the other moderation
         * posts.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("broadcastId", broadcastId);
                jsonObject.addProperty("reason", reason);

                String url = "https://www.diary-backend.example/app/api/message/broadcast/reject/";

                ResponseData responseData = NetworkUtils.sendHttpPost(url, jsonObject.toString(), forUserId);

                Logger.logger("Thread/MessageBroadcastReject Url = " + url);
                Logger.logger("Thread/MessageBroadcastReject Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }


            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * Reports error text, onError(null) or the body text with forUserId; a listener exception
         * is only printed.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    stringListener.onError(errorMessages.getMessage());
                } else {
                    if (b == null) {
                        stringListener.onError(null);
                    } else {
                        stringListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the summary for the day on which the task was constructed and passes the raw body
     * text to a ResponseListener.
     */
    public static class GetSummary extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener summaryListener;
        private Calendar calendar;
        private String date;
        private long forUserId;

        /**
         * The date is fixed here, not in doInBackground, so a task executed later still asks for
         * its construction day. Calendar.getInstance uses the device's default time zone.
         */
        public GetSummary(CustomListener.ResponseListener summaryListener, long forUserId) {
            this.summaryListener = summaryListener;
            this.forUserId = forUserId;
            calendar = Calendar.getInstance();
            // Calendar months start at 0, hence the +1. No part is zero-padded, so month index 2
            // and day 5 end the date in "-3-5".
            date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Body text on 200, 201 or 204, ErrorMessages on a 500, null on any other status. Any
         * exception becomes the check-connection message.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                String url = "https://www.diary-backend.example/app/api/summary/" + date;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));

            }

        }

        /**
         * Unlike StringListener, ResponseListener receives forUserId on both the error and the
         * success callbacks, so errors can also be tied to an account.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    summaryListener.onError(errorMessages.getMessage(), forUserId);
                } else {
                    if (b == null) {
                        summaryListener.onError(null, forUserId);
                    } else {
                        summaryListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static class MessageRejectedListNewerThanTask extends AsyncTask<Void, Void, Object> {

        private long id;
        private CustomListener.StringListener stringListener;
        /**
         * Only the WeakReference is kept, and it is used solely for the dialog. All strings come
         * from the application context.
         */
        private WeakReference<Context> contextRef;
        private ProgressDialog progressDialog;
        private long forUserId;

        /**
         * Keeps the first context reference for the dialog; the separate Context argument is not
         * stored.
         */
        public MessageRejectedListNewerThanTask(WeakReference<Context> context, CustomListener.StringListener stringListener, Context context1, long id, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
            this.contextRef = context;
        }

        /**
         * The dialog is skipped when the referenced context is already gone. Its text is a
         * literal, not a string resource.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                progressDialog = ProgressDialog.show(context, "", "Loading... Please Wait.");
            }
        }

        /**
         * Fetches the rejected wall items newer than id as raw text. Body on 200, 201 or 204,
         * ErrorMessages on a 500, null otherwise; any exception gives the check-connection
         * message.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                String url = "https://www.diary-backend.example/app/api/wall/rejected/newerThan/" + id;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);

                Logger.logger("NewerThanRejectedList Url = " + url);
                Logger.logger("NewerThanRejectedList Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * The dialog is dismissed outside the try, so a failure while dismissing is not caught
         * here. Reporting then follows the usual rule, with forUserId passed on success.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    stringListener.onError(errorMessages.getMessage());
                } else {
                    if (b == null) {
                        stringListener.onError(null);
                    } else {
                        stringListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the approved wall items newer than id as raw text, holding the context weakly so
     * that it is used only for the dialog.
     */
    public static class MessageApproveListNewerThanTask extends AsyncTask<Void, Void, Object> {

        private long id;
        private CustomListener.StringListener stringListener;
        private WeakReference<Context> contextRef;
        private ProgressDialog progressDialog;
        private long forUserId;

        public MessageApproveListNewerThanTask(WeakReference<Context> context, CustomListener.StringListener stringListener, long id, long forUserId) {
            this.stringListener = stringListener;
            this.forUserId = forUserId;
            this.id = id;
            this.contextRef = context;
        }

        /**
         * Shows the literal loading text only while the referenced context is still available.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null)
                progressDialog = ProgressDialog.show(context, "", "Loading... Please Wait.");
        }

        /**
         * Same mapping as the rejected-list fetch: body text on 200, 201 or 204, ErrorMessages on
         * a 500, null otherwise, and the check-connection message for any exception.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                String url = "https://www.diary-backend.example/app/api/wall/approved/newerThan/" + id;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);

                Logger.logger("NewerThanApproveList Url = " + url);

                Logger.logger("NewerThanApproveList Response Data  : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }

        }

        /**
         * Dismisses the dialog inside the try, then reports error text, onError(null), or the body
         * text with forUserId.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (b instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) b;
                    stringListener.onError(errorMessages.getMessage());
                } else {
                    if (b == null) {
                        stringListener.onError(null);
                    } else {
                        stringListener.onSuccess(b.toString(), forUserId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the media bytes attached to a message. The first execute argument is the message
     * id, and the bytes go to the listener's onSuccess together with forUserId.
     */
    public static class VWeetGetRecorded extends AsyncTask<Object, Void, byte[]> {
        private CustomListener.GetRecordedVWeetListener userListener;
        private ProgressDialog progressDialog;
        String messageType;
        private long forUserId;
        private String TAG = "GET RECOREDED VWEET";
        private WeakReference<Context> contextRef;

        public VWeetGetRecorded(WeakReference<Context> context, CustomListener.GetRecordedVWeetListener userListener, String messageType, long forUserId) {
            this.userListener = userListener;
            this.messageType = messageType;
            this.forUserId = forUserId;
            this.contextRef = context;
        }

        /**
         * The dialog is shown only while the referenced context is alive, so onPostExecute
         * null-checks it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading_please_wait));
            }
        }

        /**
         * Expects a Long as the first execute argument. Any other type, or no argument, throws, is
         * caught, and yields null, which the listener sees as onError().
         */
        @Override
        protected byte[] doInBackground(Object... arg0) {
            try {
                long id = (Long) arg0[0];
                String url = "https://www.diary-backend.example/app/api/media/message/" + id;
                byte[] b = null;


                // getHttpMedia returns the connection itself. getResponseCode is where the thread
                // waits for the server's status line.
                HttpURLConnection response = NetworkUtils.getHttpMedia(url, forUserId);


                int status = response.getResponseCode();
                switch (status) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // A 500 breaks out of the switch to the trailing return null, which gives
                        // the same result as the default case.
                        break;

                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        InputStream is = null;
                        is = response.getInputStream();
                        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                        // Copies the stream in chunks of up to 1024 bytes until read returns -1,
                        // writing only the len bytes actually read. A 2500-byte body might arrive
                        // as 1024, 1024 and 452.
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            bytestream.write(buffer, 0, len);
                        }
                        bytestream.close();
                        is.close();
                        // The full body is held in memory as one array, so the whole file must fit
                        // on the heap.
                        b = bytestream.toByteArray();
                        Logger.logger(TAG, "***DATA:" + b.length);
                        return b;
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        /**
         * Dismisses any dialog without checking isShowing. null goes to onError() and bytes go to
         * onSuccess with forUserId; a listener exception is followed by onError().
         */
        @Override
        protected void onPostExecute(byte[] b) {
            super.onPostExecute(b);

            try {
                if (progressDialog != null)
                    progressDialog.dismiss();

                if (b == null) {
                    userListener.onError();
                } else {
                    userListener.onSuccess(b, forUserId);
                }

            } catch (Exception e) {
                e.printStackTrace();
                userListener.onError();
            }
        }
    }

    /**
     * Downloads media bytes like VWeetGetRecorded, but the first execute argument may be either a
     * ready URL string or a Long message id.
     */
    public static class FetchAttachment extends AsyncTask<Object, Void, byte[]> {
        private CustomListener.GetRecordedVWeetListener userListener;
        private ProgressDialog progressDialog;
        private long forUserId;
        private String TAG = "FetchAttachment";
        private WeakReference<Context> contextRef;

        public FetchAttachment(WeakReference<Context> context, CustomListener.GetRecordedVWeetListener userListener, long forUserId) {
            this.userListener = userListener;
            this.forUserId = forUserId;
            this.contextRef = context;
        }

        /**
         * The loading text comes from the application context, and the referenced context is used
         * only to host the dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                progressDialog = ProgressDialog.show(context, "", AppRennonor.getAppContext().getResources().getString(R.string.loading_please_wait));
            }
        }

        @Override
        protected byte[] doInBackground(Object... arg0) {
            try {
                String url;
                // A String argument is used as the request URL unchanged. Anything else must be a
                // Long id, which is turned into the media path; any other type throws and ends as
                // null.
                if (arg0[0] instanceof String) {
                    url = (String) arg0[0];
                } else {
                    long id = (Long) arg0[0];
                    url = "https://www.diary-backend.example/app/api/media/message/" + id;
                    Logger.logger(TAG, "***DATA:URL =" + url + "id = " + id);
                }
                byte[] b = null;


                // Any URL string passed in is fetched with the same per-account handling as an
                // id-based path.
                HttpURLConnection response = NetworkUtils.getHttpMedia(url, forUserId);


                int status = response.getResponseCode();
                switch (status) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        break;

                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        InputStream is = null;
                        is = response.getInputStream();
                        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        // Same chunked copy as VWeetGetRecorded: reads of up to 1024 bytes until
                        // end of stream, writing only the bytes each read returned.
                        while ((len = is.read(buffer)) != -1) {
                            bytestream.write(buffer, 0, len);
                        }
                        bytestream.close();
                        is.close();
                        b = bytestream.toByteArray();
                        Logger.logger(TAG, "***DATA:" + b.length);
                        return b;
                    default:
                        return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        /**
         * Dismisses the dialog only if it is showing, then reports null as onError() and bytes as
         * onSuccess with forUserId.
         */
        @Override
        protected void onPostExecute(byte[] b) {
            super.onPostExecute(b);

            try {

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (b == null) {
                    userListener.onError();
                } else {
                    userListener.onSuccess(b, forUserId);
                }

            } catch (Exception e) {
                e.printStackTrace();
                userListener.onError();
            }
        }
    }

    /**
     * Task for close thread
     */
    public static class CloseThreadTask extends AsyncTask<Void, Void, Object> {

        /**
         * Closes a thread by id with a bodiless POST and reports the raw response text. It never
         * shows a dialog.
         */
        private long id;
        private CustomListener.StringListener stringListener;
        private long forUserId;

        public CloseThreadTask(CustomListener.StringListener stringListener, long id, long forUserId) {
            this.stringListener = stringListener;
            this.id = id;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Body text on 200, 201 or 204, ErrorMessages on a 500, null otherwise; any exception
         * becomes the check-connection message.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {

                String generatedUrl = "https://www.diary-backend.example/app/api/thread/close/" + id;

                ResponseData responseData = NetworkUtils.sendHttpPost(generatedUrl, null, forUserId);

                Logger.logger("ClosedThread = " + generatedUrl);
                Logger.logger("ClosedThread Response : " + responseData.getResponse());

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));

                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:

                        return responseData.getResponse();

                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        /**
         * ErrorMessages goes to onError with its text, null to onError(null), and the body text to
         * onSuccess with forUserId. Listener exceptions are printed and not reported again.
         */
        @Override
        protected void onPostExecute(Object b) {
            super.onPostExecute(b);

            try {

                if (b instanceof ErrorMessages) {
                    ErrorMessages mErrorMsg = (ErrorMessages) b;
                    stringListener.onError(mErrorMsg.getMessage());
                } else if (b == null) {
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(b.toString(), forUserId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only OLDER_THAN and NEWER_THAN are tested when the wall URLs are built. FIRST_TIME therefore
     * reaches only the limit check, like any load whose cursor is 0.
     */
    public enum WallLoadingType {FIRST_TIME, OLDER_THAN, NEWER_THAN}
}
