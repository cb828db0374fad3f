/*
 * Fetches one day's daycare data from the server in the background in three shapes: for a whole
 * grade, as one child's timeline, and as a child entry from the children endpoint. The three task
 * classes share the same body and differ only in the URL they build. Each turns the given Calendar
 * into an unpadded year/month/day path and maps the HTTP status to the body, an ErrorMessages or
 * null. On the main thread, each hands the body to the DaycareListener together with
 * DateUtils.getDaycareDate for the requested day.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.net.HttpURLConnection;
import java.util.Calendar;

/**
 * Only a holder for the three static task classes.
 */
public class DayCareTask {


    /**
     * Requests the daycare entries of one grade for one day.
     */
    public static class GetDaycare extends AsyncTask<Void, Void, Object> {
        private CustomListener.DaycareListener daycareListener;
        /**
         * Used for the error strings and the cancellation toast; these tasks take the caller's
         * context rather than the application context.
         */
        private Context context;
        /**
         * Stored by reference, not copied. It is read on the worker thread for the URL and again
         * on the main thread for getDaycareDate, so the caller should leave it unchanged until the
         * task finishes.
         */
        private Calendar dateTime;
        private long gradeId;
        /**
         * Passed to sendHttpGet; unlike in the contact tasks, it is not handed back to the
         * listener.
         */
        private long forUserId;

        public GetDaycare(Context context, CustomListener.DaycareListener daycareListener, long gradeId, Calendar dateTime, long forUserId) {
            this.daycareListener = daycareListener;
            this.dateTime = dateTime;
            this.context = context;
            this.gradeId = gradeId;
            this.forUserId = forUserId;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, so day 7
                // of January gives YEAR/1/7, and the slashes become path segments of the URL.
                String date = dateTime.get(Calendar.YEAR) + "/" + (dateTime.get(Calendar.MONTH) + 1) + "/"
                        + dateTime.get(Calendar.DAY_OF_MONTH);
                String url = "https://www.diary-api.example/app/api/"
                                + "daycare/grade/" + gradeId
                                + "/" + date
                        ;
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                // 201, 200 and 204 return the body, 408 and 500 become ErrorMessages with a
                // localized text, and any other status returns null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a connection failure, is reported with the network
                // message rather than the server-error message.
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            }


        }

        /**
         * Runs on the main thread. The day passed to onSuccess is derived from the same Calendar
         * that built the URL, so the body and the date describe the same request.
         */
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    daycareListener.onError(((ErrorMessages) response).getMessage());
                } else {
                    // null means an unlisted status code. An empty body is not checked and goes to
                    // onSuccess.
                    if (response == null) {
                        daycareListener.onError(null);
                        return;
                    }
                    daycareListener.onSuccess(response.toString(), DateUtils.getDaycareDate(dateTime));

                }

            } catch (Exception e) {
                // Exceptions from the listener or from getDaycareDate are only printed, so no
                // onError follows them.
                e.printStackTrace();
            }
        }

        /**
         * Called instead of onPostExecute after cancel(); it shows a network toast and reports
         * onError(null).
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            daycareListener.onError(null);
        }
    }


    /**
     * Requests one child's daycare timeline for one day.
     */
    public static class GetDaycareParent extends AsyncTask<Void, Void, Object> {
        private CustomListener.DaycareListener daycareListener;
        private Context context;
        private Calendar dateTime;
        private long childId;
        /**
         * Passed to sendHttpGet only; the listener's callbacks do not carry it.
         */
        private long forUserId;

        public GetDaycareParent(Context context, CustomListener.DaycareListener daycareListener, long childId, Calendar dateTime, long forUserId) {
            this.daycareListener = daycareListener;
            this.dateTime = dateTime;
            this.context = context;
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
                String date = dateTime.get(Calendar.YEAR) + "/" + (dateTime.get(Calendar.MONTH) + 1) + "/"
                        + dateTime.get(Calendar.DAY_OF_MONTH);
                // This path is the only difference from GetDaycare: the child id sits under
                // timeline/child where GetDaycare puts the grade id.
                String url = "https://www.diary-api.example/app/api/"
                                + "daycare/timeline/child/" + childId
                                + "/" + date
                        ;
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            }


        }

        /**
         * Same outcome mapping as GetDaycare: ErrorMessages or null lead to onError, and any other
         * result goes to onSuccess with the requested day.
         */
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    daycareListener.onError(((ErrorMessages) response).getMessage());
                } else {
                    if (response == null) {
                        daycareListener.onError(null);
                        return;
                    }
                    daycareListener.onSuccess(response.toString(), DateUtils.getDaycareDate(dateTime));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called instead of onPostExecute after cancel(); it shows a toast and reports
         * onError(null).
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            daycareListener.onError(null);
        }
    }

    /**
     * Requests one day's daycare data for a single child through the children endpoint, which
     * takes ids as a query parameter after the date path.
     */
    public static class GetDaycareChild extends AsyncTask<Void, Void, Object> {
        private CustomListener.DaycareListener daycareListener;
        private Context context;
        private Calendar dateTime;
        private long childId;
        private long forUserId;

        public GetDaycareChild(Context context, CustomListener.DaycareListener daycareListener, long childId, Calendar dateTime, long forUserId) {
            this.daycareListener = daycareListener;
            this.dateTime = dateTime;
            this.context = context;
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
                String date = dateTime.get(Calendar.YEAR) + "/" + (dateTime.get(Calendar.MONTH) + 1) + "/"
                        + dateTime.get(Calendar.DAY_OF_MONTH);

                // The date forms the path and the single child id fills the ids parameter, for
                // example daycare/children/YEAR/1/7?ids=42.
                String url = "https://www.diary-api.example/app/api/"
                        + "daycare/children/" + date

                        + "?ids=" + childId;
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));

            }


        }

        /**
         * Same outcome mapping as the other two tasks; listener exceptions are only printed.
         */
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    daycareListener.onError(((ErrorMessages) response).getMessage());
                } else {
                    if (response == null) {
                        daycareListener.onError(null);
                        return;
                    }
                    daycareListener.onSuccess(response.toString(), DateUtils.getDaycareDate(dateTime));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called instead of onPostExecute after cancel(); it shows a toast and reports
         * onError(null).
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            daycareListener.onError(null);
        }
    }
}
