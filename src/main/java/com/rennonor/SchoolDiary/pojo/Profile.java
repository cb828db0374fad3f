package com.rennonor.SchoolDiary.pojo;

/** The editable part of the user's record, sent as JSON to update it. */
public class Profile {
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;

    public Profile(String firstName, String lastName, String email, String phoneNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }
}
