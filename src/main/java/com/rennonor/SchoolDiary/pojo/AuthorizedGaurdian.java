package com.rennonor.SchoolDiary.pojo;

/** A person allowed to pick up a child; sent as JSON to add or update one. */
public class AuthorizedGaurdian {
    private Long id;
    private long childId;
    private String firstName;
    private String lastName;
    private String relation;
    private String phoneNumber;

    public AuthorizedGaurdian(Long id, long childId, String firstName, String lastName, String relation, String phoneNumber) {
        this.id = id;
        this.childId = childId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.relation = relation;
        this.phoneNumber = phoneNumber;
    }
}
