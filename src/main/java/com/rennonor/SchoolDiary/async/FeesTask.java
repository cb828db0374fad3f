/*
 * Requests the fee data for one child with a GET on a background thread and reports the outcome to
 * a ResponseListener along with forUserId. doInBackground maps 200, 201 and 204 to the response
 * body, 500 and 408 to a localized ErrorMessages, any other code to null and any exception to the
 * network message; onPostExecute turns these into onError or onSuccess.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.net.HttpURLConnection;

public class FeesTask {

    /**
     * Builds the path fees/child/ followed by childId, so child 3 targets fees/child/3; strings
     * come from the context given to the constructor.
     */
    public static class FeesFetch extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener listener;
        private long childId;
        /**
         * Must stay usable until the task ends, because doInBackground reads resources from it and
         * onCancelled shows a toast with it.
         */
        private Context context;
        private long forUserId;

        public FeesFetch(Context context, CustomListener.ResponseListener listener, long childId, long forUserId) {
            this.listener = listener;
            this.childId = childId;
            this.context = context;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://www.host.example/app/api/" + "fees/child/" +this.childId;

                ResponseData responseData = NetworkUtils.sendHttpGet(url, this.forUserId);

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
                if (o instanceof ErrorMessages) {
                    // Unlike the StringListener tasks, both error paths pass forUserId, so the
                    // caller knows whose fee request failed.
                    listener.onError(((ErrorMessages) o).getMessage(), forUserId);
                } else if (o == null) {
                    listener.onError(null, forUserId);
                } else {
                    listener.onSuccess(o.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run after a cancel, so a cancelled fetch reaches the listener
            // here, after a network toast.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            listener.onError(null, forUserId);

        }
    }
}
