package com.rennonor.SchoolDiary.pojo;

/** A person allowed to pick up a child; sent as JSON to add or update one. */
public class AuthorizedGaurdian {
    private Long id;
    private long childId;
    private String name;
    private String relation;
    private String phoneNumber;

    public AuthorizedGaurdian(Long id, long childId, String name, String relation, String phoneNumber) {
        this.id = id;
        this.childId = childId;
        this.name = name;
        this.relation = relation;
        this.phoneNumber = phoneNumber;
    }
}
