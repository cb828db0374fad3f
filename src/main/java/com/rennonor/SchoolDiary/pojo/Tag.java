package com.rennonor.SchoolDiary.pojo;

/** A broadcast list (tag) of the school: a named group of recipients. */
public class Tag {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
