// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served by Maven Central: only the
// members that the app's dbflow classes and its database code call, working on Android's SQLite.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the class that names a database and its version. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    int version();
}
