/*
 * Splash screen that shows its layout for one second, then opens AppsActivity and finishes.
 * Finishing means Back from the list doesn't return to it. No options menu is shown.
 */
package com.wellatec.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

public class LaunchActivity extends FragmentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // The Handler is bound to the main looper, so the launch runs on the UI thread after 1000
        // ms.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
            /* Open the apps list and close the launch screen. */
                Intent mainIntent = new Intent(LaunchActivity.this, AppsActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }, 1000);
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being shown.
        return false;
    }
}
