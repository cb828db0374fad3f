package com.rennonor.SchoolDiary.util;

/** A task's failure with text ready to show to the user. */
public class ErrorMessages {
    private final String message;

    public ErrorMessages(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
