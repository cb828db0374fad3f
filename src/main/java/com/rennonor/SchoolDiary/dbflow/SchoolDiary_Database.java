/*
 * Registers the adapters for the Children and UserInfo tables and ties this definition to the
 * SchoolDiary class, whose VERSION becomes the database version.
 */
package com.rennonor.SchoolDiary.dbflow;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/** The SchoolDiary database with its two tables, as DBFlow's annotation processor writes it. */
public final class SchoolDiary_Database extends DatabaseDefinition {
    public SchoolDiary_Database(DatabaseHolder holder) {
        // The Children adapter also gets the holder, which carries the Date converter its dob
        // column needs.
        addModelAdapter(new Children_Table(holder, this), holder);
        addModelAdapter(new UserInfo_Table(this), holder);
    }

    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return SchoolDiary.class;
    }

    @Override
    public int getDatabaseVersion() {
        return SchoolDiary.VERSION;
    }
}
