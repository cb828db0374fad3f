package com.rennonor.SchoolDiary.pojo;

import java.util.ArrayList;

/** The events of a month by kind, as the school API lists them and the app caches them. */
public class EventDetails {
    private ArrayList<EventItem> schoolEvents = new ArrayList<>();
    private ArrayList<EventItem> gradeEvents = new ArrayList<>();
    private ArrayList<EventItem> staffEvents = new ArrayList<>();
    private ArrayList<EventItem> parentEvents = new ArrayList<>();

    public ArrayList<EventItem> getSchoolEvents() {
        return schoolEvents;
    }

    public ArrayList<EventItem> getGradeEvents() {
        return gradeEvents;
    }

    public ArrayList<EventItem> getStaffEvents() {
        return staffEvents;
    }

    public ArrayList<EventItem> getParentEvents() {
        return parentEvents;
    }
}
