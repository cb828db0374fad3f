/*
 * Binds one grid cell per AttendanceResponse and, when canTakeAttendance is set, lets the user
 * mark each student. Mode codes are 0 absent, 1 present, 2 late arrival, 3 half day and 4 leave.
 * Each code is kept on the response and mirrored as text in the row's hidden attachmentMode view,
 * whose tag holds the row position. Click handlers read that view rather than captured variables,
 * because listeners are attached only when a row is first inflated. count holds the number of
 * students counted present (modes 1 to 3) and is shown as "count/total"; the tap toggle,
 * setAllChecked and the bottom sheet each adjust it. A long press opens a five-way mode dialog; if
 * stored attendance types exist for the chosen mode, a second dialog picks one of them.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.AttendanceResponse;
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class AttendanceGridAdapter extends BaseAdapter {

    private Activity context;
    private List<AttendanceResponse> attendances;
    /**
     * Starts from the presentCount passed in and is only adjusted step by step, never recounted
     * from the list, so it stays correct only if that starting value matches the list.
     */
    int count = 0;
    /**
     * Read only when a row is inflated, so it must be set before the grid first draws; rows
     * created earlier get no listeners.
     */
    public boolean canTakeAttendance;
    TextView showPresentCount;
    CheckBox ctMarkAll;
    /**
     * Status icon of the row last long-pressed; setAttendancesTypeImage paints this view, so
     * showBottomSheet must set it first.
     */
    ImageView btnAttendanceTemp;
    /**
     * Kept as fields so the shared onlyOneChecked listener can reach them; each new dialog
     * overwrites them.
     */
    RadioButton absent, present, lateArrival, halfDay, leave;
    private ArrayList<AttendanceTypesResponse> typesResponseList;
    private String selectedMode;

    private ThumbnailLoader loaderThumbnail;
    /**
     * Selects whose stored attendance types are loaded in the bottom sheet.
     */
    private long forUserId;

    public AttendanceGridAdapter(
            Activity context, List<AttendanceResponse> attendances,
            CheckBox ctMarkAll,
            TextView showPresentCount,
            int presentCount,
            long forUserId) {
        this.context = context;
        this.attendances = attendances;
        this.ctMarkAll = ctMarkAll;
        this.count = presentCount;
        this.showPresentCount = showPresentCount;
        this.loaderThumbnail = new ThumbnailLoader(context);
        this.forUserId = forUserId;
    }

    static class ViewHolder {
        TextView name;
        ImageView picture;
        ImageView btnAttendance;
        LinearLayout layout;
        TextView attachmentMode;
        TextView attachmentPosition;
        TextView txtNo;
        TextView txtRollNo;
        TextView text_Name;
        TextView textAttendanceType;
        LinearLayout llLayout;
    }

    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.attendance_grid_single, null);
            holder = new ViewHolder();

            holder.picture = rowView.findViewById(R.id.picture);
            holder.name = rowView.findViewById(R.id.text);
            holder.btnAttendance = rowView.findViewById(R.id.btnAttendance);

            holder.layout = rowView.findViewById(R.id.layout);
            holder.attachmentMode = rowView.findViewById(R.id.attachmentMode);
            holder.attachmentPosition = rowView.findViewById(R.id.attachmentPosition);
            holder.txtNo = rowView.findViewById(R.id.txtNo);
            holder.txtRollNo = rowView.findViewById(R.id.txtRollNo);
            holder.text_Name = rowView.findViewById(R.id.text_Name);
            holder.llLayout = rowView.findViewById(R.id.llLayout);
            holder.textAttendanceType = rowView.findViewById(R.id.textAttendanceType);
            FontUtils.setFont(context, holder.textAttendanceType, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);


            // Recycled rows keep these listeners, so the handlers take the position from the
            // attachmentMode tag, which is refreshed on every bind, not from this call's position.
            if (canTakeAttendance) {
                final ViewHolder finalHolder = holder;
                holder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View rowView) {
                        // a tap toggles between absent and present
                        TextView textAttendance = rowView.findViewById(R.id.attachmentMode);
                        ImageView btnAttendance = rowView.findViewById(R.id.btnAttendance);
                        int position = (int) textAttendance.getTag();
                        // Example: mode "0" with count 5 of 30 becomes mode 1, count 6 and label
                        // "6/30"; any other text (1 to 4) goes to absent.
                        if (textAttendance.getText().toString().equals("0")) {
                            attendances.get(position).setAttendance_Mode(1L);
                            attendances.get(position).setMode("1");
                            textAttendance.setText("1");
                            count++;
                            showPresentCount.setText(count + "/" + getCount());
                            btnAttendance.setBackgroundResource(R.drawable.present);
                        } else {
                            // Leave was never counted present, so leaving mode 4 keeps the count;
                            // leaving 1, 2 or 3 lowers it by one.
                            boolean wasLeave = textAttendance.getText().toString().equals("4");
                            attendances.get(position).setAttendance_Mode(0L);
                            textAttendance.setText("0");
                            attendances.get(position).setMode("0");
                            if (!wasLeave) {
                                count--;
                            }
                            showPresentCount.setText(count + "/" + getCount());
                            btnAttendance.setBackgroundResource(R.drawable.absent);
                        }

                        // Any subtype is cleared, because it belonged to the previous mode.
                        attendances.get(position).setAttendanceModeTypeId(0L);
                        attendances.get(position).setAttendanceModeType(null);
                        finalHolder.textAttendanceType.setVisibility(View.GONE);
                    }
                });
                holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // Consumed, so lifting the finger does not also run the tap toggle.
                        showBottomSheet(view);
                        return true;
                    }
                });
            }
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // A roll number of 0 counts as none: only the name is shown in text_Name. INVISIBLE rather
        // than GONE keeps the cell layout the same size in both cases.
        if (attendances.get(position).getChild().getRollNumber() != 0) {
            holder.name.setText(attendances.get(position).getChild().getFullName());
            FontUtils.setFont(context, holder.name, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            holder.txtNo.setText(attendances.get(position).getChild().getRollNumber() + "");
            holder.llLayout.setVisibility(View.VISIBLE);
            holder.text_Name.setVisibility(View.INVISIBLE);
        } else {
            holder.text_Name.setVisibility(View.VISIBLE);
            holder.llLayout.setVisibility(View.INVISIBLE);
            holder.text_Name.setText(attendances.get(position).getChild().getFullName());
            FontUtils.setFont(context, holder.text_Name, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        }
        holder.attachmentMode.setTag(position);
        // Sets the icon and writes the mode code back into the hidden text for the handlers. An
        // unknown mode shows no icon and reads as "0", so the next tap marks the student present.
        if (attendances.get(position).getAttendance_Mode() == 0L) {
            holder.btnAttendance.setBackgroundResource(R.drawable.absent);
            holder.attachmentMode.setText("0");
        } else if (attendances.get(position).getAttendance_Mode() == 1L) {
            holder.btnAttendance.setBackgroundResource(R.drawable.present);
            holder.attachmentMode.setText("1");
        } else if (attendances.get(position).getAttendance_Mode() == 2L) {
            holder.btnAttendance.setBackgroundResource(R.drawable.late_arrival);
            holder.attachmentMode.setText("2");
        } else if (attendances.get(position).getAttendance_Mode() == 3L) {
            holder.btnAttendance.setBackgroundResource(R.drawable.half_day);
            holder.attachmentMode.setText("3");
        } else if (attendances.get(position).getAttendance_Mode() == 4L) {
            holder.btnAttendance.setBackgroundResource(R.drawable.leave);
            holder.attachmentMode.setText("4");
            holder.textAttendanceType.setVisibility(View.VISIBLE);
            holder.textAttendanceType.setText(attendances.get(position).getAttendanceModeType());
        } else {
            holder.btnAttendance.setBackground(null);
            holder.attachmentMode.setText("0");
        }

        // Runs for every mode and on every bind, so a recycled row never keeps the previous
        // student's label; it also overrides the visibility set in the leave branch above.
        String typeName = attendances.get(position).getAttendanceModeType();
        if (typeName == null || typeName.isEmpty()) {
            holder.textAttendanceType.setVisibility(View.GONE);
        } else {
            holder.textAttendanceType.setVisibility(View.VISIBLE);
        }
        holder.textAttendanceType.setText(typeName);

        String imageUrl = attendances.get(position).getChild().getImageUrl();
        // Only a non-empty URL not containing "user.png" is loaded; otherwise the placeholder
        // replaces whatever image a recycled row held.
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl) && !imageUrl.contains("user.png")) {

            holder.picture.setTag(imageUrl);
            Picasso
                    .get()
                    .load(imageUrl)
                    .into(holder.picture);

        } else {
            holder.picture.setImageResource(R.drawable.photo_icon);
        }

        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Sets every student to present (1) or absent (0), clears each subtype, and sets count to the
     * total or to 0. With an empty list, count and the label stay unchanged.
     * notifyDataSetChanged() then redraws the icons.
     */
    public void setAllChecked(boolean isChecked) {
        for (AttendanceResponse student : attendances) {
            if (isChecked) {
                student.setMode("1");
                student.setAttendance_Mode(1L);
                count = getCount();
                showPresentCount.setText(count + "/" + getCount());
            } else {
                student.setMode("0");
                student.setAttendance_Mode(0L);
                count = 0;
                showPresentCount.setText(count + "/" + getCount());
            }

            student.setAttendanceModeTypeId(0L);
            student.setAttendanceModeType(null);
        }
        notifyDataSetChanged();
    }

    //This method shows bottomSheet 
    public void showBottomSheet(View rowView) {
        // The view passed in is the row layout that holds the hidden mode text, the type label and
        // the icon.
        TextView textAttendance = rowView.findViewById(R.id.attachmentMode);
        TextView textAttendanceType = rowView.findViewById(R.id.textAttendanceType);
        btnAttendanceTemp = rowView.findViewById(R.id.btnAttendance);
        int position = (int) textAttendance.getTag();
        // Captured before the dialog opens; the OK handler compares against this old mode to
        // decide how count moves.
        String mode = textAttendance.getText().toString();
        Logger.logger("mode = " + mode);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogLayout = context.getLayoutInflater().inflate(R.layout.view_bottomsheet, null);
        builder.setView(dialogLayout);
        absent = dialogLayout.findViewById(R.id.absent);
        present = dialogLayout.findViewById(R.id.present);
        lateArrival = dialogLayout.findViewById(R.id.lateArrival);
        halfDay = dialogLayout.findViewById(R.id.halfDay);
        leave = dialogLayout.findViewById(R.id.leave);
        Button cancelBtn = dialogLayout.findViewById(R.id.cancelBtn);
        Button okBtn = dialogLayout.findViewById(R.id.okBtn);

        // Makes the five buttons mutually exclusive: checking one unchecks the rest. The check
        // guard ignores the unchecked callbacks those calls raise, so they don't cascade.
        CompoundButton.OnCheckedChangeListener onlyOneChecked = (new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean check) {
                if (check) {
                    absent.setChecked(absent == button);
                    present.setChecked(present == button);
                    lateArrival.setChecked(lateArrival == button);
                    halfDay.setChecked(halfDay == button);
                    leave.setChecked(leave == button);
                }
            }
        });
        absent.setOnCheckedChangeListener(onlyOneChecked);
        present.setOnCheckedChangeListener(onlyOneChecked);
        lateArrival.setOnCheckedChangeListener(onlyOneChecked);
        halfDay.setOnCheckedChangeListener(onlyOneChecked);
        leave.setOnCheckedChangeListener(onlyOneChecked);

        // Created before the button handlers so both can dismiss it.
        final AlertDialog alertDialog = builder.create();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedMode = null;
                if (absent.isChecked()) {
                    attendances.get(position).setMode("0");
                    attendances.get(position).setAttendance_Mode(0L);
                    Logger.logger("mode absent = " + mode);

                    // Example: old mode "1" with count 6 gives 5; from "0" or "4" the count is
                    // unchanged, since that student was not counted.
                    if (!mode.equals("0") && !mode.equals("4")) {
                        count -= 1;
                    }
                    selectedMode = "absent";

                } else if (present.isChecked()) {
                    attendances.get(position).setMode("1");
                    attendances.get(position).setAttendance_Mode(1L);
                    Logger.logger("mode present = " + mode);

                    // Only a student who was not counted (old "0" or "4") raises the count, e.g. 5
                    // to 6; moving between 1, 2 and 3 leaves it unchanged. Late arrival and half
                    // day use the same rule.
                    if ((!mode.equals("1") && (!mode.equals("2") && (!mode.equals("3"))))) {
                        count += 1;
                    }
                    selectedMode = "present";

                } else if (lateArrival.isChecked()) {
                    attendances.get(position).setMode("2");
                    attendances.get(position).setAttendance_Mode(2L);
                    Logger.logger("mode Late = " + mode);

                    if ((!mode.equals("1") && (!mode.equals("2") && (!mode.equals("3"))))) {
                        count += 1;
                    }
                    selectedMode = "lateArrival";

                } else if (halfDay.isChecked()) {
                    attendances.get(position).setMode("3");
                    attendances.get(position).setAttendance_Mode(3L);
                    Logger.logger("mode Half = " + mode);

                    if ((!mode.equals("1") && (!mode.equals("2") && (!mode.equals("3"))))) {
                        count += 1;
                    }
                    selectedMode = "halfDay";
                } else if (leave.isChecked()) {
                    attendances.get(position).setMode("4");
                    attendances.get(position).setAttendance_Mode(4L);
                    Logger.logger("mode leave = " + mode);

                    // Leave is counted like absent: only a drop from 1, 2 or 3 lowers the count.
                    if (!mode.equals("0") && !mode.equals("4")) {
                        count -= 1;
                    }

                    selectedMode = "leave";
                }
                // OK with no mode checked changes nothing.
                if (selectedMode == null) {
                    alertDialog.dismiss();
                    return;
                }
                // The row's hidden mode text follows, so a later tap starts from the new mode.
                textAttendance.setText(String.valueOf(attendances.get(position).getAttendance_Mode()));

                //load the stored attendance types and keep the student ones for the selected mode
                ArrayList<AttendanceTypesResponse> typesResponseList = UserPreferenceManager.Companion.forUser(forUserId, context).getAttendanceTypesData();
                // The JSON is built only to log the stored list.
                String json = new Gson().toJson(typesResponseList);
                Logger.logger("AttendanceTypesList = " + json);


                // The field keeps the last loaded list; the filter below uses the local copy.
                AttendanceGridAdapter.this.typesResponseList = typesResponseList;
                ArrayList<AttendanceTypesResponse> selectedModeList = new ArrayList<>();

                if (typesResponseList != null && typesResponseList.size() > 0) {
                    for (AttendanceTypesResponse response : typesResponseList) {
                        // Matches the mode name strings set above ("absent", "present",
                        // "lateArrival", "halfDay", "leave") and keeps only entries meant for
                        // "student".
                        if (response.getAttendanceMode().equals(selectedMode) && response.getAttendanceTypeFor().equals("student")) {
                            selectedModeList.add(response);
                        }
                    }
                }

                // With subtypes, the icon and the label are updated only when one is picked in the
                // next dialog; the mode and count are already changed here. Without subtypes, the
                // icon is painted now and any old subtype is cleared.
                if (selectedModeList.size() > 0) {
                    showStudentAttendanceTypes(selectedMode, selectedModeList, position, textAttendanceType);
                } else {
                    textAttendanceType.setVisibility(View.GONE);
                    setAttendancesTypeImage(selectedMode);
                    attendances.get(position).setAttendanceModeTypeId(0L);
                    attendances.get(position).setAttendanceModeType(null);
                }

                // The label updates before any subtype is chosen, because the count depends only
                // on the mode.
                showPresentCount.setText(count + "/" + getCount());
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void setAttendancesTypeImage(String mode) {
        // Takes the mode names used by the OK handler; any other name leaves the icon unchanged.
        if (mode.equals("absent")) {
            btnAttendanceTemp.setBackgroundResource(R.drawable.absent);
        } else if (mode.equals("present")) {
            btnAttendanceTemp.setBackgroundResource(R.drawable.present);
        } else if (mode.equals("lateArrival")) {
            btnAttendanceTemp.setBackgroundResource(R.drawable.late_arrival);
        } else if (mode.equals("halfDay")) {
            btnAttendanceTemp.setBackgroundResource(R.drawable.half_day);
        } else if (mode.equals("leave")) {
            btnAttendanceTemp.setBackgroundResource(R.drawable.leave);
        }
    }

    /**
     * modeType is the mode name, and pos is the attendance row that the chosen subtype is written
     * to.
     */
    public void showStudentAttendanceTypes(String modeType, final ArrayList<AttendanceTypesResponse> studentAttendanceTypes, final int pos, final TextView textAttendanceType) {

        // Cancelable, so dismissing without a pick leaves the response's subtype fields and the
        // row label unchanged.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Select " + modeType);
        builder.setCancelable(true);

        View view = context.getLayoutInflater().inflate(R.layout.simple_list_view, null);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new AttendanceTypeAdapter(context, studentAttendanceTypes));
        builder.setView(view);
        android.app.AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textAttendanceType.setVisibility(View.VISIBLE);
                textAttendanceType.setText(studentAttendanceTypes.get(position).getAttendanceType());
                attendances.get(pos).setAttendanceModeTypeId(studentAttendanceTypes.get(position).getId());
                attendances.get(pos).setAttendanceModeType(studentAttendanceTypes.get(position).getAttendanceType());

                setAttendancesTypeImage(modeType);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
