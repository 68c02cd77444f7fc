package com.wellatec.appcenter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.listing.AssetTextLoader;

import appcenter.ui.BaseActivity;

/**
 * Shows an HTML document named by the "document" extra, loaded through AssetTextLoader.
 */
public final class LegalActivity extends BaseActivity implements v0.a_2.a_3<String> {

    public WebView webView;
    public ProgressBar progressBar;

    public final Toolbar setUpToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        K(toolbar);
        J().m(true);
        J().o(title);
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

        // Hidden until m delivers the document, while the progress bar shows.
        webView.setVisibility(View.INVISIBLE);
        if (webView != null && getIntent().getBooleanExtra("com.wellatec.appcenter.extra_enable_scale", false)) {
            // Wide viewport with overview mode lets the page fit the screen width when the caller
            // asks for scaling.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }

        progressBar = findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);

        // Without an intent nothing is loaded, and the progress bar stays visible.
        if (getIntent() != null) {
            Bundle args = new Bundle();
            args.putString("document", getIntent().getStringExtra("document"));
            v0.a_2.a(this).d(args, this);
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
    public final w0.b_2 z(Bundle args) {
        return new AssetTextLoader(this, args.getString("document"));
    }

    @Override
    public final void l() {
        // not implemented
    }

    /**
     * Receives the loaded text. It swaps the progress bar for the page only after loadData has
     * been called.
     */
    @Override
    public final void m(Object data) {
        String document = (String) data;
        webView.loadData(document, "text/html", "UTF-8");
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
