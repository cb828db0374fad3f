/*
 * Holds one reply filled only through setters; until set, responseCode reads 0 and response null.
 */
package com.rennonor.SchoolDiary.pojo;

/** Status code and body text of one HTTP reply. */
public class ResponseData {
    private int responseCode;
    private String response;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
