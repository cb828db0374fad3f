package com.rennonor.SchoolDiary.pojo;

/** One reader of a channel message and when it was read (server date text). */
public class UserViewMessage {
    private String firstName;
    private String lastName;
    private String readDate;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getReadDate() {
        return readDate;
    }
}
