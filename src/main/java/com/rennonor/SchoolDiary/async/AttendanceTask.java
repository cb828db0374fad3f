/*
 * Runs each call to the school diary web service as its own AsyncTask, tied to one user id, and
 * hands the result to a listener on the main thread. doInBackground builds the URL or JSON body
 * and calls NetworkUtils. It then maps the status code: 200, 201 and 204 give the raw body text,
 * or Boolean true for the two posting tasks, while 500, 408 and, for the posting tasks, 409 give
 * an ErrorMessages holding a localized string. Other codes give null, and any thrown exception
 * gives the network-connection message. onPostExecute sends ErrorMessages to onError with its
 * text, null to onError(null) and anything else to onSuccess as a string, and a cancelled task
 * shows a Toast and calls onError(null). GetGrades and GetUpdatedChilds read per-user sync
 * timestamps from UserPreferenceManager so they ask only for newer records, and GetUpdatedChilds
 * also stores the timestamp the server returns.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.StaffAttendanceRequest;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web service calls made through {@link AsyncTask} for attendance, holidays,
 * grades and children.
 */
public class AttendanceTask {

    /**
     * Fetches attendance for a grade or for a child, choosing the path from byGrade, and reports
     * the raw response text to a ResponseListener. The suffix is appended verbatim after the grade
     * or child path segment with no encoding, so any id, date or query it carries must already be
     * in the form the server expects. Like every task here, an instance can be executed only once.
     */
    public static class GetAttendance extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener attendanceListener;
        /**
         * Has default rather than private access and is read only in doInBackground: true selects
         * the grade path and false the child path.
         */
        boolean byGrade;
        private String suffix;
        /**
         * Passed to NetworkUtils with every request and handed back in each listener callback, so
         * a caller that runs tasks for several accounts can tell which account a result or error
         * belongs to.
         */
        private long forUserId;

        public GetAttendance(CustomListener.ResponseListener attendanceListener, String suffix, boolean byGrade,

                             long forUserId) {
            this.attendanceListener = attendanceListener;
            this.suffix = suffix;
            this.byGrade = byGrade;

            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the AsyncTask worker thread. The Object return type lets one value carry three
         * outcomes: the body text on success, an ErrorMessages with a user-facing message, or null
         * for an unmapped status. onPostExecute tells these apart by type and by null.
         */
        @Override
        protected Object doInBackground(Void... params) {

            try {
                ResponseData responseData;

                // Only the path segment differs between the two branches; both send a GET with the
                // same user id and take the same response handling below.
                if (byGrade) {
                    responseData = NetworkUtils
                            .sendHttpGet("https://diary.example/app/api/attendance/grade/" + suffix, forUserId);
                } else {
                    responseData = NetworkUtils
                            .sendHttpGet("https://diary.example/app/api/attendance/child/" + suffix, forUserId);
                }

                // The request has already completed here. From this point only the status code
                // decides what is returned, and the body is used only in the success branch.
                int httpResponse = responseData.getResponseCode();

                switch (httpResponse) {
                    // The three success codes share one branch. The body is returned unparsed, and
                    // parsing it is left to the listener, which receives it as a String.
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    // A server-side failure (500) is turned into a localized message. The
                    // resources come from the application context because this task holds no
                    // Context of its own.
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    // A 408 is reported with the same network-connection message that a thrown
                    // exception produces, so the listener cannot tell the two cases apart by text.
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    // Any other status, such as 401, 403 or 404, returns null. onPostExecute turns
                    // that into onError with a null message, the same callback that a cancelled
                    // task produces.
                    default:
                        return null;
                }
            } catch (Exception e) {
                // Catches every exception raised while sending or reading the status, prints its
                // stack trace, and converts it into the network-connection message instead of
                // letting the background thread fail.
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        /**
         * Runs on the main thread with the value returned by doInBackground. It is not called for
         * a cancelled task, so the listener gets exactly one callback per run. The ErrorMessages
         * test comes first because an ErrorMessages is also non-null.
         */
        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            // Exceptions thrown by the listener's own callbacks are printed and swallowed here, so
            // a failing callback does not propagate out of the AsyncTask.
            try {
                if (responseObject instanceof ErrorMessages) {
                    attendanceListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    if (responseObject == null) {
                        attendanceListener.onError(null, forUserId);
                    } else {
                        // For the text returned on success, toString yields the same text, so the
                        // listener receives the body exactly as NetworkUtils read it.
                        attendanceListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * AsyncTask calls this in place of onPostExecute after cancel() has been called. The Toast
         * always shows the network message whatever the reason for cancelling, and the listener
         * then gets onError with a null message.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            attendanceListener.onError(null, forUserId);
        }
    }

    /**
     * Does the same as GetAttendance with the grade path always chosen, and also logs the full URL
     * before sending. The suffix is appended after the grade path segment without encoding.
     */
    public static class GetGradeAttendance extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener attendanceListener;
        private String suffix;
        private long forUserId;

        public GetGradeAttendance(CustomListener.ResponseListener attendanceListener, String suffix, long forUserId) {
            this.attendanceListener = attendanceListener;
            this.suffix = suffix;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // The URL is built into a variable first so the exact string sent can be written
                // to the log on the next line.
                String urlString = "https://diary.example/app/api/attendance/grade/" + suffix;
                Logger.logger("url = " + urlString);
                ResponseData responseData = NetworkUtils
                        .sendHttpGet(urlString, forUserId);
                int httpResponse = responseData.getResponseCode();

                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    attendanceListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    if (responseObject == null) {
                        attendanceListener.onError(null, forUserId);
                    } else {
                        attendanceListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            attendanceListener.onError(null, forUserId);
        }
    }

    /**
     * Fetches holiday events between two dates and reports to a StringListener. That listener's
     * onError takes only a message, while its onSuccess also receives the user id.
     */
    public static class GetAllHoliday extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener holidayListener;
        private long forUserId;
        /**
         * fromDate and toDate are placed into the query string without URL encoding, so they must
         * already be query-safe. Their format is whatever the server accepts, since this class
         * does not check it.
         */
        private String fromDate;
        private String toDate;

        public GetAllHoliday(CustomListener.StringListener holidayListener, String fromDate, String toDate, long forUserId) {
            this.holidayListener = holidayListener;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // Builds the query as fromDate then toDate. A null date would be concatenated as
                // the text null rather than leaving the parameter out.
                ResponseData responseData = NetworkUtils
                        .sendHttpGet("https://diary.example/app/api/events/holidays"
                                + "?fromDate=" + fromDate + "&toDate=" + toDate, forUserId);

                int httpResponse = responseData.getResponseCode();

                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    // The user id is not passed on the error path, because StringListener.onError
                    // takes the message alone.
                    holidayListener.onError(((ErrorMessages) responseObject).getMessage());
                } else {
                    if (responseObject == null) {
                        holidayListener.onError(null);
                    } else {
                        // Only the success callback carries forUserId for this listener type.
                        holidayListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            holidayListener.onError(null);
        }
    }

    /**
     * Requests per-grade attendance counts for the current day. The day is fixed when the task is
     * constructed, not when it executes.
     */
    public static class GetGradesAttendanceCount extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener gradesListener;
        private long forUserId;
        /**
         * Used only in the constructor to derive date. It stays referenced afterwards but nothing
         * reads it again.
         */
        private Calendar calendar;
        private String date;

        public GetGradesAttendanceCount(CustomListener.ResponseListener gradesListener,
                                        long forUserId) {
            this.gradesListener = gradesListener;
            this.forUserId = forUserId;
            // Calendar.getInstance uses the device's default time zone and locale, so "today" is
            // the device's local date.
            calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the plus one. No zero padding is added, so the
            // fourth month and seventh day yield a string ending in -4-7 rather than -04-07.
            date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // The date string becomes the last path segment after the grades path, separated
                // by hyphens.
                ResponseData responseData = NetworkUtils
                        .sendHttpGet("https://diary.example/app/api/attendance/grades/"
                                + date, forUserId);

                int httpResponse = responseData.getResponseCode();

                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    gradesListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    if (responseObject == null) {
                        gradesListener.onError(null, forUserId);
                    } else {
                        gradesListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            gradesListener.onError(null, forUserId);
        }
    }

    /**
     * Fetches the school's grades, either all of them or only those changed after a stored
     * timestamp. The choice is made per run inside doInBackground.
     */
    public static class GetGrades extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener gradesListener;
        /**
         * When true, the stored timestamp is ignored and the full list is requested, for example
         * to rebuild local data from scratch.
         */
        private boolean isSync;
        private long forUserId;

        public GetGrades(CustomListener.ResponseListener gradesListener, boolean isSync, long forUserId) {
            this.gradesListener = gradesListener;
            this.isSync = isSync;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // Reads the per-user preferences on the worker thread, so the lookup does not
                // block the UI.
                UserPreferenceManager userPrefManager = UserPreferenceManager.Companion.forUser(forUserId);

                // The value is used as stored. This task only reads the timestamp, and nothing in
                // it saves a new one after the fetch.
                String gradeTimeNewerThan = userPrefManager.getGradeTimeNewerThan();
                ResponseData responseData = null;
                // A full fetch happens when no timestamp has been saved yet or when isSync is set.
                // In every other case the incremental query below is used.
                if (gradeTimeNewerThan == null || isSync) {
                    responseData = NetworkUtils
                            .sendHttpGet("https://diary.example/app/api/school/grades", forUserId);
                } else {
                    //send the lastSyncTime for gradesByNewerThan and get the newly modified grades
                    responseData = NetworkUtils
                            .sendHttpGet("https://diary.example/app/api/school/grades?newerThan="
                                    + gradeTimeNewerThan, forUserId);
                }
                // Logs the status code before it is mapped. A null responseData would throw here
                // and be reported through the catch block as a network error.
                Logger.logger("responseData = " + responseData.getResponseCode());
                int httpResponse = responseData.getResponseCode();
                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The extra log line marks the failure as coming from the grades fetch, which the
                // generic stack trace alone would not show.
                Logger.logger("On Error in Grade = ");
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    gradesListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    if (responseObject == null) {
                        gradesListener.onError(null, forUserId);
                    } else {
                        gradesListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            gradesListener.onError(null, forUserId);
        }
    }

    /**
     * Fetches the children list for the user. The caller's suffixUrl is appended directly after
     * the children path with no separator added, so it must supply its own leading slash or
     * question mark, or be empty for the bare path.
     */
    public static class GetChilds
            extends AsyncTask<Void, Void, Object> {
        /**
         * Appended raw to the children path in doInBackground. An empty string requests the bare
         * path.
         */
        private String suffixUrl;
        private CustomListener.ResponseListener childsListener;
        private long forUserId;

        public GetChilds(CustomListener.ResponseListener childsListener, String suffixUrl, long forUserId) {
            this.childsListener = childsListener;
            this.suffixUrl = suffixUrl;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                ResponseData responseData = NetworkUtils
                        .sendHttpGet("https://diary.example/app/api/school/children" + suffixUrl, forUserId);
                Logger.logger("responseData = " + responseData.getResponseCode());
                int httpResponse = responseData.getResponseCode();
                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Tags the log with the children fetch so it can be told apart from the identical
                // grades error path.
                Logger.logger("On Error in Child = ");
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    childsListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    if (responseObject == null) {
                        childsListener.onError(null, forUserId);
                    } else {
                        childsListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            childsListener.onError(null, forUserId);
        }
    }

    /**
     * Fetches specific children by id by POSTing the ids as a JSON array to the children path. It
     * reports the same way as GetChilds.
     */
    public static class GetChildsById
            extends AsyncTask<Void, Void, Object> {
        private String suffixUrl;
        private CustomListener.ResponseListener childsListener;
        /**
         * Serialized as given. Duplicates and order are sent unchanged, and any filtering is left
         * to the server.
         */
        private List<Long> ids;
        private long forUserId;

        public GetChildsById(CustomListener.ResponseListener childsListener, List<Long> ids, long forUserId) {
            this.childsListener = childsListener;
            this.ids = ids;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // Gson writes a List<Long> as a plain JSON array, so ids 12 and 34 become [12,34]
                // and an empty list becomes [].
                String requestParam = new Gson().toJson(ids);
                ResponseData responseData = NetworkUtils
                        .sendHttpPost("https://diary.example/app/api/school/children", requestParam, forUserId);
                Logger.logger("responseData = " + responseData.getResponseCode());
                int httpResponse = responseData.getResponseCode();
                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    childsListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    if (responseObject == null) {
                        childsListener.onError(null, forUserId);
                    } else {
                        childsListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            childsListener.onError(null, forUserId);
        }
    }

    /**
     * Fetches only the children changed since the last stored sync time. On a parseable reply it
     * saves the server's requestDateTime as the next sync point.
     */
    public static class GetUpdatedChilds
            extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener childsListener;
        private long forUserId;

        public GetUpdatedChilds(CustomListener.ResponseListener childsListener, long forUserId) {
            this.childsListener = childsListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // The preference lookup runs on the worker thread. The same manager type is
                // created again in onPostExecute to write the new timestamp.
                UserPreferenceManager userPrefManager =
                        UserPreferenceManager.Companion.forUser(forUserId);
                // The stored timestamp is sent as the newerThan query value without encoding, so
                // it is passed back in exactly the text the server supplied earlier.
                ResponseData responseData = NetworkUtils
                        .sendHttpGet("https://diary.example/app/api/school/children"
                                + "?newerThan=" + userPrefManager.getChildrenTimeNewerThan(), forUserId);

                int httpResponse = responseData.getResponseCode();

                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        /**
         * Differs from the other tasks by parsing the body itself: it saves the server's time for
         * the next incremental call and reports success only when at least one child came back.
         */
        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    childsListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    // Stays null unless the body parses and contains a children array, and that
                    // null later routes the run to onError.
                    JSONArray children = null;
                    if (responseObject != null) {
                        //Storing requestDateTime as newerthan in shared preference.
                        try {
                            // The body must be a JSON object. If it is an array or malformed,
                            // JSONException is caught below and children stays null.
                            JSONObject obj = new JSONObject(responseObject.toString());
                            // getJSONArray throws when the key is missing or is not an array.
                            // Because it runs before the timestamp is read, such a reply leaves
                            // the stored sync time unchanged.
                            children = obj.getJSONArray("children");
                            // The timestamp is read before anything is saved, so a missing
                            // requestDateTime also skips the write and leaves the previous sync
                            // point in place.
                            String requestDateTime = obj.getString("requestDateTime");
                            UserPreferenceManager userPrefManager = UserPreferenceManager.Companion.forUser(forUserId);
                            // Saved even when the children array is empty, so the next run asks
                            // only for changes after this request's time.
                            userPrefManager.setChildrenTimeNewerThan(requestDateTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty array is reported through onError with a null message, the same
                    // callback used for a failed request or an unmapped status.
                    if (responseObject == null || children == null || children.length() == 0) {
                        childsListener.onError(null, forUserId);
                    } else {
                        // The listener receives the whole JSON object text, including
                        // requestDateTime, not only the children array.
                        childsListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            childsListener.onError(null, forUserId);
        }
    }

    /**
     * Sends updated child profiles with a PUT to the children profile path. The list is wrapped in
     * UpdateChild so that the JSON body is an object with a children key rather than a bare array.
     */
    public static class AddChildProfile
            extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener childsListener;
        private ArrayList<Child> children;
        private long forUserId;

        public AddChildProfile(CustomListener.ResponseListener childsListener, ArrayList<Child> children, long forUserId) {
            this.childsListener = childsListener;
            this.children = children;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // The wrapper is needed because Gson names the JSON key after UpdateChild's field,
                // giving a body shaped like {"children":[...]}. Each Child is written from its own
                // fields.
                UpdateChild updateChild = new UpdateChild();
                updateChild.setChildren(children);
                ResponseData responseData = NetworkUtils
                        .sendHttpPut("https://diary.example/app/api/school/children/profile",
                                new Gson().toJson(updateChild), forUserId);

                int httpResponse = responseData.getResponseCode();

                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    childsListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    if (responseObject == null) {
                        childsListener.onError(null, forUserId);
                    } else {
                        childsListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            childsListener.onError(null, forUserId);
        }
    }

    /**
     * Submits an attendance payload the caller has already serialized, using PUT or POST on the
     * same attendance path. On success it reports the text true, and it takes messages and the
     * Toast from the supplied Context rather than the application context.
     */
    public static class PostAttendance extends AsyncTask<Void, Void, Object> {
        private CustomListener.AttendancePostListener listener;
        /**
         * Sent as the request body unchanged. This class neither builds nor checks the JSON.
         */
        private String payload;
        /**
         * Held for the task's whole lifetime and used for string resources in doInBackground and
         * for the Toast in onCancelled.
         */
        private Context context;
        /**
         * True sends PUT and false sends POST, with the same payload and URL either way.
         */
        boolean isAttendancePut;
        private long forUserId;

        public PostAttendance(Context context, CustomListener.AttendancePostListener listener, String payload, boolean isAttendancePut,
                              long forUserId) {
            this.listener = listener;
            this.payload = payload;
            this.context = context;
            this.isAttendancePut = isAttendancePut;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                ResponseData responseData;
                if (isAttendancePut) {
                    responseData = NetworkUtils
                            .sendHttpPut("https://diary.example/app/api/attendance", payload, forUserId);
                } else {
                    responseData = NetworkUtils
                            .sendHttpPost("https://diary.example/app/api/attendance", payload, forUserId);
                }
                // This switch has no default. A status not listed here falls through to the return
                // null after the try block, with the same effect as the GET tasks' default branch.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // Returns Boolean true instead of the body, so onPostExecute passes the
                        // string true to onSuccess and the server's reply text is dropped.
                        return true;
                    // A 409 Conflict is mapped to the string resource
                    // attendance_is_not_alloed_on_sunday. This is the only place, together with
                    // PostStaffAttendance, where a 409 gets its own message.
                    case HttpURLConnection.HTTP_CONFLICT:
                        return new ErrorMessages(context.getResources()
                                .getString(R.string.attendance_is_not_alloed_on_sunday));
                    // Unlike the GET tasks, a 500 here uses the oops_something_went_wrong message.
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources()
                                .getString(R.string.oops_something_went_wrong_please_try_again_later));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources()
                                .getString(R.string.please_check_network_connection));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            // Reached for every status the switch does not list, for example 400 or 404, and
            // onPostExecute turns it into onError(null).
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (result instanceof ErrorMessages) {
                    // AttendancePostListener callbacks take no user id, so forUserId is used only
                    // for the request and never reported back.
                    listener.onError(((ErrorMessages) result).getMessage());
                } else if (result == null) {
                    // The success case follows in the final else and always receives the string
                    // true, because doInBackground returns nothing else on success.
                    listener.onError(null);
                } else
                    listener.onSuccess(result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Uses the task's own Context rather than the application context, so that Context
            // must still be usable for a Toast when cancel() takes effect.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            listener.onError(null);
        }
    }

    /**
     * Fetches staff attendance with the caller's suffix appended after the staffattendance path
     * without encoding. It logs the URL and reports the raw body to a ResponseListener, the same
     * way GetGradeAttendance does.
     */
    public static class GetStaffAttendance extends AsyncTask<Void, Void, Object> {
        private CustomListener.ResponseListener staffAttendanceListener;
        private String suffix;
        private long forUserId;

        public GetStaffAttendance(CustomListener.ResponseListener staffAttendanceListener, String suffix, long forUserId) {
            this.staffAttendanceListener = staffAttendanceListener;
            this.suffix = suffix;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // The URL is kept in a variable so that the exact string sent can be logged first.
                String urlString = "https://diary.example/app/api/staffattendance/" + suffix;
                Logger.logger("url = " + urlString);
                ResponseData responseData = NetworkUtils.sendHttpGet(urlString, forUserId);

                int httpResponse = responseData.getResponseCode();

                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    staffAttendanceListener.onError(((ErrorMessages) responseObject).getMessage(), forUserId);
                } else {
                    if (responseObject == null) {
                        staffAttendanceListener.onError(null, forUserId);
                    } else {
                        staffAttendanceListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            staffAttendanceListener.onError(null, forUserId);
        }
    }

    /**
     * Records one staff member's attendance. The request body is built from the individual values
     * on the worker thread and POSTed, and on success the user id and mode go back to the listener
     * along with the text true.
     */
    public static class PostStaffAttendance extends AsyncTask<Void, Void, Object> {
        private CustomListener.SingleStaffAttendancePostListener listener;
        private Context context;
        /**
         * The staff member the record is for, which is separate from forUserId, the account making
         * the request. It is returned to the listener on success.
         */
        private Long userId;
        /**
         * Passed unchanged both to the request builder and back to the listener on success, so the
         * caller can match the result to the mode it asked for.
         */
        private String mode;
        private Calendar calendar;
        private long attendanceModeTypeId;
        /**
         * Not set by the constructor. doInBackground fills it just before sending, and it keeps
         * the last JSON sent.
         */
        private String payload;
        private long forUserId;

        public PostStaffAttendance(Context context, CustomListener.SingleStaffAttendancePostListener listener, Long userId, String mode, Calendar calendar,
                                   Long attendanceModeTypeId, long forUserId) {
            this.listener = listener;
            this.context = context;
            this.userId = userId;
            this.mode = mode;
            this.calendar = calendar;
            // The Long argument is unboxed into the primitive field on the calling thread, so
            // attendanceModeTypeId must not be null when the task is created.
            this.attendanceModeTypeId = attendanceModeTypeId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Building the request is part of the try block, so an exception thrown by IOUtils
                // is reported as the network-connection message like a failed send.
                StaffAttendanceRequest request = IOUtils.StaffAttendanceModeToAttendanceRequest(userId, mode, calendar, attendanceModeTypeId);
                payload = new Gson().toJson(request);
                // Logs the full JSON before sending, which is the only record of the body this
                // task keeps apart from the payload field.
                Logger.logger("PayLoad = " + payload);
                ResponseData responseData = NetworkUtils
                        .sendHttpPost("https://diary.example/app/api/staffattendance", payload, forUserId);
                // Uses the same status mapping as PostAttendance: the three success codes return
                // true and 409 gives the sunday message. An unlisted status falls through to the
                // return null below.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return true;
                    case HttpURLConnection.HTTP_CONFLICT:
                        return new ErrorMessages(context.getResources()
                                .getString(R.string.attendance_is_not_alloed_on_sunday));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources()
                                .getString(R.string.oops_something_went_wrong_please_try_again_later));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources()
                                .getString(R.string.please_check_network_connection));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (result instanceof ErrorMessages) {
                    listener.onError(((ErrorMessages) result).getMessage());
                }  else if (result == null) {
                    listener.onError(null);
                } else {
                    // Besides the text true, the listener receives the userId and mode that this
                    // task was created with, not values read from the response.
                    listener.onSuccess(result.toString(), userId, mode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            listener.onError(null);
        }
    }

    /**
     * Asks the server whether a given date is a holiday and reports the raw body to a
     * StringListener. The date is formatted when the task runs, from the Calendar the caller
     * passed in.
     */
    public static class GetTodayIsHoliday extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener isHolidayListener;
        private long forUserId;
        /**
         * Read only in doInBackground. If the caller changes this Calendar after executing the
         * task, the request may use the changed date.
         */
        private Calendar dateTime;

        public GetTodayIsHoliday(CustomListener.StringListener isHolidayListener, Calendar dateTime, long forUserId) {
            this.isHolidayListener = isHolidayListener;
            this.forUserId = forUserId;
            this.dateTime = dateTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // Zero-based Calendar.MONTH gets a plus one, and no padding is applied, so the
                // fourth month and seventh day become year/4/7. The slashes make year, month and
                // day three separate path segments, unlike the hyphenated date in
                // GetGradesAttendanceCount.
                String date = this.dateTime.get(Calendar.YEAR)+"/"+(this.dateTime.get(Calendar.MONTH)+1)+
                        "/"+this.dateTime.get(Calendar.DATE);
                ResponseData responseData = NetworkUtils
                        .sendHttpGet("https://diary.example/app/api/school/checkholiday/" + date, forUserId);

                int httpResponse = responseData.getResponseCode();

                switch (httpResponse) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources()
                                .getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources()
                        .getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            try {
                if (responseObject instanceof ErrorMessages) {
                    // As with GetAllHoliday, the error callback carries only the message and the
                    // user id is passed only on success.
                    isHolidayListener.onError(((ErrorMessages) responseObject).getMessage());
                } else {
                    if (responseObject == null) {
                        isHolidayListener.onError(null);
                    } else {
                        isHolidayListener.onSuccess(responseObject.toString(), forUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(),
                    AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection),
                    Toast.LENGTH_SHORT).show();
            isHolidayListener.onError(null);
        }
    }

    /**
     * Exists only as a Gson body for AddChildProfile: its single field gives the JSON object its
     * children key.
     */
    public static class UpdateChild {

        /**
         * Gson writes this field by name, so renaming it changes the JSON key sent to the profile
         * path.
         */
        private ArrayList<Child> children;

        public ArrayList<Child> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<Child> children) {
            this.children = children;
        }

    }

}
