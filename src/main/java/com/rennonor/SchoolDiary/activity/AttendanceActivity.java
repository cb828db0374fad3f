/*
 * Loads the grades once and fills the spinner with their names. Each grade selection then fetches
 * that grade's attendance for the day and rebuilds the grid adapter over it, resetting the
 * mark-all box and the present count. Save sends the chosen grade, the date and the whole
 * attendance list together with the taken flag, and a successful save sets that flag for the saves
 * that follow.
 */
package com.rennonor.SchoolDiary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.adapter.AttendanceGridAdapter;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AttendanceResponse;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.util.Constants;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a grade's attendance for one day (the extra Constants.INTENT_DATE, yyyy-MM-dd, or today):
 * the grade's children in the attendance grid, a mark-all check box and the present count.
 */
public class AttendanceActivity extends BaseActivity implements CustomListener.AttendancePostListener {
    private Spinner gradeSpinner;
    private GridView gridView;
    private CheckBox ctMarkAll;
    private TextView showPresentCount;
    private AttendanceGridAdapter adapter;
    /**
     * Kept in the same order as the spinner's names, so a spinner position indexes this list; it
     * stays empty until the grade list arrives.
     */
    private List<Grade> grades = new ArrayList<>();
    /**
     * The records of the grade and day on show: the grid adapter gets this list, and save
     * serializes it whole.
     */
    private List<AttendanceResponse> attendances = new ArrayList<>();
    private String date;
    /** Whether the day's attendance of the shown grade is stored: a save is then a PUT. */
    private boolean taken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_activity);
        setTitle(R.string.attendance);
        gradeSpinner = findViewById(R.id.gradeSpinner);
        gridView = findViewById(R.id.gridView);
        ctMarkAll = findViewById(R.id.ctMarkAll);
        showPresentCount = findViewById(R.id.showPresentCount);
        date = getIntent().getStringExtra(Constants.INTENT_DATE);
        if (date == null) {
            // Without the date extra, today is used, formatted under the US locale, which gives
            // ASCII digits whatever the device language.
            date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        }
        ((TextView) findViewById(R.id.dateText)).setText(date);

        ctMarkAll.setOnClickListener(v -> {
            // No adapter exists until a grade's attendance has loaded, so a click before that only
            // toggles the box.
            if (adapter != null) {
                adapter.setAllChecked(ctMarkAll.isChecked());
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(v -> save());
        gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadAttendance(grades.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        TaskExecutor.execute(new AttendanceTask.GetGrades(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String response, long forUserId) {
                // The list is replaced before the spinner gets its adapter, so any selection that
                // follows finds its grade here at the same position.
                grades = new Gson().fromJson(response, new TypeToken<List<Grade>>() {}.getType());
                List<String> names = new ArrayList<>();
                for (Grade grade : grades) {
                    names.add(grade.getDisplayText());
                }
                gradeSpinner.setAdapter(new ArrayAdapter<>(AttendanceActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, names));
            }

            @Override
            public void onError(String errorReason, long forUserId) {
                showError(errorReason);
            }
        }, true, loggedInUserId));
    }

    private void loadAttendance(Grade grade) {
        // The request path is the grade id, a slash and the date: grade 7 gives "7/" followed by
        // the date.
        TaskExecutor.execute(new AttendanceTask.GetGradeAttendance(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String response, long forUserId) {
                attendances = new Gson().fromJson(response, new TypeToken<List<AttendanceResponse>>() {}.getType());
                // Records with a mode from 1 to 3 are counted as present: modes 0, 2, 3 and 4 give
                // a count of 2, shown as "2/4".
                int present = 0;
                taken = false;
                for (AttendanceResponse attendance : attendances) {
                    if (attendance.getAttendance_Mode() >= 1 && attendance.getAttendance_Mode() <= 3) {
                        present++;
                    }
                    // A single record with a nonzero id marks the day as taken; if every id is 0,
                    // the next save passes false to PostAttendance.
                    taken |= attendance.getId() != 0;
                }
                ctMarkAll.setChecked(false);
                showPresentCount.setText(present + "/" + attendances.size());
                adapter = new AttendanceGridAdapter(AttendanceActivity.this, attendances, ctMarkAll,
                        showPresentCount, present, loggedInUserId);
                // Attendance can be taken unless the cached role is exactly "user"; a missing user
                // record or role still allows it.
                adapter.canTakeAttendance = !"user".equals(UserPreferenceManager.Companion.forUser(loggedInUserId).getUserRole());
                gridView.setAdapter(adapter);
            }

            @Override
            public void onError(String errorReason, long forUserId) {
                showError(errorReason);
            }
        }, grade.getId() + "/" + date, loggedInUserId));
    }

    private void save() {
        if (adapter == null) {
            return;
        }
        JsonObject payload = new JsonObject();
        // The grade id comes from the spinner's current position. The body is an object holding
        // gradeId, date and the attendance list as a JSON array.
        payload.addProperty("gradeId", grades.get(gradeSpinner.getSelectedItemPosition()).getId());
        payload.addProperty("date", date);
        payload.add("attendances", new Gson().toJsonTree(attendances));
        // The taken flag goes with the body, so the task can tell an update from a first save.
        TaskExecutor.execute(new AttendanceTask.PostAttendance(this, this, payload.toString(), taken, loggedInUserId));
    }

    @Override
    public void onSuccess(String status) {
        // The day is now stored, so any further save of this grade and day goes as an update.
        taken = true;
        Toast.makeText(this, R.string.attendance_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String errorReason) {
        showError(errorReason);
    }

    private void showError(String errorReason) {
        // Falls back to a generic message when the task gave no reason.
        Toast.makeText(this, errorReason != null ? errorReason : getString(R.string.oops_something_went_wrong_please_try_again_later),
                Toast.LENGTH_SHORT).show();
    }
}
