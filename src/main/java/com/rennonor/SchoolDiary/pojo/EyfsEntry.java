package com.rennonor.SchoolDiary.pojo;

/** An observation entry (Early Years Foundation Stage) of one child. */
public class EyfsEntry {
    private long childId;

    public EyfsEntry(long childId) {
        this.childId = childId;
    }

    public long getChildId() {
        return childId;
    }
}
