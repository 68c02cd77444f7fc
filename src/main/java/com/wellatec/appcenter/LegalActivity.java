/*
 * Shows a text document, named by the "document" extra, as HTML in a WebView under a toolbar
 * titled by the "title" extra. onCreate hides the WebView, shows the progress bar and starts an
 * AssetTextLoader through the LoaderManager; onLoadFinished loads the text into the WebView and
 * swaps which of the two is visible.
 */
package com.wellatec.appcenter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.listing.AssetTextLoader;

import appcenter.ui.BaseActivity;

public final class LegalActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<String> {

    public WebView webView;
    public ProgressBar progressBar;

    public final Toolbar setUpToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        return toolbar;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        String title = (getIntent() != null ?
                getIntent().getStringExtra("title") : getString(R.string.app_name));
        setUpToolbar(title);

        webView = findViewById(R.id.content);

        // Hidden until onLoadFinished delivers the document, while the progress bar shows.
        webView.setVisibility(View.INVISIBLE);
        // With the scale extra set, the page is laid out at its own width and zoomed out to fit
        // the screen.
        if (webView != null && getIntent().getBooleanExtra("com.wellatec.appcenter.extra_enable_scale", false)) {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }

        progressBar = findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);

        if (getIntent() != null) {
            Bundle args = new Bundle();
            args.putString("document", getIntent().getStringExtra("document"));
            // initLoader with id 0 reuses an existing loader after a configuration change, so the
            // document isn't read again.
            LoaderManager.getInstance(this).initLoader(0, args, this);
        }


    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_legal, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final Loader<String> onCreateLoader(int id, Bundle args) {
        // args comes from onCreate and always holds the "document" key, though its value is null
        // when the extra is missing.
        return new AssetTextLoader(this, args.getString("document"));
    }

    @Override
    public final void onLoaderReset(Loader<String> loader) {
        // not implemented
    }

    @Override
    public final void onLoadFinished(Loader<String> loader, String document) {
        // The text is treated as HTML encoded in UTF-8.
        webView.loadData(document, "text/html", "UTF-8");
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
