/*
 * Four AsyncTask subclasses each send one HTTP request for a user id on a background thread and
 * report the outcome to a CustomListener.StringListener on the main thread. In every
 * doInBackground the status codes 200, 201 and 204 return the response body, 408 or any exception
 * returns an ErrorMessages carrying the network-connection string, and 500 returns one carrying
 * the server-error string. Any other code leaves the switch and returns null. onPostExecute turns
 * an ErrorMessages into onError with its message, null into onError(null), and anything else into
 * onSuccess with the text and forUserId. onCancelled shows a short toast and calls onError(null).
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.net.HttpURLConnection;

public class ObservationTask {
	/**
	 * Fetches the observation headers endpoint; the only request input is forUserId.
	 */
	public static class GetAllHeaders extends AsyncTask<Void, Void, Object> {
		private CustomListener.StringListener getAllHeaderListener;
		private Context context;
		/**
		 * Passed to NetworkUtils with the request and handed back to onSuccess next to the
		 * response text.
		 */
		private long forUserId;

		public GetAllHeaders(Context context, CustomListener.StringListener getAllHeaderListener, long forUserId) {
			this.getAllHeaderListener = getAllHeaderListener;
			this.context = context;
			this.forUserId = forUserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... voids) {
			try {
				ResponseData responseData = NetworkUtils.sendHttpGet("https://diary.example/app/api/observations/headers", forUserId);

				// Codes not listed fall through to the final return null, so a 404, for example,
				// reaches the listener as onError(null), the same as a cancel.
				switch (responseData.getResponseCode()) {
					case HttpURLConnection.HTTP_OK:
					case HttpURLConnection.HTTP_CREATED:
					case HttpURLConnection.HTTP_NO_CONTENT:
						return responseData.getResponse();
					case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
						return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
				}
			} catch (Exception e) {
				// Any exception thrown while sending or reading the response gets the
				// network-connection message, never the server-error one.
				e.printStackTrace();
				return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The try makes an exception thrown inside the listener's callback get printed and
			// dropped instead of propagating out of onPostExecute.
			try {
				if (result instanceof ErrorMessages) {
					getAllHeaderListener.onError(((ErrorMessages) result).getMessage());
				} else if (result == null) {
					getAllHeaderListener.onError(null);
				} else {
					// Reached only when the result is neither an ErrorMessages nor null, which
					// here means the response text returned for a 200, 201 or 204.
					getAllHeaderListener.onSuccess(result.toString(), forUserId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Android calls this in place of onPostExecute after the task has been cancelled, so
			// the listener gets exactly one of the two. The toast uses the stored Context, which
			// must still be able to show it at that point.
			Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
			getAllHeaderListener.onError(null);
		}
	}

	/**
	 * Fetches every observation for the child held in AppRennonor.eyfsEntry, with no newerThan
	 * filter.
	 */
	public static class GetAllObservation extends AsyncTask<Void, Void, Object> {
		private CustomListener.StringListener getAllObservationListener;
		private Context context;
		private long forUserId;

		public GetAllObservation(Context context, CustomListener.StringListener getAllObservationListener, long forUserId) {
			this.getAllObservationListener = getAllObservationListener;
			this.context = context;
			this.forUserId = forUserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... voids) {
			try {
				// The child id is read from the static AppRennonor.eyfsEntry when the task runs, not
				// when it is built. A change made between execute() and this point changes the
				// request.
				ResponseData responseData = NetworkUtils.sendHttpGet("https://diary.example/app/api/observations/child/"+AppRennonor.eyfsEntry.getChildId(), forUserId);

				switch (responseData.getResponseCode()) {
					case HttpURLConnection.HTTP_OK:
					case HttpURLConnection.HTTP_CREATED:
					case HttpURLConnection.HTTP_NO_CONTENT:
						return responseData.getResponse();
					case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
						return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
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
					getAllObservationListener.onError(((ErrorMessages) result).getMessage());
				} else if (result == null) {
					getAllObservationListener.onError(null);
				} else {
					getAllObservationListener.onSuccess(result.toString(), forUserId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
			getAllObservationListener.onError(null);
		}
	}


	/**
	 * Sends a prepared payload to the observations collection. The request method is chosen per
	 * instance, and the status mapping is the same as for the reads.
	 */
	public static class AddNewEntry extends AsyncTask<Void, Void, Object> {
		private CustomListener.StringListener addNewEntryListener;
		private Context context;
		private String payload;
		/**
		 * Read once in doInBackground: true selects PUT and false selects POST, both to the same
		 * URL with the same payload and user id.
		 */
		private boolean isEntryPut;
		private long forUserId;

		public AddNewEntry(Context context, CustomListener.StringListener addNewEntryListener, String payload, boolean isEntryPut, long forUserId) {
			this.addNewEntryListener = addNewEntryListener;
			this.context = context;
			this.payload = payload;
			this.isEntryPut = isEntryPut;
			this.forUserId = forUserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... voids) {
			try {
				ResponseData responseData;
				// Both branches assign responseData before the switch. An exception from either
				// one skips the switch and takes the catch path.
				if (isEntryPut) {
					responseData = NetworkUtils.sendHttpPut("https://diary.example/app/api/observations", payload, forUserId);
				} else {
					responseData = NetworkUtils.sendHttpPost("https://diary.example/app/api/observations", payload, forUserId);
				}
				switch (responseData.getResponseCode()) {
					case HttpURLConnection.HTTP_OK:
					case HttpURLConnection.HTTP_CREATED:
					case HttpURLConnection.HTTP_NO_CONTENT:
						return responseData.getResponse();
					case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
						return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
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
					addNewEntryListener.onError(((ErrorMessages) result).getMessage());
				} else if (result == null) {
					addNewEntryListener.onError(null);
				} else {
					addNewEntryListener.onSuccess(result.toString(), forUserId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
			addNewEntryListener.onError(null);
		}
	}


	/**
	 * Fetches observations for an explicit childId. Unlike GetAllObservation, it does not use the
	 * shared eyfsEntry, and it can ask only for entries newer than a stored time.
	 */
	public static class GetAllObservationOfChild extends AsyncTask<Void, Void, Object> {
		private CustomListener.StringListener getAllObservationListener;
		private Context context;
		private long childId;
		private long forUserId;

		public GetAllObservationOfChild(Context context, CustomListener.StringListener getAllObservationListener, long childId, long forUserId) {
			this.getAllObservationListener = getAllObservationListener;
			this.context = context;
			this.childId = childId;
			this.forUserId = forUserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... voids) {
			try {
				// The preference store is opened for forUserId, so each user keeps a separate
				// newer-than value per child. It is opened inside the try, so a failure here is
				// also reported as a network problem.
				UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(forUserId, context);
				// This task only reads the stored time; nothing in this class writes it back after
				// a successful fetch.
				String lastSyncTime = userPreferenceManager.getObservationTimeNewerThan(childId);
				// With no stored time, the full list URL is used, for example
				// .../observations/child/12. With a stored value T, the request becomes
				// .../observations/child/12?newerThan=T, and T is inserted into the query exactly
				// as stored.
				ResponseData responseData = NetworkUtils.sendHttpGet(lastSyncTime == null ? ("https://diary.example/app/api/observations/child/" + childId) : ("https://diary.example/app/api/observations/child/" + childId + "?newerThan=" + lastSyncTime), forUserId);

				switch (responseData.getResponseCode()) {
					case HttpURLConnection.HTTP_OK:
					case HttpURLConnection.HTTP_CREATED:
					case HttpURLConnection.HTTP_NO_CONTENT:
						return responseData.getResponse();
					case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
						return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						return new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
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
					getAllObservationListener.onError(((ErrorMessages) result).getMessage());
				} else if (result == null) {
					getAllObservationListener.onError(null);
				} else {
					// forUserId is returned here, but childId is not, so the listener cannot read
					// from this callback which child the response belongs to.
					getAllObservationListener.onSuccess(result.toString(), forUserId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
			// Reports cancellation the same way as an unmapped status code, with a null message
			// after the toast.
			getAllObservationListener.onError(null);
		}
	}
}
