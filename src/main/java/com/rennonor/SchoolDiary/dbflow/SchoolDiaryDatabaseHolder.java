package com.rennonor.SchoolDiary.dbflow;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/** Registers the Date converter, then the SchoolDiary database, for FlowManager.init. */
public final class SchoolDiaryDatabaseHolder extends DatabaseHolder {
    public SchoolDiaryDatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
        new SchoolDiary_Database(this);
    }
}
