/*
 * InitialiseRequest builds a Request and runs it on the shared thread pool. onPreExecute may show
 * a dialog on the main thread, and doInBackground picks the NetworkUtils call for the method.
 * onPostExecute then closes the dialog and sends the ResponseData to the listener according to its
 * status code. showLoader is read when onPreExecute runs, so setLoader must be called before
 * InitialiseRequest.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Logger;

/**
 * One request to the school API off the main thread. The method is one of Constants.METHOD_*;
 * the request code is handed back to the listener. A 2xx reply goes to OnTaskSuccess, any other
 * reply to OnTaskError; when the server cannot be reached, OnTaskError gets status 0 and the
 * network message.
 */
public class GetDataFromServer {
    private final IAsyncTaskCompleteListener<ResponseData> listener;
    private final int requestCode;
    private final int method;
    /**
     * The default is false, so no dialog appears unless setLoader(true) was called.
     */
    private boolean showLoader;

    public GetDataFromServer(IAsyncTaskCompleteListener<ResponseData> listener, int requestCode, int method) {
        this.listener = listener;
        this.requestCode = requestCode;
        this.method = method;
    }

    /** Shows a "loading" dialog while the request runs. */
    public void setLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public void InitialiseRequest(Context context, String url, String body, long userId) {
        // The thread pool lets several requests run side by side, where plain execute() would
        // queue them behind each other.
        new Request(context, url, body, userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class Request extends AsyncTask<Void, Void, ResponseData> {
        private final Context context;
        private final String url, body;
        private final long userId;
        /**
         * This stays null when showLoader is false, and onPostExecute checks for that.
         */
        private ProgressDialog progressDialog;

        Request(Context context, String url, String body, long userId) {
            this.context = context;
            this.url = url;
            this.body = body;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            if (showLoader) {
                // The context must be one that can host a dialog.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading_please_wait));
            }
        }

        @Override
        protected ResponseData doInBackground(Void... params) {
            try {
                // Any method value other than POST, PUT or DELETE, an unknown one included, falls
                // through to a GET.
                switch (method) {
                    case Constants.METHOD_POST:
                        return NetworkUtils.sendHttpPost(url, body, userId);
                    case Constants.METHOD_PUT:
                        return NetworkUtils.sendHttpPut(url, body, userId);
                    case Constants.METHOD_DELETE:
                        // A DELETE sends no body, so the body argument is dropped here.
                        return NetworkUtils.sendHttpDelete(url, userId);
                    default:
                        return NetworkUtils.sendHttpGet(url, userId);
                }
            } catch (Exception e) {
                Logger.logger("GetDataFromServer " + url + ": " + e);
                // The failed result only gets a message. Its response code is never set here, so
                // onPostExecute decides on the code ResponseData already holds.
                ResponseData failed = new ResponseData();
                failed.setResponse(context.getString(R.string.please_check_network_connection));
                return failed;
            }
        }

        @Override
        protected void onPostExecute(ResponseData result) {
            // The dialog may never have been shown, or may already be gone, so it is dismissed
            // only when it exists and is showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The upper bound is exclusive: 204 goes to OnTaskSuccess, while 300 and 404 go to
            // OnTaskError.
            if (result.getResponseCode() >= 200 && result.getResponseCode() < 300) {
                listener.OnTaskSuccess(result, requestCode);
            } else {
                listener.OnTaskError(result, requestCode);
            }
        }
    }
}
