/*
 * Shows a static info and declarations layout under a toolbar with an up arrow, whose title comes
 * from the "title" extra. Tapping the up arrow behaves like Back.
 */
package com.wellatec.appcenter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import appcenter.ui.BaseActivity;

public final class InfoDeclarationsActivity extends BaseActivity {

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
        setContentView(R.layout.info_and_declarations);
        // getStringExtra returns null when the extra is absent, so the app name is used only when
        // there is no intent at all.
        String title = (getIntent() != null ?
                getIntent().getStringExtra("title") : getString(R.string.app_name));

        setUpToolbar(title);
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
}
