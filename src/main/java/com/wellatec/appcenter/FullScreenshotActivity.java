/*
 * Shows an app's screenshots full screen in a swipeable pager, opened at the screenshot whose URI
 * came in the "imagePath" extra. A tap on a screenshot calls onScreenshotClicked, which closes the
 * activity with a fade.
 */
package com.wellatec.appcenter;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import app.catalog.AppInfo;

import appcenter.ui.ScreenshotPagerAdapter;

import com.wellatec.appcenter.view.MultiViewPager;

import java.util.List;

public class FullScreenshotActivity extends FragmentActivity
        implements FullScreenshotFragment.FullScreenshotListener {

    public MultiViewPager pager;
    public AppInfo app;
    public List<Uri> screenshots;
    public int position;

    @Override
    public final void onScreenshotClicked() {
        finish();
        // Replaces the default exit animation with the fade pair.
        overridePendingTransition(R.anim.wellatec_fade_in, R.anim.wellatec_fade_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_full_screenshot);
        // Requires the "wellatecApp" and "imagePath" extras.
        app = getIntent().getExtras().getParcelable("wellatecApp");
        String uri = getIntent().getExtras().getString("imagePath");

        screenshots = app.screenshots;
        // The extra is parsed to a Uri and searched for by equality; if it is not in the list,
        // indexOf gives -1.
        position = screenshots.indexOf(Uri.parse(uri));
        pager = findViewById(R.id.full_pager);
        ScreenshotPagerAdapter pagerAdapter = new ScreenshotPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        //jump to the selected position right away so we don't see the animation.
        pager.setCurrentItem(position, false);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_full_screenshot, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any other action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
