package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennonor.SchoolDiary.pojo.Event;
import com.rennonor.SchoolDiary.pojo.EventItem;

import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.MyContact;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.rennonor.SchoolDiary.pojo.StaffAttendanceRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Device input and output helpers. */
public class IOUtils {
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** One staff member's attendance for the day of the calendar; typeId 0 when no type is picked. */
    public static StaffAttendanceRequest StaffAttendanceModeToAttendanceRequest(Long userId, String mode, Calendar calendar, long typeId) {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        return new StaffAttendanceRequest(userId, mode, date, typeId);
    }

    /** Recipients rows for children, named by their full name, with the role "student". */
    public static ArrayList<ContactItem> getContactItemsFromChild(List<Child> children) {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (Child child : children) {
            items.add(new ContactItem(child.getFullName(), "student", child));
        }
        return items;
    }

    /** Recipients rows for contacts, named by first and last name, with the contact's role. */
    public static ArrayList<ContactItem> getContactItemsFromContact(List<MyContact> contacts) {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (MyContact contact : contacts) {
            String name = contact.getLastName() != null ? contact.getFirstName() + " " + contact.getLastName() : contact.getFirstName();
            items.add(new ContactItem(name, contact.getRole(), contact));
        }
        return items;
    }

    /** The initials of a name: the first letters of its first two words, e.g. "Asha Rao" gives "AR". */
    public static String getShortName(String name) {
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) initials.append(Character.toUpperCase(word.charAt(0)));
        }
        return initials.toString();
    }

    /** Whitens a button's background while it is pressed; the touch still reaches its click listener. */
    public static void buttonEffectWhite(View button) {
        button.setOnTouchListener((v, event) -> {
            Drawable background = v.getBackground();
            if (background != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    background.setColorFilter(0x88FFFFFF, PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    background.clearColorFilter();
                }
                v.invalidate();
            }
            return false;
        });
    }

    /** Puts the cursor in the field and opens the soft keyboard for it. */
    public static void showKeyBoard(EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** A created event as the events list of the month holds it: server id, start day, no creator. */
    public static ArrayList<EventItem> eventToSchoolEvent(Event event, String id, Calendar cal) {
        return new ArrayList<>(Collections.singletonList(
                new EventItem(Long.parseLong(id.trim()), DateUtils.getDateInServerFormat(cal.getTime()), event, null)));
    }

    /** As eventToSchoolEvent, for an event of some grades, made by this user. */
    public static ArrayList<EventItem> eventToGradeEvent(Event event, String id, Calendar cal, long userId) {
        return createdBy(event, id, cal, userId);
    }

    public static ArrayList<EventItem> eventToStaffEvents(Event event, String id, Calendar cal, long userId) {
        return createdBy(event, id, cal, userId);
    }

    public static ArrayList<EventItem> eventToParentEvents(Event event, String id, Calendar cal, long userId) {
        return createdBy(event, id, cal, userId);
    }

    private static ArrayList<EventItem> createdBy(Event event, String id, Calendar cal, long userId) {
        return new ArrayList<>(Collections.singletonList(
                new EventItem(Long.parseLong(id.trim()), DateUtils.getDateInServerFormat(cal.getTime()), event, userId)));
    }
}
