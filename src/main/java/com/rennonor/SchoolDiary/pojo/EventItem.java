/*
 * Holds one cached event. The constructor takes the id, start time and creator on their own and
 * copies the rest from an Event, so the Event's own dateTime is not read. A null event throws a
 * NullPointerException.
 */
package com.rennonor.SchoolDiary.pojo;

import java.util.ArrayList;

/** One event of a month as the school API lists it (and as the app caches it). */
public class EventItem {
    private long id;
    private String dateTime;
    private String endDateTime;
    private String description;
    private boolean holiday;
    private String eventStatus;
    private ArrayList<Long> ids;
    private Long createdBy;

    public EventItem(long id, String dateTime, Event event, Long createdBy) {
        this.id = id;
        this.dateTime = dateTime;
        this.endDateTime = event.getEndDateTime();
        this.description = event.getDescription();
        this.holiday = event.isHoliday();
        this.eventStatus = event.getEventStatus();
        // Shares the Event's list, so a later change to either list shows in both.
        this.ids = event.getIds();
        this.createdBy = createdBy;
    }

    public long getId() {
        return id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public String getEventStatus() {
        return eventStatus;
    }
}
