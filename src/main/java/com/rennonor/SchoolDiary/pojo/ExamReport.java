/*
 * Holds one sub-term report card as read from the API. Only mediaPath and createdOn have setters,
 * so those two are the fields the app may change after reading. publishedDate stays text while
 * createdOn is a Date.
 */
package com.rennonor.SchoolDiary.pojo;

import java.util.Date;

/** One sub-term's report card of a child as the school API lists it, with its downloaded PDF. */
public class ExamReport {
    private long childId;
    private long academicYearId;
    private long termId;
    private String term;
    private long subTermId;
    private String subTerm;
    private String publishedDate;
    private String mediaPath;
    private Date createdOn;

    public long getChildId() {
        return childId;
    }

    public long getAcademicYearId() {
        return academicYearId;
    }

    public long getTermId() {
        return termId;
    }

    public String getTerm() {
        return term;
    }

    public long getSubTermId() {
        return subTermId;
    }

    public String getSubTerm() {
        return subTerm;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * Points the report at where its PDF is kept.
     */
    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }
}
