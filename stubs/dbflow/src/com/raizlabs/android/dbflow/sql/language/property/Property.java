// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served by Maven Central: only the
// members that the app's dbflow classes and its database code call, working on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/** A typed column of a model's table. */
public class Property<T> implements IProperty {
    private final Class<?> table;
    private final String name;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.name = columnName;
    }

    @Override
    public String getNameAsKey() {
        return QueryBuilder.quoteIfNeeded(name);
    }

    /** The condition column = value. */
    public Operator<T> eq(T value) {
        return new Operator<>(getNameAsKey(), value);
    }
}
