package com.wellatec.appcenter;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import core.BaseApplication;
import feedback.FeedbackHelper;
import imaging.PicassoSetup;

import p4.q_2;
import p4.t_2;
import p4.x_2;

public class AppCenterApplication extends BaseApplication
{

    @Override
    public final void onCreate()
    {
        super.onCreate();
        // Throws when the crash-reporting component is missing, so app start fails instead of
        // running without it.
        e4.e_2 defaultApp = e4.e_2.b();
        defaultApp.a();
        l4.d_2 crashlytics = defaultApp.d.get(l4.d_2.class);
        if (crashlytics == null)
        {
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }
        // Log a crash-reporting message with the time since the reporter started.
        x_2 crashCore = crashlytics.a;
        long elapsed = System.currentTimeMillis() - crashCore.d;
        t_2 controller = crashCore.g;
        controller.e.a(new q_2(controller, elapsed, "Firebase CrashLytics started"));
        // This must be set before the tracker below reads the analytics preference.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        FeedbackHelper.setField(getApplicationContext(), 1, getString(R.string.app_name));
        // This version string is repeated in the version field below. Keep both in sync.
        FeedbackHelper.setField(getApplicationContext(), 2, "3.7.1");
        FeedbackHelper.setField(getApplicationContext(), 3, "N/A");
        FeedbackHelper.setField(getApplicationContext(), 4, "Ag");
        FeedbackHelper.setField(this, 5, "support@company.example");
        try
        {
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
            com.wellatec.appcenter.AnalyticsTracker.FirebaseAnalyticsTracker tracker = new com.wellatec.appcenter.AnalyticsTracker.FirebaseAnalyticsTracker(this);
            analytics = tracker;
            // The tracker starts disabled unless the user opted in. This is the same key the
            // opt-in screen writes.
            tracker.enabled = preferences.getBoolean("appcenter.pref.analytics", false);
        }
        catch (Exception exception)
        {
            // If the Firebase tracker cannot be built, events go to a logging tracker, so
            // analytics is never null.
            analytics = new com.wellatec.appcenter.AnalyticsTracker.LoggingAnalyticsTracker();
        }
        // The catalog cache path is the app files directory plus "/apps.json".
        appsFile = new File((new StringBuilder()).append(getFilesDir().getAbsolutePath()).append("/apps.json").toString());
    }

    public Typeface iconTypeface;
    public String version;
    public Typeface bodyTypeface;
    public AnalyticsTracker analytics;
    public File appsFile;
    public SharedPreferences preferences;
}
