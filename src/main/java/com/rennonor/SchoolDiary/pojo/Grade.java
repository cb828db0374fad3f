package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

/** A grade (class and section) of the school. */
public class Grade implements Serializable {
    private long id;
    private String name;
    private String section;

    public long getId() {
        return id;
    }

    /** The name and section, e.g. "Grade 3 B". */
    public String getDisplayText() {
        return section == null || section.isEmpty() ? name : name + " " + section;
    }
}
