/*
 * Loads one child's report cards once, when the screen is created. On success the parsed reports
 * are appended to the list the adapter shows. Each report gets the media path stored for it in
 * that user's local database, and then the adapter is notified.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ExamReportAdapter;
import com.rennonor.SchoolDiary.async.ExamReportTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ExamReport;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;
import java.util.List;

/** The report cards of one child (extra "child_details"), one row per sub-term, from the school API. */
public class ExamReportActivity extends BaseActivity {
	/**
	 * Shared with the adapter as its data; the listener only appends to it.
	 */
	private final List<ExamReport> reports = new ArrayList<>();
	private ExamReportAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_report_activity);
		Child child = (Child) getIntent().getSerializableExtra("child_details");
		Common.INSTANCE.showActionBar(this, getString(R.string.exam_reports), child.getFullName());
		RecyclerView list = findViewById(R.id.examReportList);
		list.setLayoutManager(new LinearLayoutManager(this));
		// The adapter gets the child and user id along with the list.
		adapter = new ExamReportAdapter(this, reports, child, loggedInUserId);
		list.setAdapter(adapter);
		new ExamReportTask.GetExamReportTask(this, reportsListener, true, child.getId(), loggedInUserId).execute();
	}

	private final CustomListener.StringListener reportsListener = new CustomListener.StringListener() {
		@Override
		public void onSuccess(String body, long userId) {
			// The TypeToken makes Gson build ExamReport objects for the list.
			reports.addAll(new Gson().<List<ExamReport>>fromJson(body, new TypeToken<List<ExamReport>>() {}.getType()));
			for (ExamReport report : reports) {
				// The path comes from the local database of the user id reported by the task, not
				// from the response.
				report.setMediaPath(AppRennonor.getSqliteHelper(userId).mOpenHelper.getExamReportMediaPath(report));
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String reason) {
			// A null reason fails silently and leaves the list empty.
			if (reason != null) {
				Toast.makeText(ExamReportActivity.this, reason, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onUnauthorized() {
			Toast.makeText(ExamReportActivity.this, getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
		}
	};
}
