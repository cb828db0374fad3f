// Stand-in for the Crashlytics crash-reporting SDK, which is not served: the app only calls
// logException(), and here the exception is written to the log instead of being sent anywhere.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logged exception", throwable);
    }
}
