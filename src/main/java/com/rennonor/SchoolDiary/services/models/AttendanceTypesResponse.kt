package com.rennonor.SchoolDiary.services.models

/**
 * A kind of absence or presence that the school names, e.g. "Sick leave" for the mode "leave".
 * attendanceMode is one of absent, present, lateArrival, halfDay, leave; attendanceTypeFor is
 * "student" or "staff".
 */
data class AttendanceTypesResponse(
    val id: Long,
    val attendanceType: String?,
    val attendanceMode: String?,
    val attendanceTypeFor: String?,
)
