package com.wellatec.appcenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
* AnalyticsTracker is the interface to set up methods required for Analytics track.
*/
public interface AnalyticsTracker {

    /**
     * Sets the enabled/disabled state of the tracker.
     *
     * @param enabled - true To enable the tracker.
     */
    void setEnabled(boolean enabled);

    /**
     * Sends Custom Event to Firebase.
     *
     * @param category - A top level grouping for the event, for Example Campaign code,
     *                 Name of the app, etc.
     * @param action   - A sub-category for the event, for Example Icon Overview, Install, etc
     * @param label    - A label or identifier for the event. Example Sucess, Error, Warning, etc.
     */
    void track(String category, String action, String label);

    /**
     * Google Analytics tracker implementation.
     */
    final class FirebaseAnalyticsTracker implements AnalyticsTracker {

        /**
         * The application Context.
         */
        public Context context;

        /**
         * The FirebaseAnalytics instance used by the tracker.
         */
        public FirebaseAnalytics analytics;

        /**
         * True if the analytics tracker is enabled.
         */
        public boolean enabled;

        /**
         * Standard constructor.
         *
         * @param context the application Context.
         */
        public FirebaseAnalyticsTracker(Context context) {
            // Starts disabled: nothing is sent until setEnabled(true) is called, even though the
            // Firebase instance already exists.
            this.context = context;
            this.analytics = FirebaseAnalytics.getInstance(context);
            this.enabled = false;
        }

        @Override
        public void setEnabled(final boolean enabled) {
            // Takes effect on the next track call; earlier events dropped while disabled are not
            // replayed.
            this.enabled = enabled;
        }

        @Override
        public void track(String category, String action, String label) {
            // Validation runs before the enabled check, so a missing category or action is warned
            // about even while tracking is off. TextUtils.isEmpty treats null and "" alike; label
            // may be either.
            if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
                Log.w("FirebaseAnalyticsTracker",
                        String.format("tracking params 'category' and 'action' are required: " +
                                "category:%s, action:%s, label:%s", category, action, label));

                return;
            }

            // When disabled, or when the check below returns anything but 0, the event is dropped
            // without any log.
            if (enabled) {
                // 0 means Google Play services are available
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context, 12451000) == 0) {
                    Log.d(
                            "FirebaseAnalyticsTracker",
                            String.format(
                                    "category:%s, action:%s, label:%s",
                                    category,
                                    action,
                                    label));

                    // Only category and action go into the bundle; label is handed separately to
                    // the call below.
                    final Bundle bundle = new Bundle();
                    bundle.putString("category", category);
                    bundle.putString("action", action);
                    analytics.logEvent(label, bundle);
                }
            }
        }
    }

    /**
     * A simple tracker implementation that simply logs the events to the console.
     */
    final class LoggingAnalyticsTracker implements AnalyticsTracker {
        @Override
        public void setEnabled(final boolean enabled) {
            // No-op in this tracker implementation.
        }

        @Override
        public void track(String category, String action, String label) {
            // Logs at warning level for every event, since setEnabled does nothing here; null
            // arguments print as "null".
            Log.w("LoggingAnalyticsTracker", String.format("category:%s, action:%s, label:%s", category, action, label));
        }

    }
}
