package com.rennonor.SchoolDiary.pojo;

/** A message to the school, sent as JSON. */
public class ContactUs {
    private String subject;
    private String message;

    public ContactUs(String subject, String message) {
        this.subject = subject;
        this.message = message;
    }
}
