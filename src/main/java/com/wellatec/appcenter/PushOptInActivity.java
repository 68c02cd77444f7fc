/*
 * Shows the push notification opt-in screen: a legal HTML page read from an asset and a checkbox
 * that turns push registration on or off. onCreate shows a spinner and starts loader 0, whose
 * AssetTextLoader text reaches onLoadFinished, where placeholders are filled and the web view
 * replaces the spinner. Toggling the checkbox, directly or through the surrounding row, sends a
 * register or unregister intent to AppCenterPushService, stores the choice in the application
 * object and records an analytics event.
 */
package com.wellatec.appcenter;

import android.content.Intent;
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
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.listing.AssetTextLoader;
import appcenter.ui.BaseActivity;
import com.wellatec.appcenter.push.AppCenterPushService;

public final class PushOptInActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<String>, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "PushOptInActivity";

    private CheckBox checkBox;
    private ProgressBar progressBar;
    private WebView webView;

    // Fills the loaded legal HTML template and shows it
    @Override
    public final void onLoadFinished(Loader<String> loader, String s) {
        // String.replace swaps every occurrence of each placeholder, not just the first.
        s = s.replace("%TITLE%", getString(R.string.push_notifications))
                .replace("%LINE1%", getString(R.string.setup_push_message));
        webView.loadData(s, "text/html; charset=UTF-8", "UTF-8");
        // The web view appears only once the HTML is
        // ready, and the spinner keeps its layout space.
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final Loader<String> onCreateLoader(int id, Bundle bundle) {
        // The HTML is read through a loader, so onLoadFinished() receives it as a String.
        return new AssetTextLoader(this, "push_optin_legal.html");
    }

    @Override
    public final void onLoaderReset(Loader<String> loader) {
    }

    /**
     * Runs on each user toggle and reports the new state through flag; both the service action and
     * the analytics label are chosen from it.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        Intent intent = new Intent(this, com.wellatec.appcenter.push.AppCenterPushService.class);
        String s;
        if (flag) {
            s = "push.action.register";
        } else {
            s = "push.action.unregister";
        }
        intent.setAction(s);
        // The service does the registration work on its own worker thread; this call only queues
        // the request.
        startService(intent);
        ((AppCenterApplication) getApplication()).setPushOptIn(flag);
        s = "Unchecked";
        if (flag) {
            s = "Checked";
        }
        getAnalytics().track("Push Notification Opt-In", "Push Opt-In Details Page", s);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_optin);
        String s = getString(R.string.app_name);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.analytics_optin).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // performClick toggles the checkbox and fires its listener, so tapping the row has
                // the same effect as tapping the box.
                checkBox.performClick();
            }
        });
        ((TextView) findViewById(R.id.optin_message)).setText(R.string.push_optin);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Set before the listener is attached, so restoring the saved value triggers no
        // onCheckedChanged call, no re-registration and no analytics event.
        checkBox.setChecked(((AppCenterApplication) getApplication()).isPushOptIn());
        checkBox.setOnCheckedChangeListener(this);
        // Starts or reconnects loader 0; after a configuration change LoaderManager delivers the
        // already loaded text again instead of rereading the asset.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_legal, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem) {
        // android.R.id.home is the up arrow enabled in onCreate; it behaves like the back button.
        if (menuitem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(menuitem);
        }
    }
}
