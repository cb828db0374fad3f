/*
 * Renders each agenda entry as a list row. A row shows its day number, weekday and description, an
 * icon and label chosen by event type, and status markers that depend on the logged-in user's role
 * and on a module check. Tapping approve or reject records the row's position in selectedPosition,
 * confirms through a dialog and starts an EventsTask. The matching listener then sets that item's
 * status to "approved" or "rejected" and calls notifyDataSetChanged so the row is drawn again.
 * Today's entries are highlighted by comparing them with the day of month and month name captured
 * when the adapter is built.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.EventsTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AgendaModel;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * items is the same list handed to the ArrayAdapter superclass, so status changes the listeners
 * make through it appear once notifyDataSetChanged runs.
 */
public class EventsAgendaAdapter extends ArrayAdapter<AgendaModel> {

    /**
     * Holds the views looked up for one row; getView fills a new one on every call and does not
     * attach it to the row view.
     */
    static class ViewHolder {
        RelativeLayout parentLayout;
        ImageView textItem;
        TextView textDescription, txtDate, txtDay;
        TextView eventInfo, textHoliday, textRejected;
        ImageView ivImage, arrow;
        RelativeLayout layoutPending;
        Button approveButton, rejectButton;
    }

    LayoutInflater inflater;
    private Context context;
    private ArrayList<AgendaModel> items;
    private Activity activity;
    /**
     * Day of month and full month name (pattern "MMMM", default locale) taken at construction and
     * never refreshed, so a list kept open past midnight still highlights the earlier day.
     */
    private int todaysDate;
    private String todaysMonth;
    /**
     * True when the stored role equals "user" ignoring case; it hides the arrow on grade and
     * parent events.
     */
    private boolean isParent;
    /**
     * Weekday abbreviation of the row bound most recently; it is only read right after getView
     * sets it.
     */
    private String day;
    private long loggedInUserId;
    /**
     * Position of the row whose approve or reject button was tapped last; approvalListener and
     * rejectListener read it when the task finishes, so a later tap before the result arrives
     * points them at the newer row.
     */
    private int selectedPosition;
    /**
     * Kept as a field so the positive-button handler of the reject dialog can read the typed
     * reason.
     */
    private EditText edtReject;

    public EventsAgendaAdapter(Context context, int textViewResourceId, ArrayList<AgendaModel> objects, long loggedInUserId) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.isParent = "user".equalsIgnoreCase(UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole());
        this.todaysDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        this.todaysMonth = new SimpleDateFormat("MMMM").format(Calendar.getInstance().getTime());
        this.loggedInUserId = loggedInUserId;
    }

    /**
     * Inflates a fresh row for every position and ignores convertView, hence the suppressed
     * ViewHolder lint warning; no state from an earlier row carries over, and views not set below
     * keep their layout defaults.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AgendaModel model = items.get(position);

        ViewHolder holder = new ViewHolder();
        View rowView = inflater.inflate(R.layout.agenda_list_item, parent, false);
        holder.parentLayout = rowView.findViewById(R.id.parentLayout);
        holder.textItem = rowView.findViewById(R.id.textDate);
        holder.textDescription = rowView.findViewById(R.id.textDescription);
        holder.eventInfo = rowView.findViewById(R.id.eventInfo);
        holder.ivImage = rowView.findViewById(R.id.ivImage);
        holder.arrow = rowView.findViewById(R.id.arrow);
        holder.textHoliday = rowView.findViewById(R.id.textHoliday);
        holder.textRejected = rowView.findViewById(R.id.textRejected);
        holder.layoutPending = rowView.findViewById(R.id.layoutPending);
        holder.approveButton = rowView.findViewById(R.id.approveButton);
        holder.rejectButton = rowView.findViewById(R.id.rejectButton);
        holder.txtDate = rowView.findViewById(R.id.txtDate);
        holder.txtDay = rowView.findViewById(R.id.txtDay);

        FontUtils.setFont(context, holder.txtDay, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, holder.textDescription, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, holder.textHoliday, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, holder.textRejected, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, holder.eventInfo, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);

        // The weekday comes from the full date-time string, while the day number is parsed from
        // getDate(), which must hold a plain integer or parseInt throws NumberFormatException.
        Date dateFromString = DateUtils.getDateFromString(model.getDateTime());
        Calendar c = Calendar.getInstance();
        c.setTime(dateFromString);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        day = sdf.format(c.getTime());

        holder.txtDate.setText(getFormattedDay(Integer.parseInt(model.getDate())));
        holder.txtDay.setText(day);
        holder.textDescription.setText(model.getEventDescription());

        // Each handler captures this row's position and event id; the position is stored before
        // the dialog opens so the later task callback knows which item to update.
        holder.approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                approvedEvent(model.getEventId());
            }
        });
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                rejectedEvent(model.getEventId());
            }
        });

        // Event type is matched ignoring case, and a type outside these five leaves icon, label
        // and arrow as the layout defines them. The arrow is hidden for school events and
        // birthdays, shown for staff events, and shown for grade and parent events only to
        // non-parent users.
        if (model.getEventType().equalsIgnoreCase("SchoolEvent")) {
            holder.ivImage.setImageResource(R.drawable.icon_school);
            holder.eventInfo.setText(context.getResources().getString(R.string.school_event));
            holder.arrow.setVisibility(View.GONE);
        } else if (model.getEventType().equalsIgnoreCase("GradeEvent")) {
            holder.ivImage.setImageResource(R.drawable.icon_grade);
            holder.eventInfo.setText(context.getResources().getString(R.string.grade_event));
            if (isParent) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }
        } else if (model.getEventType().equalsIgnoreCase("ParentEvent")) {
            holder.ivImage.setImageResource(R.drawable.icon_parent);
            holder.eventInfo.setText(context.getResources().getString(R.string.parent_event));
            if (isParent) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }
        } else if (model.getEventType().equalsIgnoreCase("staff_event")) {
            holder.ivImage.setImageResource(R.drawable.icon_parent);
            holder.eventInfo.setText(context.getResources().getString(R.string.staff_event));
            holder.arrow.setVisibility(View.VISIBLE);
        } else if (model.getEventType().equalsIgnoreCase("birthday")) {
            holder.ivImage.setImageResource(R.drawable.icon_birthday);
            holder.eventInfo.setText(context.getResources().getString(R.string.birthday));
            holder.arrow.setVisibility(View.GONE);
        }

        UserPreferenceManager mgr = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        String userRole = mgr.getUserRole();
        // Status markers are touched only when this module check passes; otherwise textRejected
        // and layoutPending keep their layout visibility.
        if (Common.INSTANCE.checkModule(context, "G7W64J", loggedInUserId)) {
            // For admins and coordinators, "rejected" shows the rejected label and
            // "pendingApproval" shows the approve/reject panel; any other status hides both.
            if ("branchAdmin".equals(userRole) || "coordinator".equals(userRole)) {

                if (model.getEventStatus() != null && model.getEventStatus().equals("rejected")) {
                    holder.textRejected.setVisibility(View.VISIBLE);
                } else {
                    holder.textRejected.setVisibility(View.GONE);
                }
                if (model.getEventStatus() != null && model.getEventStatus().equals("pendingApproval")) {
                    holder.layoutPending.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutPending.setVisibility(View.GONE);
                }

            } else {
                // Every other role has the approve/reject panel hidden.
                holder.layoutPending.setVisibility(View.GONE);
            }
            // Teachers see the state as text instead, in textRejected with its text and color
            // replaced: orange "pending for approval" or red "rejected". Other statuses change
            // nothing here.
            if (model.getEventStatus() != null && mgr.getUserRole() != null) {
                if (mgr.getUserRole().equals("teacher") && model.getEventStatus().equals("pendingApproval")) {
                    holder.layoutPending.setVisibility(View.GONE);
                    holder.textRejected.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.textRejected.setText(context.getResources().getString(R.string.pending_for_approval));
                    holder.textRejected.setVisibility(View.VISIBLE);

                } else if (userRole.equals("teacher") && model.getEventStatus().equals("rejected")) {
                    holder.layoutPending.setVisibility(View.GONE);
                    holder.textRejected.setTextColor(context.getResources().getColor(R.color.red));
                    holder.textRejected.setText(context.getResources().getString(R.string.rejected));
                    holder.textRejected.setVisibility(View.VISIBLE);
                }
            }
        }
        if (model.isHoliday()) {
            holder.textHoliday.setVisibility(View.VISIBLE);
        } else {
            holder.textHoliday.setVisibility(View.GONE);
        }

        // Both day of month and month name must match today, and the year is not compared.
        // Example: todaysDate 5 and todaysMonth "March" match an item with date "5" and month
        // "march" from any year.
        int dateItem = Integer.parseInt(model.getDate());
        String item = model.getMonth();
        if (todaysDate == dateItem && item.equalsIgnoreCase(todaysMonth)) {
            holder.parentLayout.setBackgroundColor(Color.parseColor("#5087CEEB"));
        }
        return rowView;

    }

    /**
     * Every branch returns the number as plain decimal text, so 1, 12 and 23 become "1", "12" and
     * "23"; the 11 to 13 check and the last-digit switch lead to the same output.
     */
    private String getFormattedDay(int datetime) {
        int lastDigit = datetime % 10;
        int firstTwoDigit = datetime % 100;

        if (firstTwoDigit >= 11 && firstTwoDigit <= 13) {
            return datetime + "";
        }

        switch (lastDigit) {
            case 1:
                return datetime + "";
            case 2:
                return datetime + "";
            case 3:
                return datetime + "";
            default:
                return datetime + "";
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Marks the item at selectedPosition approved and refreshes the list; an index no longer in
     * the list throws, which is caught and only logged.
     */
    CustomListener.StringListener approvalListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long loggedInUserId) {
            try {
                items.get(selectedPosition).setEventStatus("approved");
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error_message) {

        }

        @Override
        public void onUnauthorized() {
            // The item keeps its current status; only the toast is shown.
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Same flow as approvalListener but sets "rejected", which on the next render shows the
     * rejected label to admins and coordinators and the red text to teachers.
     */
    CustomListener.StringListener rejectListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long loggedInUserId) {
            try {
                items.get(selectedPosition).setEventStatus("rejected");
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error_message) {

        }

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Only the positive button starts EventsTask.ApprovedEvent, whose result goes to
     * approvalListener; cancel just dismisses and leaves the status unchanged.
     */
    public void approvedEvent(final long id) {

        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(context.getResources().getString(R.string.app_name));
        alert.setMessage(context.getResources().getString(R.string.are_you_sure_you_really_want_to_approve_this_event));
        alert.setButton(context.getResources().getString(R.string.approve), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                (new EventsTask.ApprovedEvent(context, approvalListener, id, loggedInUserId)).execute();
            }
        });
        alert.setButton2(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * The task runs only when the reason is non-blank after trimming, yet the untrimmed text is
     * what gets sent.
     */
    public void rejectedEvent(final long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        edtReject = new EditText(context);
        edtReject.setPadding(10, 10, 10, 10);
        edtReject.setHint(context.getResources().getString(R.string.reject_reason_hint));
        // mutate() gives this EditText its own background drawable so the grey tint does not
        // spread to other views sharing that drawable.
        edtReject.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.grey_black), PorterDuff.Mode.SRC_ATOP);

        builder.setTitle(context.getResources().getString(R.string.app_name));
        // Null listener here; the real handler is set in onShow, because the button only exists
        // once the dialog is shown.
        builder.setPositiveButton(context.getResources().getString(R.string.reject), null);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        builder.setView(edtReject);

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Replaces the default listener so the dialog stays open when no reason is entered
                android.widget.Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!edtReject.getText().toString().trim().equals("")) {
                            mAlertDialog.dismiss();
                            // Dismisses first, then starts the task through TaskExecutor; the
                            // result reaches rejectListener, which updates the item at
                            // selectedPosition.
                            TaskExecutor.execute(new EventsTask.RejectedEvent(context, rejectListener, id, edtReject.getText().toString(), loggedInUserId));
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.please_enter_the_reason_for_rejection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        mAlertDialog.show();
    }

}
