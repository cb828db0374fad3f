// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served by Maven Central: only the
// members that the app's dbflow classes and its database code call, working on Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/** Holds the registered databases and finds the adapter of a model class. */
public class FlowManager {
    private static Context context;
    private static final List<DatabaseHolder> holders = new ArrayList<>();

    /** Starts over with the config's holders; databases opened before are closed. */
    public static synchronized void init(FlowConfig config) {
        for (DatabaseHolder holder : holders) {
            for (DatabaseDefinition definition : holder.databaseClassLookupMap.values()) definition.close();
        }
        holders.clear();
        context = config.context;
        for (Class<? extends DatabaseHolder> holderClass : config.databaseHolders) {
            try {
                holders.add(holderClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + holderClass, e);
            }
        }
    }

    public static synchronized Context getContext() {
        if (context == null) throw new IllegalStateException("FlowManager.init was not called");
        return context;
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        for (DatabaseHolder holder : holders) {
            DatabaseDefinition definition = holder.getDatabase(databaseClass);
            if (definition != null) return definition;
        }
        throw new IllegalArgumentException("No database " + databaseClass + " is registered");
    }

    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        for (DatabaseHolder holder : holders) {
            DatabaseDefinition definition = holder.getDatabaseForTable(table);
            if (definition != null) return definition.getModelAdapterForTable(table);
        }
        throw new IllegalArgumentException("No table is registered for " + table);
    }

    public static <T> ModelAdapter<T> getInstanceAdapter(Class<T> table) {
        return getModelAdapter(table);
    }
}
