// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served by Maven Central: only the
// members that the app's dbflow classes and its database code call, working on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A condition of a WHERE clause: its SQL with `?` for each value, and those values. */
public interface SQLOperator {
    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}
