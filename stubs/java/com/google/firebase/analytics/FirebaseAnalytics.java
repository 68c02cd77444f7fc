/* Stand-in for Firebase Analytics: not the real library; nothing is sent anywhere, each event is written
 * to the log (tag "FirebaseAnalytics") with its parameters. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is logged, including null; the library rejects event names that are empty,
        // longer than 40 characters, or not made of letters, digits and underscores.
        StringBuilder line = new StringBuilder(String.valueOf(name)).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : params.keySet()) {
                line.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        Log.i("FirebaseAnalytics", line.append('}').toString());
    }
}
