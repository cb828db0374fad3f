/*
 * Holds one row of the DBFlow UserInfo table: a contact's server id, with every other field kept
 * as a string. SqliteHelper.addContacts builds rows from MyContact with the full constructor, and
 * getAllContacts turns them back through the getters. getAllChildren matches a child's parent id
 * against serveruserid.
 */
package com.rennonor.SchoolDiary.dbflow;

/** A contact of the signed-in user as kept in the local database (table `UserInfo`, see UserInfo_Table). */
public class UserInfo {
    Long serveruserid;
    String firstname;
    String lastname;
    /**
     * The fields child_details, birthday, userCategory and gradeSubjects are copied unchanged from
     * MyContact and are never parsed here.
     */
    String child_details;
    String role;
    String imageurl;
    String phonenumber;
    String emailaddress;
    String birthday;
    String userCategory;
    String gradeSubjects;

    /**
     * The no-argument constructor lets SqliteHelper.query make an empty row before loading a
     * cursor into it.
     */
    public UserInfo() {
    }

    /**
     * Ten of the parameters are Strings, so swapping two in a caller still compiles. The order
     * must match the calls in addContacts and getAllContacts.
     */
    public UserInfo(Long serveruserid, String firstname, String lastname, String child_details, String role, String imageurl, String phonenumber, String emailaddress, String birthday, String userCategory, String gradeSubjects) {
        this.serveruserid = serveruserid;
        this.firstname = firstname;
        this.lastname = lastname;
        this.child_details = child_details;
        this.role = role;
        this.imageurl = imageurl;
        this.phonenumber = phonenumber;
        this.emailaddress = emailaddress;
        this.birthday = birthday;
        this.userCategory = userCategory;
        this.gradeSubjects = gradeSubjects;
    }

    public Long getServeruserid() {
        return serveruserid;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getChild_details() {
        return child_details;
    }

    public String getRole() {
        return role;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getEmailaddress() {
        return emailaddress;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getUserCategory() {
        return userCategory;
    }

    public String getGradeSubjects() {
        return gradeSubjects;
    }
}
