package com.rennonor.SchoolDiary.pojo;

/** The counts shown on the home screen's summary; the app keeps the events count up to date. */
public class Summary {
    private int events;

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }
}
