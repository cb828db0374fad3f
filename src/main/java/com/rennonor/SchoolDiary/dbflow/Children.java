/*
 * Holds one row of the DBFlow Children table. SqliteHelper.addChildren fills it with the
 * nine-argument constructor, leaving the route, allergy, status, enrollment and reference fields
 * null. getAllChildren reads it back through the getters. The no-argument constructor lets an
 * empty instance be made before a row is loaded into it.
 */
package com.rennonor.SchoolDiary.dbflow;

import java.util.Date;

/** A child of the school as kept in the local database (table `Children`, see Children_Table). */
public class Children {
    Long id;
    String firstname;
    String lasttname;
    String fullname;
    /**
     * The birth date is kept as a Date, stored through the DateConverter that
     * SchoolDiaryDatabaseHolder registers.
     */
    Date dob;
    Long gradeid;
    Long inRouteId;
    Long outRouteId;
    Long parentid;
    String imageurl;
    String allergy;
    String status;
    String enrollmentNumber;
    String externalReferenceStatus;
    /**
     * This field is a primitive, so it is 0 whenever no roll number is given.
     */
    int rollNumber;

    public Children() {
    }

    public Children(Long id, String firstname, String lasttname, String fullname, Date dob, Long gradeid, Long parentid, String imageurl, int rollNumber) {
        this.id = id;
        this.firstname = firstname;
        this.lasttname = lasttname;
        this.fullname = fullname;
        this.dob = dob;
        this.gradeid = gradeid;
        this.parentid = parentid;
        this.imageurl = imageurl;
        this.rollNumber = rollNumber;
    }

    public Long getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLasttname() {
        return lasttname;
    }

    public Long getGradeid() {
        return gradeid;
    }

    public Long getParentid() {
        return parentid;
    }

    public String getImageurl() {
        return imageurl;
    }

}
