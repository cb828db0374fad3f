/*
 * Runs the contact-book network calls off the main thread and reports results to listeners: a full
 * download of contacts and tags, an incremental download of changes, and an upload of edited
 * contacts. Each task's doInBackground sends one request for forUserId and turns the HTTP status
 * into the raw body, an ErrorMessages with a localized text, or null. onPostExecute then maps
 * those outcomes, on the main thread, to the listener's onError or onSuccess. The full download
 * stores the server's requestDateTime per user, and the incremental download sends that stored
 * value as newerThan, so it relies on an earlier successful full fetch for its baseline.
 */
package com.rennonor.SchoolDiary.async;

import android.os.AsyncTask;
import android.os.Process;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only a holder for the three static task classes; it keeps no state of its own.
 */
public class ContactHandlerTask {


    /**
     * Downloads the complete contact and tag lists for one user and records the time the server
     * reports for that snapshot.
     */
    public static class ContactFetch extends AsyncTask<Void, Void, Object> {
        private CustomListener.ContactFetchListener contactFetchListener;
        /**
         * Sent with the request and echoed back in every listener callback, so the caller can tell
         * whose data arrived.
         */
        private long forUserId;

        public ContactFetch(CustomListener.ContactFetchListener contactFetchListener, long forUserId) {
            this.contactFetchListener = contactFetchListener;
            this.forUserId = forUserId;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Lowers this worker thread to the lowest scheduling priority, so the download
                // competes as little as possible with the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                String url = "https://www.diary-api.example/app/api/"
                        +"contact";
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                Logger.logger("responseData = " + responseData.getResponseCode());
                // 201, 200 and 204 count as success and return the body unchanged, while 408 and
                // 500 become ErrorMessages. Any other status falls through to null, which
                // onPostExecute reports as onError(null).
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a failed connection, is reported with the
                // network-connection message rather than the server-error one.
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        /**
         * Runs on the main thread, so listener callbacks may touch views. An ErrorMessages result
         * becomes onError with its text, and null or an empty body becomes onError(null) without
         * any parse.
         */
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    contactFetchListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    // The check does not trim, so a whitespace-only body goes on to the JSON
                    // parse, which throws, and the catch below reports onError(null).
                    if (response == null || response.toString().equals("")) {
                        contactFetchListener.onError(null, forUserId);
                        return;
                    }
                    // Both lists are filled completely before onSuccess, so the listener never
                    // receives a partial result.
                    ArrayList<MyContact> contacts = new ArrayList<MyContact>();
                    ArrayList<Tag> tags = new ArrayList<Tag>();
                    Gson gson = new Gson();
                    String contactDateTime = "";
                    JSONObject object = new JSONObject(response.toString());
                    JSONArray contactArray = object.getJSONArray("contacts");
                    JSONArray tagsArray = object.getJSONArray("tags");
                    // getString and getJSONArray throw when a key is missing. Any parse failure is
                    // printed and reported as onError(null).
                    contactDateTime = object.getString("requestDateTime");
                    for (int i = 0; i < contactArray.length(); i++) {
                        // Each entry is turned back into text and bound by Gson onto MyContact;
                        // JSON keys with no matching field are ignored.
                        contacts.add(gson.fromJson(contactArray.getJSONObject(i).toString(), MyContact.class));
                    }
                    for (int i = 0; i < tagsArray.length(); i++) {
                        tags.add(gson.fromJson(tagsArray.getJSONObject(i).toString(), Tag.class));
                    }
                    // The baseline is saved only once every entry has parsed, so a failed parse
                    // leaves it where it was.
                    UserPreferenceManager.Companion.forUser(forUserId, AppRennonor.getAppContext()).setContactTimeNewerThan(contactDateTime);

                    // onSuccess runs after the baseline is stored, so a listener that at once
                    // starts ContactUpdateFetch already sends the new time.
                    contactFetchListener.onSuccess(contacts, tags, forUserId);

                }
            } catch (Exception e) {
                e.printStackTrace();
                contactFetchListener.onError(null, forUserId);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel(), so the listener still gets
         * onError(null), preceded by a network-connection toast.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            contactFetchListener.onError(null, forUserId);
        }
    }

    /**
     * Downloads only the contacts and tags changed since the stored baseline. It never writes the
     * baseline back, so repeated runs keep asking from the same time until ContactFetch succeeds
     * again.
     */
    public static class ContactUpdateFetch extends AsyncTask<Void, Void, Object> {
        private CustomListener.ContactFetchListener contactFetchListener;
        private long forUserId;

        public ContactUpdateFetch(CustomListener.ContactFetchListener contactFetchListener, long forUserId) {
            this.contactFetchListener = contactFetchListener;
            this.forUserId = forUserId;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                // The baseline is read from this user's preferences and appended to the query
                // string exactly as stored.
                String url = "https://www.diary-api.example/app/api/"
                                + "contact/updated?newerThan="
                                + UserPreferenceManager.Companion.forUser(forUserId).getContactTimeNewerThan();
                ResponseData responseData = NetworkUtils.sendHttpGet(url, forUserId);
                // Same status mapping as ContactFetch: success codes return the body, 408 and 500
                // become ErrorMessages, and anything else becomes null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            // Logs the raw result, which may be an ErrorMessages object or null, before any
            // branching.
            Logger.logger("Newer Than API = " + response);
            try {
                if (response instanceof ErrorMessages) {
                    contactFetchListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    // Unlike ContactFetch, this trims first, so a whitespace-only body is reported
                    // as onError(null) without a parse.
                    if (response == null || response.toString().trim().equals("")) {
                        contactFetchListener.onError(null, forUserId);
                        return;
                    }
                    ArrayList<MyContact> contacts = new ArrayList<MyContact>();
                    ArrayList<Tag> tags = new ArrayList<Tag>();
                    Gson gson = new Gson();
                    if (response == null || response.toString().trim().equals(""))
                        return;
                    Logger.logger("response ContactUpdateFetch = " + response.toString());

                    JSONObject object = new JSONObject(response.toString());
                    // Unlike ContactFetch, the tags key is read only after all contacts are
                    // parsed. Both keys must still be present, or the parse throws and ends as
                    // onError(null).
                    JSONArray contactArray = object.getJSONArray("contacts");
                    for (int i = 0; i < contactArray.length(); i++) {
                        contacts.add(gson.fromJson(contactArray.getJSONObject(i).toString(), MyContact.class));
                    }
                    JSONArray tagsArray = object.getJSONArray("tags");
                    for (int i = 0; i < tagsArray.length(); i++) {
                        tags.add(gson.fromJson(tagsArray.getJSONObject(i).toString(), Tag.class));
                    }
                    // Both lists may be empty when nothing changed, and that still counts as
                    // success.
                    contactFetchListener.onSuccess(contacts, tags, forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                contactFetchListener.onError(null, forUserId);
            }
        }

        /**
         * Same cancellation handling as ContactFetch: a toast, then onError(null) in place of
         * onPostExecute.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            contactFetchListener.onError(null, forUserId);
        }
    }

    /**
     * Sends a caller-built payload to the contact endpoint with PUT and passes the server's reply
     * text back. Unlike the two downloads, it does not lower its thread priority.
     */
    public static class ContactUpdate extends AsyncTask<Void, Void, Object> {
        /**
         * The request body, sent unchanged; this class neither builds nor inspects it.
         */
        String payload;
        private CustomListener.ResponseListener responseListener;
        private long forUserId;

        public ContactUpdate(CustomListener.ResponseListener responseListener,
                             String payload, long forUserId) {
            this.responseListener = responseListener;
            this.payload = payload;
            this.forUserId = forUserId;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String url = "https://www.diary-api.example/app/api/" +
                        "contact";
                ResponseData responseData = NetworkUtils.sendHttpPut(url, payload, forUserId);
                // A 204 still reaches onSuccess with whatever getResponse holds, as long as that
                // is non-null.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return responseData.getResponse();
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    responseListener.onError(((ErrorMessages) response).getMessage(), forUserId);
                } else {
                    // Only a null result, from an unlisted status code, counts as an error here;
                    // an empty body is passed to onSuccess.
                    if (response == null) {
                        responseListener.onError(null, forUserId);
                        return;
                    }
                    responseListener.onSuccess(response.toString(), forUserId);
                }

            } catch (Exception e) {
                // An exception thrown from either listener callback is only printed, and no
                // further callback follows.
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
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            responseListener.onError(null, forUserId);
        }
    }
}
