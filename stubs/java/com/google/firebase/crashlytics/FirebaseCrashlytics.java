/* Stand-in for Firebase Crashlytics: not the real library; log messages go to the Android log together
 * with the milliseconds since the reporter started. */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final long startedAt = System.currentTimeMillis();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void log(String message) {
        // The library keeps these messages with the next crash report; here nothing is kept.
        Log.i("FirebaseCrashlytics", (System.currentTimeMillis() - startedAt) + "ms " + message);
    }
}
