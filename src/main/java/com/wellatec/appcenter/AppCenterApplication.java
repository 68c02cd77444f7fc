/*
 * Sets up shared state once, when the process starts: crash logging, default shared preferences,
 * default feedback fields, a custom image loader, two asset fonts, an analytics tracker and the
 * location of apps.json. Activities read these public fields and the helpers backed by
 * preferences. preferences is assigned early in onCreate because the tracker setup below reads it,
 * and the helper methods work only after onCreate has run.
 */
package com.wellatec.appcenter;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.catalog.Industry;

import core.BaseApplication;
import feedback.FeedbackHelper;
import imaging.PicassoSetup;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppCenterApplication extends BaseApplication
{

    @Override
    public final void onCreate()
    {
        super.onCreate();
        // Log a crash-reporting message at start.
        FirebaseCrashlytics.getInstance().log("Firebase CrashLytics started");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The numbered feedback fields are filled with app-wide defaults. AppInfoActivity later
        // overwrites fields 1 and 2 with the chosen app's name and version.
        FeedbackHelper.setField(getApplicationContext(), 1, getString(R.string.app_name));
        FeedbackHelper.setField(getApplicationContext(), 2, "3.7.1");
        FeedbackHelper.setField(getApplicationContext(), 3, "N/A");
        FeedbackHelper.setField(getApplicationContext(), 4, "Ag");
        FeedbackHelper.setField(this, 5, "support@company.example");
        try
        {
            // If the custom image loader fails to set up, a warning is logged and startup
            // continues.
            PicassoSetup.init(this);
        }
        catch (IOException ioexception)
        {
            Log.w("AppCenterApplication", "failed to init custom picasso instance", ioexception);
        }
        version = "3.7.1";
        iconTypeface = Typeface.createFromAsset(getAssets(), "mjd_icons.ttf");
        bodyTypeface = Typeface.createFromAsset(getAssets(), "jd_sans_book.ttf");
        try
        {
            // If building the tracker throws any Exception, a LoggingAnalyticsTracker is used
            // instead, so analytics is never left null after onCreate.
            com.wellatec.appcenter.AnalyticsTracker.FirebaseAnalyticsTracker tracker = new com.wellatec.appcenter.AnalyticsTracker.FirebaseAnalyticsTracker(this);
            analytics = tracker;
            // The tracker starts enabled only if the stored analytics choice is true; the opt-in
            // screen changes it later.
            tracker.enabled = preferences.getBoolean("appcenter.pref.analytics", false);
        }
        catch (Exception exception)
        {
            analytics = new com.wellatec.appcenter.AnalyticsTracker.LoggingAnalyticsTracker();
        }
        // The catalog file sits in the app's private files directory.
        appsFile = new File(getFilesDir().getAbsolutePath() + "/apps.json");
    }

    public boolean isPushOptIn()
    {
        return preferences.getBoolean("appcenter.pref.push", false);
    }

    public void setPushOptIn(boolean optIn)
    {
        preferences.edit().putBoolean("appcenter.pref.push", optIn).apply();
    }

    public boolean isDataSharingEnabled()
    {
        return preferences.getBoolean("appcenter.pref.analytics", false);
    }

    public Industry getCurrentCategory()
    {
        // If no industry has been stored, index 2 is used; Industry.forIndex turns the index into
        // a category.
        return Industry.forIndex(this, preferences.getInt("appcenter.pref.industry", 2));
    }

    // the region the catalog loaders filter by
    public static String getRegion()
    {
        // This reads the current default locale on every call, so a locale change shows up on the
        // next call.
        return Locale.getDefault().getCountry();
    }

    public Typeface iconTypeface;
    public String version;
    public Typeface bodyTypeface;
    public AnalyticsTracker analytics;
    public File appsFile;
    public SharedPreferences preferences;
}
