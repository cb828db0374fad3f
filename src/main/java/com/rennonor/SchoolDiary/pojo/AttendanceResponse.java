package com.rennonor.SchoolDiary.pojo;

/**
 * One child's attendance on one day, as the school API lists a grade's attendance and as the
 * attendance screen posts it back. Modes: 0 absent, 1 present, 2 late arrival, 3 half day, 4 leave.
 */
public class AttendanceResponse {
    /** The server's id of the stored attendance, 0 while none is taken for the day. */
    private long id;
    private Child child;
    private long attendance_Mode;
    /** The mode as the server reads it from a post: its digit, "0" to "4". */
    private String mode;
    private long attendanceModeTypeId;
    private String attendanceModeType;

    public long getId() {
        return id;
    }

    public Child getChild() {
        return child;
    }

    public long getAttendance_Mode() {
        return attendance_Mode;
    }

    public void setAttendance_Mode(long attendance_Mode) {
        this.attendance_Mode = attendance_Mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setAttendanceModeTypeId(long attendanceModeTypeId) {
        this.attendanceModeTypeId = attendanceModeTypeId;
    }

    public String getAttendanceModeType() {
        return attendanceModeType;
    }

    public void setAttendanceModeType(String attendanceModeType) {
        this.attendanceModeType = attendanceModeType;
    }
}
