package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

/** A child of the school, handed between screens as the extra "child_details". */
public class Child implements Serializable {
    private long id;
    private String firstName;
    private String lastName;
    /** 0 when the child has no roll number. */
    private int rollNumber;
    private String imageUrl;

    public long getId() {
        return id;
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }

    public int getRollNumber() {
        return rollNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
