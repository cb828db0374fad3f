/*
 * Holds an event being made, filled only by setters; anything left unset stays null or false. An
 * EventItem copies its end date, description, holiday flag, status and ids from one of these.
 */
package com.rennonor.SchoolDiary.pojo;

import java.util.ArrayList;

/** An event as the app sends it to be created: its dates, text, holiday flag and whom it is for. */
public class Event {
    private String dateTime;
    private String endDateTime;
    private String description;
    private boolean holiday;
    /**
     * Held by reference: an EventItem built from this Event keeps the same list object, not a
     * copy.
     */
    private ArrayList<Long> ids;
    private String eventStatus;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public ArrayList<Long> getIds() {
        return ids;
    }

    public void setIds(ArrayList<Long> ids) {
        this.ids = ids;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }
}
