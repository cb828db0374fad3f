package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

/** A child of the school, handed between screens as the extra "child_details". */
public class Child implements Serializable {
    private long id;
    private String firstName;
    private String lastName;

    public long getId() {
        return id;
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }
}
