/*
 * Holds a contact fixed at construction: all eleven fields come through the one constructor, with
 * no setters. childrenDetails, birthday, gradeSubjects and the rest are kept as plain text; the
 * class parses none of them. serverUserId is a boxed Long and so may be null.
 */
package com.rennonor.SchoolDiary.pojo;

/** A contact of the signed-in user as the school API sends it (and as the local database keeps it). */
public class MyContact {
    private Long serverUserId;
    private String firstName;
    private String lastName;
    private String childrenDetails;
    private String role;
    private String imageUrl;
    private String phoneNumber;
    private String emailAddress;
    private String birthday;
    private String userCategory;
    private String gradeSubjects;

    /**
     * Arguments go to the fields in this order; many are neighbouring Strings, so swapping two,
     * e.g. phoneNumber and emailAddress, still compiles and quietly stores wrong values.
     */
    public MyContact(Long serverUserId, String firstName, String lastName, String childrenDetails, String role,
                     String imageUrl, String phoneNumber, String emailAddress, String birthday,
                     String userCategory, String gradeSubjects) {
        this.serverUserId = serverUserId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.childrenDetails = childrenDetails;
        this.role = role;
        this.imageUrl = imageUrl;
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
        this.birthday = birthday;
        this.userCategory = userCategory;
        this.gradeSubjects = gradeSubjects;
    }

    public Long getServerUserId() {
        return serverUserId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getChildrenDetails() {
        return childrenDetails;
    }

    public String getRole() {
        return role;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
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
