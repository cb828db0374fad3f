/*
 * Holds one agenda row whose fields are all fixed at construction, apart from eventStatus, which
 * can be changed in place. The day and month names are kept as given, next to dateTime; the class
 * derives nothing from dateTime.
 */
package com.rennonor.SchoolDiary.pojo;

/** One row of the agenda: an event with its day and month names and its kind. */
public class AgendaModel {
    private final String dateTime;
    private final String date;
    private final String month;
    private final String eventDescription;
    private final long eventId;
    private final String eventType;
    /**
     * Not final: the only field that may change after construction.
     */
    private String eventStatus;
    private final boolean holiday;

    public AgendaModel(String dateTime, String date, String month, String eventDescription, long eventId,
                       String eventType, String eventStatus, boolean holiday) {
        this.dateTime = dateTime;
        this.date = date;
        this.month = month;
        this.eventDescription = eventDescription;
        this.eventId = eventId;
        this.eventType = eventType;
        this.eventStatus = eventStatus;
        this.holiday = holiday;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDate() {
        return date;
    }

    public String getMonth() {
        return month;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    /**
     * Changes this row's status in place, so a list holding the row shows the new status without
     * the row being rebuilt.
     */
    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public boolean isHoliday() {
        return holiday;
    }
}
