/*
 * Runs the main catalog screen: a tabbed pager of app lists, a featured-app carousel, a side
 * drawer and the dialogs for first-run setup, updates and environment changes. Every onStart
 * starts AppsDownloadService, and its local broadcasts reach LoadResultReceiver, which refreshes
 * the tab fragments' loaders or restarts this activity's own loader, whose onLoadFinished fills
 * the carousel. Changing industry, finishing setup or picking an environment saves preferences,
 * then finishes this activity and starts a new one, so onCreate reads its state again from
 * preferences. The receiver is registered only between onStart and onStop.
 */
package com.wellatec.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.carousel.AutoScroller;
import app.carousel.CarouselAdapter;
import app.carousel.FeaturedCarouselFragment;
import app.catalog.AppInfo;
import app.catalog.AppLauncher;
import app.catalog.Industry;
import app.listing.AppListLoader;
import app.listing.AppListResult;
import app.listing.ImagePreloader;
import app.setup.SetupDialogFragment;

import appcenter.ui.AppListFragment;
import appcenter.ui.AppUtils;
import appcenter.ui.BaseActivity;

import com.wellatec.appcenter.async.AppsDownloadService;
import com.wellatec.appcenter.carousel.CarouselViewPager;
import com.wellatec.appcenter.view.AppCenterDrawer;
import com.example.android.common.view.SlidingTabLayout;

import imaging.PicassoSetup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class AppsActivity extends BaseActivity implements AppCenterDrawer.Listener,
        FeaturedCarouselFragment.FeaturedCarouselListener, SetupDialogFragment.SetupListener,
        LoaderManager.LoaderCallbacks<AppListResult>, AutoScroller.AutoScrollHost,
        EnvironmentDialogFragment.EnvironmentSelectionListener, UpdateDialogFragment.UpdateDialogListener,
        ComingSoonDialogFragment.ComingSoonDialogListener, ForceUpdateDialogFragment.ForceUpdateDialogListener {

    private static final String TAG = "AppsActivity";

    // preference keys
    static final String KEY_PREF_SETUP = "appcenter.pref.setup_complete";
    /**
     * Written with the same value as KEY_PREF_CRASHLYTICS by onOptInChanged; onCreate asks again
     * after a version change unless both are true.
     */
    public static final String KEY_PREF_ANALYTICS = "appcenter.pref.analytics";
    static final String KEY_PREF_CRASHLYTICS = "appcenter.pref.crashlytics";

    /**
     * Set by onSetupComplete and cleared by onLoadFinished, so the image preload runs only on the
     * first list load after a setup.
     */
    private static final String KEY_IMAGE_PRELOAD = "appdetails.preload";
    private static final String EXTRA_INDUSTRY = "appcenter.activity.industry";

    // adapter to hold view pages
    public TitlesPagerAdapter tabAdapter;
    // detect asset refresh result broadcasts
    public LoadResultReceiver loadReceiver;
    public SetupDialogFragment setupDialog;
    public DrawerLayout drawerLayout;
    public AppCenterDrawer appMenu;
    public LocalBroadcastManager broadcastManager;
    public SharedPreferences prefs;
    public Menu optionsMenu;
    public CarouselViewPager carousel;
    public CarouselAdapter carouselAdapter;
    public AutoScroller carouselScroller;
    /**
     * Guards onTouch so the scroller is restarted once per gesture, not on every ACTION_MOVE;
     * ACTION_UP resets it.
     */
    public boolean autoScrollStarted = false;
    /**
     * Milliseconds; onStart passes carouselDelay as both scroller arguments, while a touch passes
     * carouselInterval first and carouselDelay second.
     */
    public long carouselDelay = 5000L;
    public long carouselInterval = 30000L;
    /**
     * With fewer region-matched apps than this, onLoadFinished turns off carousel paging and side
     * padding.
     */
    public int carouselMinItems = 2;
    public ViewPager pager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_appcenter);

        drawerLayout = findViewById(R.id.drawer);
        // change toggle color when the drawer is opened
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Assumes onCreateOptionsMenu has already stored optionsMenu. The icon is yellow
                // while the right drawer is open and the app bar tint otherwise, matching the tint
                // set when the menu is first built.
                final int color;

                if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                    color = getResources().getColor(R.color.john_wellatec_yellow);
                else
                    color = AppUtils.getAppBarTintColor(AppsActivity.this);
                MenuItem menuItem = optionsMenu.findItem(R.id.action_menu);
                final Drawable icon = menuItem.getIcon();
                // mutate() keeps the color filter from spreading to other users of the same icon
                // drawable.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                menuItem.setIcon(icon);
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        appMenu = findViewById(R.id.app_menu);
        appMenu.setListener(this);
        // The drawer highlights the industry index held in preferences, which switchIndustry,
        // onIndustryPicked and onEnvironmentSelected write.
        appMenu.setActiveIndustry(loadIndustry());

        // Only on a fresh start; after a configuration change the fragment manager restores a
        // dialog that was already showing.
        if (savedInstanceState == null) {

            // three things determine if we show the dialog:
            // 1. apps file exist
            // 2. setup is already complete
            // 3. check if there is new feature released requires additional opt in.
            final File appsFile = getAppCenterApp().appsFile;
            final boolean setupComplete = prefs.getBoolean(KEY_PREF_SETUP, false);
            AppCenterApplication application = getAppCenterApp();
            // The version mark is stored before the comparison, so only the first fresh onCreate
            // after a version change sees newFeatures: prev 0 gives true, and the restart from
            // onSetupComplete then reads 27 and gives false.
            final int prevVer = application.preferences.getInt("appcenter.pref.prev_version", 0);
            // remember the version that last ran
            application.preferences.edit().putInt("appcenter.pref.prev_version", 27).apply();
            final boolean newFeatures = 27 > prevVer;

            // Asks again on a new version unless both opt-ins are already true; for example, crash
            // reporting true and analytics false still asks.
            boolean askAnalytics = newFeatures
                    && !(getAppCenterApp().preferences.getBoolean(KEY_PREF_CRASHLYTICS, false)
                    && getAppCenterApp().preferences.getBoolean(KEY_PREF_ANALYTICS, false));

            // Example: setup done, apps file present and askAnalytics true gives industry false,
            // analytics true and loading false. A missing apps file alone still shows the dialog,
            // with all three flags false.
            if (!appsFile.exists() || !setupComplete || askAnalytics) {
                findViewById(R.id.setup_container).setVisibility(View.VISIBLE);
                boolean showIndustry = !setupComplete;
                boolean showCrash = !setupComplete || askAnalytics;

                // We have a UI container now. Show the setup dialog.
                SetupDialogFragment dialog = new SetupDialogFragment();
                Bundle args = new Bundle();
                args.putBoolean("arg.show.industry", showIndustry);
                args.putBoolean("arg.show.analytics", showCrash);
                args.putBoolean("arg.show.loading", showIndustry);
                dialog.setArguments(args);
                setupDialog = dialog;
                setupDialog.show(getSupportFragmentManager(), "setup");
            }
        }

        // instantiate view pager
        pager = findViewById(R.id.pager);
        // The array order fixes each tab's position, and each title is handed to its
        // AppListFragment and matched again in onPageSelected.
        List<String> titles = Arrays.asList(
                getResources().getStringArray(R.array.views));
        tabAdapter = new TitlesPagerAdapter(getSupportFragmentManager(), titles);
        pager.setAdapter(tabAdapter);

        // assign view pager to sliding tabs
        SlidingTabLayout slidingTabs = findViewById(R.id.sliding_tabs);
        slidingTabs.setViewPager(pager);
        // custom tab layout and its title view
        slidingTabs.setCustomTabView(R.layout.app_list_pager_tab_item, R.id.tab_text);
        slidingTabs.setCustomTabColorizer(new AppsTabColorizer());

        carousel = findViewById(R.id.carousel);
        // Keeps three pages on each side of the current one alive, so neighbouring featured items
        // don't rebuild while swiping.
        carousel.setOffscreenPageLimit(3);
        carousel.setPageMargin(getResources().getDimensionPixelSize(R.dimen.carousel_item_margin));
        carouselScroller = new AutoScroller();
        carouselScroller.host = this;
        // Returns false so the pager still handles the swipe. DOWN or MOVE restarts the scroller
        // once per gesture, and UP clears the guard for the next one.
        carousel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (!autoScrollStarted) {
                            carouselScroller.start(carouselInterval, carouselDelay);
                            autoScrollStarted = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        autoScrollStarted = false;
                        break;
                }
                return false;
            }
        });

        // onCreateLoader below builds the AppListLoader and onLoadFinished receives its
        // AppListResult. No args are passed because onCreateLoader ignores them.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        //log tab selection
        slidingTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index 0 maps to Agriculture_Turf and 1 to Construction_Forestry; any other index
                // is tracked with an empty industry.
                int index = AppsActivity.this.loadIndustry().index;
                String industry = "";
                switch (index) {
                    case 0:
                        industry = "Agriculture_Turf";
                        break;
                    case 1:
                        industry = "Construction_Forestry";
                }
                String view = "";
                Context context = getApplicationContext();
                // Turns the localized tab title back into a fixed label, so events stay the same
                // across languages. An unknown title logs a warning and is still tracked, with an
                // empty view.
                String action = tabAdapter.getPageTitle(position).toString();
                if (context.getString(R.string.app_list_view_all).equals(action)) {
                    view = "All";
                } else if (context.getString(R.string.app_list_view_installed).equals(action)) {
                    view = "Installed";
                } else if (context.getString(R.string.app_list_view_favorites).equals(action)) {
                    view = "Favorites";
                } else if (context.getString(R.string.app_list_view_newest).equals(action)) {
                    view = "Newest";
                } else if (context.getString(R.string.app_list_view_alphabetical).equals(action)) {
                    view = "A_Z";
                } else {
                    Log.w(TAG, String.format("Unrecognized view label: %s", action));
                }
                getAnalytics().track("View", industry, view);
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_apps_list, menu);
        // Kept so the drawer listener can recolor the same item later.
        optionsMenu = menu;

        final MenuItem menuItem = optionsMenu.findItem(R.id.action_menu);
        final Drawable icon = menuItem.getIcon();
        icon.mutate().setColorFilter(AppUtils.getAppBarTintColor(this), PorterDuff.Mode.SRC_IN);
        menuItem.setIcon(icon);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_menu) {
            // The menu item toggles the right-hand drawer, and the event is consumed in both
            // cases.
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                closeDrawer();
            else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the carousel scrolls by itself only while the
        // screen is visible.
        carouselScroller.start(carouselDelay, carouselDelay);
        // A new receiver is registered on each start and removed in onStop, which pairs with it
        // through the loadReceiver field.
        loadReceiver = new LoadResultReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(loadReceiver, AppsDownloadService.ACTION_FILTER);

        Intent downloader = new Intent(this, AppsDownloadService.class);
        // Asks for a catalog refresh on every start; the result comes back as a local broadcast to
        // loadReceiver.
        startService(downloader);
    }

    @Override
    public final void onStop() {
        super.onStop();
        carouselScroller.stop();
        broadcastManager.unregisterReceiver(loadReceiver);
    }

    public final void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public final void switchIndustry(Industry industry) {
        closeDrawer();
        int current = loadIndustry().index;
        int selected = industry.index;
        // reload the screen only when a different industry was picked
        if (current != selected) {
            saveIndustry(selected);
            // Restarting the activity makes onCreate, the loader and the tabs read the newly saved
            // industry.
            finish();
            Intent intent = new Intent(this, AppsActivity.class);
            intent.putExtra(EXTRA_INDUSTRY, industry);
            startActivity(intent);
        }
    }

    @Override
    public final void onActionClick(AppInfo app) {
        // If no store or browser can handle the URI, a toast reports it; the analytics event below
        // is tracked either way.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, AppLauncher.getAppUri(this, app)));
        } catch (Exception e) {
            Log.w(TAG, "cannot install/launch app!", e);
            Toast.makeText(this, getString(R.string.missing_store_or_browser), Toast.LENGTH_LONG).show();
        }
        // The event name depends on whether the package is installed at the moment of the tap.
        String action = AppLauncher.isInstalled(this, app.packageName) ? "Update_From_Ad_Button" : "Install_From_Ad";
        getAnalytics().track("Advertisement_Image", action, app.name);
    }

    @Override
    public final void onSetupComplete() {
        // Arms a single image preload for the first list load after setup. onLoadFinished clears
        // the flag.
        prefs.edit().putBoolean(KEY_IMAGE_PRELOAD, true).apply();
        // The restart runs onCreate again with setup marked complete and the preload flag set for
        // the first list load.
        prefs.edit().putBoolean(KEY_PREF_SETUP, true).apply();
        finish();
        Intent intent = new Intent(this, AppsActivity.class);
        intent.putExtra(EXTRA_INDUSTRY, loadIndustry());
        startActivity(intent);
    }

    @Override
    public final void onIndustryPicked(Industry industry) {
        // Only saves the index; unlike switchIndustry, nothing is restarted here.
        saveIndustry(industry.index);
    }

    @Override
    public final void onRetryRequested() {
        Intent downloader = new Intent(this, AppsDownloadService.class);
        startService(downloader);
    }

    /**
     * The id and args are ignored. Each loader lists all apps for the current industry, using the
     * device country code (for example "US") as the category filter.
     */
    @Override
    public final Loader<AppListResult> onCreateLoader(int id, Bundle args) {
        boolean favoritesOnly = false;
        AppListLoader loader = new AppListLoader(this);
        loader.showFavoritesOnly = favoritesOnly;
        loader.filter = industry;
        loader.showInstalledOnly = false;
        loader.hideSoonApps = false;
        loader.categoryFilter = Locale.getDefault().getCountry();
        loader.tagFilter = null;
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader<AppListResult> loader, AppListResult result) {
        // Only apps whose regionsAvailable holds the device country code stay in the carousel; for
        // example, a device set to "US" drops an app listed only for "DE".
        List<AppInfo> apps = result.apps;
        String locale = Locale.getDefault().getCountry();
        ArrayList<AppInfo> filteredApps = new ArrayList<>();
        for (AppInfo app : apps) {
            if (app.regionsAvailable.contains(locale)) {
                filteredApps.add(app);
            }
        }
        int padding;
        // With 0 or 1 matching apps and carouselMinItems at 2, paging is turned off and the side
        // padding that shows neighbouring items is removed.
        if (filteredApps.size() < carouselMinItems) {
            carousel.setPagingEnabled(false);
            padding = 0;
        } else {
            padding = getResources().getDimensionPixelSize(R.dimen.carousel_item_padding);
        }
        carousel.setPadding(padding, 0, padding, 0);
        carouselAdapter = new CarouselAdapter(getSupportFragmentManager(), filteredApps);
        carousel.setAdapter(carouselAdapter);
        // Starts in the middle of a range 1000 times the list length; for example, 4 apps give
        // 2000, a multiple of 4.
        int babyPosition = filteredApps.size() * 1000 / 2;
        carousel.setCurrentItem(babyPosition);

        // The preload takes images from every loaded app, not only the region-filtered ones.
        if (prefs.getBoolean(KEY_IMAGE_PRELOAD, false)) {
            ArrayList<Uri> images = new ArrayList<>();
            for (AppInfo app : result.apps) {
                images.add(app.featuredDetail);
                images.addAll(app.screenshots);
            }

            float cacheRatio = 0.125f;
            int threshold = 1024;

            // take 12.5% of the max heap, in kb
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() * cacheRatio / 1024.0f);

            Log.d(TAG, String.format("app memory cache: %dkb", cacheSize));
            Log.d(TAG, String.format("preload threshold: %dkb", threshold));

            // Preloads only when cacheSize is at least 2048 kb, which is a max heap of 16 MB or
            // more; threshold is only logged.
            if (cacheSize / 1024 > 1) {
                ImagePreloader preloader = new ImagePreloader(this, null);
                preloader.preload(images);
            }

            // Cleared whether or not the preload ran, so it is tried only once per setup.
            prefs.edit().putBoolean(KEY_IMAGE_PRELOAD, false).apply();
        }
    }

    @Override
    public final void onLoaderReset(Loader<AppListResult> loader) {
        // not implemented
    }

    @Override
    public final void onUpdateClicked(UpdateDialogFragment dialogFragment, AppInfo app) {
        // Same launch as onActionClick, but the dialog is always dismissed afterwards.
        Uri appUri = AppLauncher.getAppUri(this, app);
        Intent installIntent = new Intent(Intent.ACTION_VIEW, appUri);
        try {
            startActivity(installIntent);
        } catch (Exception e) {
            Log.w(TAG, "cannot install/launch app!", e);
            Toast.makeText(this, getString(R.string.missing_store_or_browser), Toast.LENGTH_LONG).show();
        }
        dialogFragment.dismiss();
        getAnalytics().track("Update", "Tap_Update_On_Popup", app.name);
    }

    @Override
    public final void onCloseClicked(UpdateDialogFragment dialogFragment, AppInfo app) {
        // Closing the update popup still opens the app's details screen.
        Intent intent = new Intent(AppsActivity.this, AppInfoActivity.class);
        intent.putExtra("wellatecApp", app);
        startActivity(intent);
        dialogFragment.dismiss();
        getAnalytics().track("Update", "Tap_Close_On_Popup", app.name);
    }

    @Override
    public final void onUpdateClicked() {
        try {
            // Opens this app's own listing by formatting the package name into the store link
            // string.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(getString(R.string.play_store_link), "com.wellatec.appcenter"))));
        } catch (Exception e) {
            Log.w(TAG, "cannot install/launch app!", e);
            Toast.makeText(this, getString(R.string.missing_store_or_browser), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onDismissed() {
        // Dismissing, closing the environment dialog or cancelling (the next three callbacks) each
        // ends the activity.
        finish();
    }

    public final void onEnvironmentDialogClosed() {
        finish();
    }

    @Override
    public final void onDialogCancelled() {
        finish();
    }

    @Override
    public final void onItemClick(AppInfo app) {
        String action;
        AnalyticsTracker tracker = getAnalytics();
        // Apps whose types include "soon" get a popup instead of the details screen.
        if (app.types.contains("soon")) {
            final ComingSoonDialogFragment dialogFragment = new ComingSoonDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("arg.app", app);
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), null);
            action = "Coming_Soon_Popup";
        } else {
            Intent intent = new Intent(this, AppInfoActivity.class);
            intent.putExtra("wellatecApp", app);
            startActivity(intent);
            action = "Details_View_Learn_More";
        }
        tracker.track("Advertisement_Image", action, app.name);
    }

    @Override
    public final void onCloseClicked(ComingSoonDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onOptInChanged(boolean optedIn) {
        AppCenterApplication app = getAppCenterApp();
        // Both keys get the same value, so after opting in, the askAnalytics check in onCreate
        // stays false.
        app.preferences.edit().putBoolean(KEY_PREF_CRASHLYTICS, optedIn).putBoolean(KEY_PREF_ANALYTICS, optedIn)
                .apply();
        app.analytics.setEnabled(optedIn);
    }

    @Override
    public final void onEnvironmentSelected(String environment) {
        AppCenterApplication app = getAppCenterApp();
        Log.d("AppCenterApplication", "set environ: " + environment);
        // The order matters: the image cache is cleared and the apps file deleted before the
        // restart, so the new activity's onCreate sees a missing file and incomplete setup and
        // shows the full setup dialog.
        app.preferences.edit().putString("appcenter.pref.env", environment).apply();

        // clear the image memory cache
        PicassoSetup.memoryCache.evictAll();
        getAppCenterApp().appsFile.delete();

        // Saves industry index 2, which onPageSelected tracks as an empty industry.
        saveIndustry(2);
        prefs.edit().putBoolean(KEY_PREF_SETUP, false).apply();

        // recreate activity
        finish();
        startActivity(new Intent(this, AppsActivity.class));
    }

    /**
     * Adapter for view pager and tabs
     */
    public final class TitlesPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tab titles in display order; getCount, getItem and getPageTitle all index into this
         * list.
         */
        public List<String> titles;

        public TitlesPagerAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public final int getCount() {
            return titles.size();
        }

        @Override
        public final Fragment getItem(int position) {
            // AppListFragment.onCreate reads the tab's title and the industry back from these.
            AppListFragment fragment = new AppListFragment();
            Bundle args = new Bundle();
            args.putString("view", titles.get(position));
            args.putSerializable("industry", industry);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final int getItemPosition(Object object) {
            // clean up the adapter state
            AppListFragment listFragment = (AppListFragment) object;
            if (listFragment != null) {
                listFragment.showLoading();
                LoaderManager.getInstance(listFragment).restartLoader(0, null, listFragment);
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * A local broadcast receiver waiting for load results from the download service
     */
    public final class LoadResultReceiver extends BroadcastReceiver {

        /**
         * Detected a change in the loaded asset; refresh the UI
         * and refresh the data from the local file.
         *
         * @param context The Context in which the receiver is running.
         * @param intent The Intent being received.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra gives -1, which ends in the default branch.
                int result = intent.getIntExtra("service.result", -1);
                Log.d(TAG, String.format("broadcast received: result %d", result));

                switch (result) {

                    // Falls through into case 0, so a refresh also runs case 0's step when
                    // setupDialog is set and isAdded() returns false.
                    case 1:
                        // notify fragment pager to refresh
                        if (tabAdapter != null) {
                            // Broadcasts may arrive off the UI thread path that touches views, so
                            // the adapter refresh is posted to it.
                            runOnUiThread(new AdapterRefreshRunnable(AppsActivity.this));
                        }
                    case 0:
                        // Reloads the carousel only when a setup dialog has been created in this
                        // instance and isAdded() returns false.
                        if (setupDialog != null && !setupDialog.isAdded()) {
                            LoaderManager.getInstance(AppsActivity.this).restartLoader(0, null, AppsActivity.this);
                        }
                        break;
                    // Results 2 and 4 need no action here.
                    case 2:
                    case 4:
                        break;
                    case 3:
                        // if we get to this point on initial setup, it means we let empty data
                        // through the onboarding process
                        if (setupDialog != null && !setupDialog.isAdded()) {
                            Log.wtf(TAG, "allowed empty data to get to the landing page!");
                        }
                        break;
                    case 5:
                        // Shown with empty arguments each time result 5 arrives.
                        final ForceUpdateDialogFragment dialogFragment = new ForceUpdateDialogFragment();
                        Bundle args = new Bundle();
                        dialogFragment.setArguments(args);
                        dialogFragment.show(AppsActivity.this.getSupportFragmentManager(), null);
                        break;
                    default:
                        Log.w(TAG, "unknown load result");
                        break;
                }
            }
        }
    }


}
