// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served by Maven Central: only the
// members that the app's dbflow classes and its database code call, working on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/** Entry to the query builders: here only SELECT COUNT(*) ... WHERE ... and whether it finds rows. */
public class SQLite {
    public static Select selectCountOf() {
        return new Select();
    }

    public static class Select {
        public <T> From<T> from(Class<T> table) {
            return new From<>(table);
        }
    }

    public static class From<T> {
        private final Class<T> table;

        From(Class<T> table) {
            this.table = table;
        }

        public Where<T> where(SQLOperator... conditions) {
            return new Where<>(table, conditions);
        }
    }

    public static class Where<T> {
        private final Class<T> table;
        private final SQLOperator[] conditions;

        Where(Class<T> table, SQLOperator[] conditions) {
            this.table = table;
            this.conditions = conditions;
        }

        /** True when the count is above 0. */
        public boolean hasData(DatabaseWrapper db) {
            StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ")
                    .append(FlowManager.getModelAdapter(table).getTableName());
            List<Object> args = new ArrayList<>();
            for (int i = 0; i < conditions.length; i++) {
                sql.append(i == 0 ? " WHERE " : " AND ");
                conditions[i].appendConditionToQuery(sql, args);
            }
            String[] values = new String[args.size()];
            for (int i = 0; i < values.length; i++) values[i] = String.valueOf(args.get(i));
            try (Cursor cursor = db.rawQuery(sql.toString(), values)) {
                return cursor.moveToFirst() && cursor.getLong(0) > 0;
            }
        }
    }
}
