/*
 * Fetches a child's sub-term performance report with one GET on a background thread and hands the
 * raw response text to a StringListener. onPreExecute may open a progress dialog, doInBackground
 * maps the HTTP status to the body, an ErrorMessages or null, and onPostExecute closes the dialog
 * before making a single listener call.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.net.HttpURLConnection;

public class ExamReportTask {

    /**
     * One instance serves one request; childId ends the path, so child 15 targets SubTerms/15.
     */
    public static class GetExamReportTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private long childId;
        private long forUserId;
        /**
         * Decides in onPreExecute whether progressDialog is created and in onPostExecute whether
         * closing it is attempted.
         */
        private boolean isLoadingVisible;
        private ProgressDialog progressDialog;
        private CustomListener.StringListener stringListener;

        public GetExamReportTask(Context context, CustomListener.StringListener stringListener, boolean isLoadingVisible, long childId, long forUserId) {
            this.stringListener = stringListener;
            this.context = context;
            this.isLoadingVisible = isLoadingVisible;
            this.childId = childId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When isLoadingVisible is true, context must be able to host a dialog, such as an
            // Activity. Otherwise progressDialog stays null.
            if (isLoadingVisible)
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                String url = "https://www.host.example/app/api/PerformanceReport/SubTerms/" + childId;
                ResponseData responseData = NetworkUtils.sendHttpGet(url, this.forUserId);
                // Both log lines run only after the request returns, so if sendHttpGet throws
                // neither is written; otherwise the full body goes to Logger on every call.
                Logger.logger("ExamReport Url = "+url);
                Logger.logger("ExamReport Response Data  : "+responseData.getResponse());

                // 200, 201 and 204 return the body; 500 and 408 return a localized ErrorMessages;
                // any other code returns null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (isLoadingVisible) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                if (o instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) o).getMessage());
                } else if (o == null) {
                    // Null covers every unmapped status code, so at this point a 404 cannot be
                    // told from a 401.
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(o.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run after a cancel, so the dialog is closed here too.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            // StringListener.onError carries no user id, so forUserId reaches the listener only
            // through onSuccess.
            stringListener.onError(null);

        }
    }
}
