/*
 * Screen where the user opts in or out of data sharing. onCreate shows a spinner, restores the
 * checkbox from two preference keys and starts loader 0. onCreateLoader reads an HTML asset, and
 * onLoadFinished fills its placeholders with localized strings, shows it in the WebView and hides
 * the spinner. Each checkbox change writes both keys at once and switches the application's
 * analytics tracker on or off.
 */
package com.wellatec.appcenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.listing.AssetTextLoader;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import appcenter.ui.BaseActivity;

public final class AnalyticsOptInActivity extends BaseActivity
    implements LoaderManager.LoaderCallbacks<String>, android.widget.CompoundButton.OnCheckedChangeListener
{

    /**
     * The loaded text is only copied into the web view, so there is nothing to drop when the
     * loader resets.
     */
    @Override
    public final void onLoaderReset(Loader<String> loader)
    {
    }

    @Override
    public final void onLoadFinished(Loader<String> loader, String template)
    {
        // Fill the legal HTML template with localized texts.
        String s2 = template.replace("%TITLE%", getString(R.string.menu_button_optin)).replace("%SUBTITLE%", getString(R.string.analytics)).replace("%LINE1%", getString(R.string.analytics_description)).replace("%LINE2%", getString(R.string.analytics_b1)).replace("%LINE3%", getString(R.string.analytics_b2));
        // The charset is given in the MIME type as well, so the WebView decodes the localized
        // non-ASCII text as UTF-8.
        webView.loadData(s2, "text/html; charset=UTF-8", "UTF-8");
        // The web view becomes visible and the spinner invisible, which ends the loading
        // state started in onCreate.
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // Both the crash-reporting key and the analytics key get the same flag, so this one box
        // controls both. The tracker is updated right away, so the choice takes effect without a
        // restart.
        AppCenterApplication appcenterapplication = getAppCenterApp();
        SharedPreferences sharedpreferences = appcenterapplication.preferences;
        sharedpreferences.edit().putBoolean("appcenter.pref.crashlytics", flag).putBoolean("appcenter.pref.analytics", flag).apply();
        appcenterapplication.analytics.setEnabled(flag);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_optin);
        String title = getString(R.string.app_name);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        progressBar = (ProgressBar)findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);
        webView = (WebView)findViewById(R.id.webview);
        // Tapping the whole row calls performClick on the box, which toggles it and fires
        // onCheckedChanged, so row and box act the same. checkBox is assigned further down, which
        // works because the listener reads it only when a click happens.
        findViewById(R.id.analytics_optin).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                checkBox.performClick();
            }
        });
        ((TextView)findViewById(R.id.optin_message)).setText(R.string.share_data);
        checkBox = (CheckBox)findViewById(R.id.checkbox);
        AppCenterApplication appcenterapplication = getAppCenterApp();
        boolean flag = appcenterapplication.preferences.getBoolean("appcenter.pref.crashlytics", false);
        boolean flag1 = appcenterapplication.preferences.getBoolean("appcenter.pref.analytics", false);
        // The box shows as checked only when both keys are true, and a missing key counts as
        // false; for example, crashlytics true and analytics false gives an unchecked box.
        if (!flag || !flag1)
        {
            flag = false;
        } else
        {
            flag = true;
        }
        // The state is restored before the listener is attached, so restoring it does not call
        // onCheckedChanged and rewrite the preferences.
        checkBox.setChecked(flag);
        checkBox.setOnCheckedChangeListener(this);
        // The spinner stays visible until onLoadFinished receives the page text.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_legal, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // The toolbar's up arrow acts like the back button.
        if (menuitem.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        } else
        {
            return super.onOptionsItemSelected(menuitem);
        }
    }

    @Override
    public final Loader<String> onCreateLoader(int id, Bundle bundle)
    {
        // The id and bundle are ignored because this screen only ever starts loader 0.
        return new AssetTextLoader(this, "analytics_optin_legal.html");
    }

    /**
     * These views are looked up in onCreate and then used by the loader and checkbox callbacks.
     */
    public WebView webView;
    public CheckBox checkBox;
    public ProgressBar progressBar;
}
