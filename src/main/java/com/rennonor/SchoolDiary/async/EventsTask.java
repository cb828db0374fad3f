/*
 * Runs the event requests to the school server off the main thread, each as its own AsyncTask
 * subclass that builds one URL and sends a GET, POST or DELETE through NetworkUtils along with the
 * acting user's id. In doInBackground, codes 200, 201 and 204 yield the response body, 500 and 408
 * yield an ErrorMessages holding a localized string, any other code yields null, and any thrown
 * exception yields the network-check message. onPostExecute then turns that Object into onError
 * with the message, onError with null, or onSuccess with the body's toString. The first three
 * classes report to a ResponseListener that also gets forUserId on errors, while the last three
 * use a StringListener whose onError takes only the message. Inputs are fixed in the constructor
 * and an AsyncTask can execute only once, so each request needs a new instance.
 */
package com.rennonor.SchoolDiary.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.net.HttpURLConnection;

/**
 * Holds no state of its own; it only groups the static nested task classes, so callers create them
 * as EventsTask.GetEvents and the like.
 */
public class EventsTask {

    /**
     * Fetches events with a GET whose path is the events endpoint followed directly by suffix, so
     * the caller chooses the id or filter part of the path.
     */
    public static class GetEvents extends AsyncTask<Void, Void, Object> {

        /**
         * Receives the outcome on the main thread, either from onPostExecute after a finished run
         * or from onCancelled after a cancelled one.
         */
        private CustomListener.ResponseListener eventsListener;
        /**
         * Appended verbatim with no separator, so a suffix of "/12" gives a path ending in
         * events/12, while an empty suffix targets events itself.
         */
        private String suffix;
        /**
         * Passed to NetworkUtils with the request and handed back to the listener on both success
         * and error, so the listener can tell which user a reply belongs to.
         */
        private long forUserId;

        public GetEvents(CustomListener.ResponseListener eventsListener, String suffix, long forUserId) {
            this.eventsListener = eventsListener;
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
                String url = "https://www.host.example/app/api/events"+this.suffix;

                // Runs on the worker thread; anything this call or the switch below throws lands
                // in the catch rather than reaching the UI thread.
                ResponseData responseData = NetworkUtils.sendHttpGet(url, this.forUserId);

                // 200, 201 and 204 all count as success and return the body as is; 500 and 408
                // become ErrorMessages with a user-facing string; every other code, such as 401 or
                // 404, returns null, which onPostExecute reports as onError(null).
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building the URL, sending the request or reading the code
                // gets the same network message as the 408 case, so the listener cannot tell them
                // apart.
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after doInBackground returns. The ErrorMessages check must
            // come before the success branch, or an error object would be passed to onSuccess
            // through its toString.
            super.onPostExecute(o);
            try {
                if (o instanceof ErrorMessages) {
                    eventsListener.onError(((ErrorMessages) o).getMessage(), forUserId);
                } else if (o == null) {
                    // Null means either an unmapped status code or a success response whose body
                    // was null; either way the listener gets no message text.
                    eventsListener.onError(null, forUserId);
                } else {
                    // o is whatever getResponse returned; toString hands the listener the raw text
                    // to parse.
                    eventsListener.onSuccess(o.toString(), forUserId);
                }
            } catch (Exception e) {
                // An exception thrown by the listener itself is printed and swallowed here, so it
                // does not crash the main thread.
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute once the task is cancelled, so this is the only
            // place a cancelled request reaches the listener: a network toast, then onError with
            // null.
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            eventsListener.onError(null, forUserId);

        }
    }

    /**
     * Sends payload as a POST to the events path plus suffix; status mapping and listener calls
     * work as in GetEvents.
     */
    public static class CreateEvent extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener eventsListener;
        private String suffix;
        /**
         * Sent as the POST body unchanged; this class neither builds nor checks it, so the caller
         * supplies the serialized text the server expects.
         */
        private String payload;
        private long forUserId;

        public CreateEvent(CustomListener.ResponseListener eventsListener, String suffix, String payload, long forUserId) {
            this.eventsListener = eventsListener;
            this.suffix = suffix;
            this.payload = payload;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://www.host.example/app/api/events"+this.suffix;

                // Same URL rule as GetEvents: suffix follows the events path with nothing in
                // between.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, this.payload, this.forUserId);

                // For a create request 201 is the usual success code in HTTP, and it takes the
                // same branch as 200 and 204.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (o instanceof ErrorMessages) {
                    eventsListener.onError(((ErrorMessages) o).getMessage(), forUserId);
                } else if (o == null) {
                    eventsListener.onError(null, forUserId);
                } else {
                    eventsListener.onSuccess(o.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            eventsListener.onError(null, forUserId);

        }
    }

    /**
     * Deletes one event by id; the id is joined to the events path with a slash, so id 42 targets
     * events/42.
     */
    public static class DeleteEvent extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener eventsListener;
        private long id;
        private long forUserId;

        public DeleteEvent(CustomListener.ResponseListener eventsListener, long id, long forUserId) {
            this.eventsListener = eventsListener;
            this.id = id;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://www.host.example/app/api/events/"+this.id;

                ResponseData responseData = NetworkUtils.sendHttpDelete(url, this.forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // A 204 counts as success, but if getResponse returns null for it,
                        // onPostExecute takes the null branch and calls onError(null) instead of
                        // onSuccess.
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (o instanceof ErrorMessages) {
                    eventsListener.onError(((ErrorMessages) o).getMessage(), forUserId);
                } else if (o == null) {
                    eventsListener.onError(null, forUserId);
                } else {
                    eventsListener.onSuccess(o.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            eventsListener.onError(null, forUserId);

        }
    }

    /**
     * Approves one event by POSTing with no body to the approve path ending in eventId, for
     * example events/approve/7 for id 7. Unlike the three classes above, it reads strings through
     * the context given to the constructor and reports to a StringListener.
     */
    public static class ApprovedEvent extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener eventsListener;
        private long eventId;
        /**
         * Used for resource strings on the worker thread and for the toast in onCancelled, so it
         * must stay usable until the task ends.
         */
        private Context context;
        private long forUserId;

        public ApprovedEvent(Context context, CustomListener.StringListener eventsListener, long eventId, long forUserId) {
            this.eventsListener = eventsListener;
            this.eventId = eventId;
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
                String url = "https://www.host.example/app/api/events/approve/" +this.eventId;

                // The payload is null; the event to approve is named only by the path.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, null, this.forUserId);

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
                    // StringListener.onError takes only the message, so forUserId reaches the
                    // listener only through onSuccess.
                    eventsListener.onError(((ErrorMessages) o).getMessage());
                } else if (o == null) {
                    eventsListener.onError(null);
                } else {
                    eventsListener.onSuccess(o.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            // A cancel ends in the same onError(null) call the listener sees for an unmapped
            // status code.
            eventsListener.onError(null);

        }
    }

    /**
     * Rejects an event by POSTing a JSON object with id and reason to a fixed reject path, so the
     * event is named in the body rather than the URL. Strings come from the application context,
     * as in the first three classes.
     */
    public static class RejectedEvent extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener eventsListener;
        private long eventId;
        private String reason;
        private long forUserId;

        public RejectedEvent(Context context, CustomListener.StringListener eventsListener, long eventId, String reason, long forUserId) {
            this.eventsListener = eventsListener;
            this.eventId = eventId;
            this.reason = reason;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://www.host.example/app/api/events/reject/";

                // Gson turns this into text such as {"id":7,"reason":"late"} for eventId 7 and
                // reason "late"; id is added as a number and reason as a string.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id",this.eventId);
                jsonObject.addProperty("reason",this.reason);
                // The URL carries no id, so the server learns which event to reject only from this
                // JSON body.
                ResponseData responseData = NetworkUtils.sendHttpPost(url, jsonObject.toString(), this.forUserId);

                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (o instanceof ErrorMessages) {
                    eventsListener.onError(((ErrorMessages) o).getMessage());
                } else if (o == null) {
                    eventsListener.onError(null);
                } else {
                    // Of the listener calls in this class, only onSuccess carries forUserId.
                    eventsListener.onSuccess(o.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            eventsListener.onError(null);

        }
    }

    /**
     * Loads the items awaiting approval with a GET and can show a blocking progress dialog while
     * it runs. isNewerThan picks between two endpoints: when true the path ends in newerThanId,
     * otherwise it ends in selectedDate.
     */
    public static class PendingApprovalTask extends AsyncTask<Void, Void, Object> {

        private Context context;
        private String selectedDate;
        /**
         * Created only in onPreExecute when isLoading is true and dismissed in onPostExecute or
         * onCancelled; it stays null when no dialog was asked for, hence the null checks.
         */
        private ProgressDialog progressDialog;
        private CustomListener.StringListener pendingApprovalListener;
        private boolean isNewerThan;
        /**
         * A boxed Long read only when isNewerThan is true; string concatenation would put the text
         * null into the path if it were null.
         */
        private Long newerThanId;
        private boolean isLoading;
        private long forUserId;

        /**
         * isLoading only controls the dialog; isNewerThan and newerThanId control the URL, and
         * selectedDate is used only when isNewerThan is false.
         */
        public PendingApprovalTask(Context context, CustomListener.StringListener pendingApprovalListener, boolean isNewerThan,Long newerThanId, boolean isLoading, String selectedDate, long forUserId) {
            this.pendingApprovalListener = pendingApprovalListener;
            this.context = context;
            this.isNewerThan = isNewerThan;
            this.newerThanId = newerThanId;
            this.isLoading = isLoading;
            this.selectedDate = selectedDate;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, so the dialog is already on
            // screen while the request is in flight.
            if (isLoading)
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // Both branches below replace this, so the empty value is never sent.
                String url="";
                if(isNewerThan){
                    url = "https://www.host.example/app/api/ChannelMessages/All/newerThan/"+newerThanId;
                }else {
                    // selectedDate is appended as is, so its format must match what the server
                    // route expects.
                    url = "https://www.host.example/app/api/events/pending/"+this.selectedDate;
                }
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
                // The dialog is closed before the listener runs, so it goes away even if the
                // listener opens new UI or throws.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (o instanceof ErrorMessages) {
                    pendingApprovalListener.onError(((ErrorMessages) o).getMessage());
                } else if (o == null) {
                    pendingApprovalListener.onError(null);
                } else {
                    pendingApprovalListener.onSuccess(o.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute is skipped after a cancel, so this is the one place the dialog can
            // still be closed on that path.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            // The listener is told only after the dialog is gone and the toast has been queued.
            pendingApprovalListener.onError(null);

        }
    }
}
