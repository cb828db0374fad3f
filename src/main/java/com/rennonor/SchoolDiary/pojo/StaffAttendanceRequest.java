package com.rennonor.SchoolDiary.pojo;

/** The body of one staff member's attendance for one day, as the school API takes it. */
public class StaffAttendanceRequest {
    private Long userId;
    /** "0" to "4": absent, present, late arrival, half day, leave. */
    private String mode;
    /** yyyy-MM-dd */
    private String date;
    /** 0 when no attendance type is picked. */
    private long attendanceModeTypeId;

    public StaffAttendanceRequest(Long userId, String mode, String date, long attendanceModeTypeId) {
        this.userId = userId;
        this.mode = mode;
        this.date = date;
        this.attendanceModeTypeId = attendanceModeTypeId;
    }
}
