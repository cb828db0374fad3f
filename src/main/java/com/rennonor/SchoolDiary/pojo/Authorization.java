package com.rennonor.SchoolDiary.pojo;

/** The reply to a sign-in: whose account it is and the token the later calls send. */
public class Authorization {
    private long userId;
    private String token;

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
