/*
 * Collects a description and holiday flag for an event spanning a start and end time and a set of
 * ids passed in the launching Intent, then posts it to the server under a path built from the
 * event type. onCreate reads the extras and titles the action bar. The menu's update item builds
 * the Event and starts the upload. On success, addEventListener converts the same Event into local
 * entries and saves them in the user's preferences. It may also raise today's summary count, then
 * broadcasts a refresh and closes. The event field is set before the task starts and read back in
 * the callback, and cal supplies the start time to both.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rey.material.widget.CheckBox;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.async.EventsTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Event;
import com.rennonor.SchoolDiary.pojo.EventDetails;
import com.rennonor.SchoolDiary.pojo.Summary;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class AddEventActivity extends BaseActivity {
	private EditText edtEventDescription;
	private CheckBox isHoliday;
	private long startDateTime, endDateTime;
	private Context context;
	private Calendar cal;
	/**
	 * Day and short month for the action-bar subtitle, e.g. "05 Mar".
	 */
	final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
	private MenuItem menuUpdate;
	private String event_type;
	private long ids[];
	private Event event;

	/**
	 * Hiding the update item while a request runs stops a second submission; menuUpdate must
	 * already be set by onCreateOptionsMenu.
	 */
	private void visibleProgressBar(boolean val) {
		setSupportProgressBarIndeterminateVisibility(val);
		menuUpdate.setVisible(!val);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addevent_activity);
		this.context = this;
		edtEventDescription = findViewById(R.id.edtEventDescription);
		isHoliday = findViewById(R.id.isHoliday);
		// Missing time extras default to 0, the epoch.
		this.startDateTime = getIntent().getLongExtra("start_date", 0);
		this.endDateTime = getIntent().getLongExtra("end_date", 0);
		event_type = getIntent().getStringExtra("EVENT_TYPE");
		ids = getIntent().getLongArrayExtra("IDS");
		Logger.logger("list IDS = " + new Gson().toJson(ids));

		cal = Calendar.getInstance();
		cal.setTimeInMillis(startDateTime);
		// In English the raw type goes into the title, e.g. "Create school Event". Other languages
		// use a localized string per known type, and an unknown type gets no showActionBar call.
		if (PreferenceManagerKt.INSTANCE.getLanguage(context).equals("en")) {
			Common.INSTANCE.showActionBar(this, "Create " + event_type
					+ " Event", formatter.format(cal.getTime()));
		} else {
			if (event_type.equals("school"))
				Common.INSTANCE.showActionBar(this,
						getResources().getString(R.string.create_school_event),
						formatter.format(cal.getTime()));
			else if (event_type.equals("parent"))
				Common.INSTANCE
						.showActionBar(this, getResources().getString(
								R.string.create_parent_event), formatter
								.format(cal.getTime()));
			else if (event_type.equals("grade"))
				Common.INSTANCE.showActionBar(this, getResources().getString(
						R.string.create_grade_event),
						formatter.format(cal.getTime()));
			else if (event_type.equals("staff"))
				Common.INSTANCE.showActionBar(this, getResources().getString(
						R.string.create_staff_event),
						formatter.format(cal.getTime()));
		}
		IOUtils.showKeyBoard(edtEventDescription);
	}

	CustomListener.ResponseListener addEventListener = new CustomListener.ResponseListener() {

		@Override
		public void onSuccess(final String id, long userId) {
			visibleProgressBar(false);
			UserPreferenceManager prefs = UserPreferenceManager.Companion
					.forUser(userId, AddEventActivity.this.context);
			EventDetails eventDetails = prefs.getEventDetails();
			// Replaces the date set from startDateTime with the server format of cal's time before
			// local copies are built.
			event.setDateTime(DateUtils.getDateInServerFormat(cal.getTime()));
			// When the module check passes, a teacher's event is stored as pendingApproval and
			// anyone else's as approved; otherwise the status is left as it was.
			if (Common.INSTANCE.checkModule(context, "G7W64J", userId)) {
				if ("teacher".equals(prefs.getUserRole())) {
					event.setEventStatus("pendingApproval");
				} else
					event.setEventStatus("approved");
			}
			// Any type other than school, grade or staff is stored among the parent events.
			if (event_type.equals("school")) {
				eventDetails.getSchoolEvents().addAll(
						IOUtils.eventToSchoolEvent(event, id, cal));
			} else if (event_type.equals("grade")) {
				eventDetails.getGradeEvents().addAll(
						IOUtils.eventToGradeEvent(event, id, cal, userId));
			} else if (event_type.equals("staff")) {
				eventDetails.getStaffEvents().addAll(
						IOUtils.eventToStaffEvents(event, id, cal, userId));
			} else {
				eventDetails.getParentEvents().addAll(
						IOUtils.eventToParentEvents(event, id, cal, userId));
			}
			Logger.logger("eventDetails = " + new Gson().toJson(eventDetails));
			// The modified lists are written back so they persist in the user's preferences.
			prefs.setEventDetails(eventDetails);

			// The cached count rises by one only for an event starting today and only if a summary
			// is cached; the global flag marks it for refresh.
			if (android.text.format.DateUtils.isToday(cal.getTimeInMillis())) {
				Summary summary = prefs.getSummary();
				if (summary != null) {
					summary.setEvents(summary.getEvents() + 1);
					prefs.setSummary(summary);
					Constants.NEED_SUMMARY_REFRESH = true;
				}
			}
			Intent intent = new Intent();
			// Lets registered receivers reload their event lists.
			intent.setAction("com.rennonor.refreshevent");
			sendBroadcast(intent);
			// Finishes with RESULT_OK (-1) once the server has created the event.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onError(String ret, long userId) {
			visibleProgressBar(false);
			// Falls back to a generic message when the server text is null; the update item is
			// visible again so the user can retry.
			Toast.makeText(getApplicationContext(), ret != null ? ret
					: getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_loader, menu);
		menuUpdate = menu.findItem(R.id.action_update);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_update:
			// The description needs at least two characters.
			if (edtEventDescription.getText().toString().length() > 1) {

				event = new Event();
				event.setDateTime(DateUtils.getDateOfBirthFormat(startDateTime));
				event.setEndDateTime(DateUtils.getDateOfBirthFormat(endDateTime));
				event.setDescription(edtEventDescription.getText().toString());
				event.setHoliday(isHoliday.isChecked());
				ArrayList<Long> ids_list = new ArrayList<Long>();

				// The long[] is boxed into a list for the Event's ids.
				for (long child : ids)
					ids_list.add(child);
				event.setIds(ids_list);
				visibleProgressBar(true);
				// Posts the Event as JSON to a path like "/school" for the logged-in user; the
				// result arrives in addEventListener.
				TaskExecutor.execute(new EventsTask.CreateEvent(
						addEventListener, "/" + event_type, new Gson()
								.toJson(event), loggedInUserId));
			} else
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.please_add_description), Toast.LENGTH_SHORT)
						.show();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Every item is reported as handled, including unmatched ones.
		return true;
	}

}
