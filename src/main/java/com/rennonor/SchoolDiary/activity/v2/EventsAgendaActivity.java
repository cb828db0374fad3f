/*
 * Loads the current month's events when created and again whenever the "com.rennonor.refreshevent"
 * broadcast arrives. A successful response is parsed, stored for that user and shown; on failure
 * the stored copy is shown instead. show rebuilds the shared items list from the four event kinds,
 * sorts it by date-time and notifies the adapter. The add buttons are hidden for the "user" role;
 * each one opens AddEventActivity set to today.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.EventsAgendaAdapter;
import com.rennonor.SchoolDiary.async.EventsTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AgendaModel;
import com.rennonor.SchoolDiary.pojo.EventDetails;
import com.rennonor.SchoolDiary.pojo.EventItem;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The agenda of this month's events from the school API. Staff add a school, grade, parent or
 * staff event for today from here; an added event shows as soon as it is created.
 */
@SuppressLint("SimpleDateFormat")
public class EventsAgendaActivity extends BaseActivity {
	/**
	 * Held by the adapter as its data, so show() refills this same list instead of replacing it.
	 */
	private final ArrayList<AgendaModel> items = new ArrayList<>();
	private EventsAgendaAdapter adapter;

	/** AddEventActivity sends this once it has created an event; the agenda loads what the server now holds. */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadEvents();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_agenda_activity);
		adapter = new EventsAgendaAdapter(this, R.layout.agenda_list_item, items, loggedInUserId);
		adapter.setActivity(this);
		((ListView) findViewById(R.id.agendaList)).setAdapter(adapter);
		// Compared without case; a null role leaves the buttons visible.
		if ("user".equalsIgnoreCase(UserPreferenceManager.Companion.forUser(loggedInUserId, this).getUserRole())) {
			findViewById(R.id.addEventButtons).setVisibility(View.GONE);
		}
		// Wired even when hidden, so showing the container again needs no extra work.
		addEventButton(R.id.addSchoolEvent, "school");
		addEventButton(R.id.addGradeEvent, "grade");
		addEventButton(R.id.addParentEvent, "parent");
		addEventButton(R.id.addStaffEvent, "staff");

		IntentFilter filter = new IntentFilter("com.rennonor.refreshevent");
		if (Build.VERSION.SDK_INT >= 33) {
			// Not exported, so broadcasts from other apps never reach this receiver.
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
		loadEvents();
	}

	private void loadEvents() {
		// Calendar.MONTH counts from 0, hence the +1; the path has no leading zero, e.g.
		// "/<year>/3" for the third month.
		Calendar month = Calendar.getInstance();
		TaskExecutor.execute(new EventsTask.GetEvents(eventsListener,
				"/" + month.get(Calendar.YEAR) + "/" + (month.get(Calendar.MONTH) + 1), loggedInUserId));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/** Opens AddEventActivity for an event of today for everyone of that kind (no ids picked). */
	private void addEventButton(int buttonId, final String eventType) {
		findViewById(buttonId).setOnClickListener(v -> {
			// Start and end are the same instant, so the new event begins as a single-day event.
			long today = System.currentTimeMillis();
			startActivity(new Intent(this, AddEventActivity.class)
					.putExtra("start_date", today)
					.putExtra("end_date", today)
					.putExtra("EVENT_TYPE", eventType)
					.putExtra("IDS", new long[0]));
		});
	}

	private final CustomListener.ResponseListener eventsListener = new CustomListener.ResponseListener() {
		@Override
		public void onSuccess(String body, long userId) {
			EventDetails details = new Gson().fromJson(body, EventDetails.class);
			// Stored under the user id reported back by the task, so the error path below has a
			// copy to show.
			UserPreferenceManager.Companion.forUser(userId, EventsAgendaActivity.this).setEventDetails(details);
			show(details);
		}

		@Override
		public void onError(String message, long userId) {
			// A null message shows no toast, but the stored details are still shown.
			if (message != null) {
				Toast.makeText(EventsAgendaActivity.this, message, Toast.LENGTH_LONG).show();
			}
			show(UserPreferenceManager.Companion.forUser(userId, EventsAgendaActivity.this).getEventDetails());
		}
	};

	private void show(EventDetails details) {
		items.clear();
		// Each row is tagged with the label its kind is passed with here; the labels are used
		// exactly as written.
		addRows(details.getSchoolEvents(), "SchoolEvent");
		addRows(details.getGradeEvents(), "GradeEvent");
		addRows(details.getParentEvents(), "ParentEvent");
		addRows(details.getStaffEvents(), "staff_event");
		// Compares the date-time strings character by character, not as parsed dates.
		Collections.sort(items, (a, b) -> a.getDateTime().compareTo(b.getDateTime()));
		adapter.notifyDataSetChanged();
	}

	private void addRows(List<EventItem> events, String eventType) {
		for (EventItem event : events) {
			Date date = DateUtils.getDateFromString(event.getDateTime());
			// Day of month without padding and the full month name in the default locale, both
			// from the parsed date.
			items.add(new AgendaModel(event.getDateTime(), new SimpleDateFormat("d").format(date),
					new SimpleDateFormat("MMMM").format(date), event.getDescription(), event.getId(), eventType,
					event.getEventStatus(), event.isHoliday()));
		}
	}
}
