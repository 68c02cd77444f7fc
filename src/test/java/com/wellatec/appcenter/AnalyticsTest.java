/*
 * Robolectric tests of the analytics gate: events reach the FirebaseAnalytics log tag only when
 * consent is on, category and action are present and a new enough Play services version is
 * installed. Invalid calls are logged under FirebaseAnalyticsTracker whether or not tracking is
 * enabled. The playServices and logs helpers are reused by PushTest.
 */
package com.wellatec.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.List;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final AppCenterApplication app = (AppCenterApplication) RuntimeEnvironment.getApplication();

    /**
     * Registers the Play services package at the given version through Host.install; these tests
     * treat 12451000 as accepted and 12450999 as too old.
     */
    static void playServices(int version) {
        Host.install("com.google.android.gms", version);
    }

    /**
     * Joins every message logged under the tag, one per line, giving an empty string when nothing
     * was logged.
     */
    static String logs(String tag) {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.append(item.msg).append('\n');
        return out.toString();
    }

    @Test
    public void startLogsCrashReportingAndEnablesTrackerFromConsent() {
        // Crashlytics reports starting when the application is created, before any consent
        // preference exists.
        assertTrue(logs("FirebaseCrashlytics"), logs("FirebaseCrashlytics").contains("Firebase CrashLytics started"));
        playServices(12451000);
        app.analytics.track("Home", "Open", "Tab");
        assertEquals("", logs("FirebaseAnalytics"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("appcenter.pref.analytics", true).commit();
        // onCreate is rerun after writing consent so the application reads the preference again
        // before the next event.
        app.onCreate();
        app.analytics.track("Home", "Open", "Tab");
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(1, events.size());
        // Parameter order in the logged bundle is not fixed, so either category/action order is
        // accepted.
        assertTrue(events.get(0).msg, events.get(0).msg.matches("Tab \\{(category=Home, action=Open|action=Open, category=Home)}"));
    }

    @Test
    public void trackerNeedsCategoryActionAndPlayServices() {
        app.analytics.track("", "Open", "x");
        app.analytics.track("Home", null, "x");
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalyticsTracker").size());
        assertTrue(logs("FirebaseAnalyticsTracker").contains("category:, action:Open, label:x"));

        app.analytics.setEnabled(true);
        // Of the enabled calls only "sent" passes: "missing" has no Play services, "old" is one
        // version short, "invalid" has a null action and "disabled" comes after setEnabled(false).
        app.analytics.track("Home", "Open", "missing");
        playServices(12450999);
        app.analytics.track("Home", "Open", "old");
        playServices(12451000);
        app.analytics.track("Home", null, "invalid");
        app.analytics.track("Home", "Open", "sent");
        app.analytics.setEnabled(false);
        app.analytics.track("Home", "Open", "disabled");
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertTrue(logs("FirebaseAnalytics").startsWith("sent {"));
    }
}
