/*
 * Drives the app's screens end to end under Robolectric, against the local content server that
 * Host starts before each test and stops after it. Each test seeds the default preferences so that
 * setup is skipped, fakes installed packages, launches LaunchActivity and pumps the host loop
 * until AppsActivity is on top. Helpers then click tabs, list rows, carousel pages and menu
 * entries, and read back visible text, fragments and started intents. started() takes recorded
 * starts oldest first, so each read matches the click just before it. Once checkActivities(true)
 * is set, later starts must resolve, and that is how the toast for a missing store or browser is
 * reached.
 */
package com.wellatec.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.carousel.FeaturedCarouselFragment;
import app.catalog.Industry;
import app.listing.AppListLoader;
import app.listing.AppListResult;
import appcenter.ui.AppListFragment;
import appcenter.ui.AppUtils;
import com.wellatec.appcenter.async.AppsDownloadService;
import com.wellatec.isg.legal.eula.EulaActivity;
import com.wellatec.jdfeedback.FeedbackActivity;
import feedback.FeedbackHelper;
import host.Host;
import imaging.PicassoSetup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Per-test harness, replaced in serve(); it holds the application, the content server and the
     * activity stack behind launch, pump and top.
     */
    private Host host;

    @Before
    public void serve() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** The home screen as it opens after a finished setup in the given industry. */
    private AppsActivity start(int industry) {
        // commit() writes synchronously, so the finished-setup flag and the chosen industry are
        // stored before LaunchActivity reads them.
        prefs().edit().putBoolean("appcenter.pref.setup_complete", true).putInt("appcenter.pref.industry", industry)
                .putInt("appcenter.pref.prev_version", 27).putBoolean("appcenter.pref.analytics", true)
                .putBoolean("appcenter.pref.crashlytics", true).putBoolean("appcenter.pref.push", true).commit();
        ((AppCenterApplication) host.app).analytics.setEnabled(true);
        // The download service runs before the launch, so the catalog cache already exists when
        // the home lists load.
        host.runService(new Intent(host.app, AppsDownloadService.class));
        host.launch(LaunchActivity.class, null);
        // A second of loop time lets the launch hand over to the home screen; the cast fails if
        // any other activity is on top.
        host.pump(1000);
        return (AppsActivity) host.top();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    /**
     * Registers the package at the given version; only a launchable package also gets a
     * MAIN/LAUNCHER activity named pkg + ".Main".
     */
    private void install(String pkg, int version, boolean launchable) {
        Host.install(pkg, version);
        if (launchable) {
            // Without this launcher entry the package manager cannot resolve a launch, and the
            // row's action falls back to the store link (the parts checks in the rows test rely on
            // this).
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** The intent the app just started, taken before the host would follow it. */
    private Intent started() {
        // Each call takes the oldest start not yet read, or null when none is left.
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * Clicks the tab at index, idles the main looper so the pager commits the page, then returns
     * the AppListFragment whose viewName equals that page's title; it fails with the title as
     * message.
     */
    private static AppListFragment tab(AppsActivity home, int index) {
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.sliding_tabs);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
        String title = home.tabAdapter.getPageTitle(index).toString();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppListFragment && title.equals(((AppListFragment) f).viewName)) return (AppListFragment) f;
        }
        throw new AssertionError(title);
    }

    private List<String> rows(AppsActivity home, int index) {
        AppListFragment list = tab(home, index);
        // pump(0) lets the list loader deliver before the adapter is read.
        host.pump(0);
        List<String> names = new ArrayList<>();
        // A missing adapter gives an empty list, which is how empty tabs compare equal to
        // Arrays.asList().
        for (int i = 0; list.listView.getAdapter() != null && i < list.listView.getAdapter().getCount(); i++) {
            app.catalog.AppInfo item = (app.catalog.AppInfo) list.listView.getAdapter().getItem(i);
            // Disabled items get a "# " prefix, e.g. "# Farm management" in tab 0, so the expected
            // lists also show which rows cannot be clicked.
            names.add(list.listView.getAdapter().isEnabled(i) ? item.name : "# " + item.name);
        }
        return names;
    }

    private static View row(AppListFragment list, String name) {
        ListView view = list.listView;
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (name.equals(((app.catalog.AppInfo) view.getAdapter().getItem(i)).name)) {
                // A null convertView makes the adapter build a new row view bound to the item, so
                // clicks on it run the real row handlers.
                return view.getAdapter().getView(i, null, view);
            }
        }
        throw new AssertionError(name);
    }

    private static View featured(AppsActivity home, String name) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Carousel pages are fragments, matched here by their feature's name; the page's root
            // view is returned.
            if (f instanceof FeaturedCarouselFragment && name.equals(((FeaturedCarouselFragment) f).feature.name)) {
                return f.getView();
            }
        }
        throw new AssertionError(name);
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Hidden text reads as "", so an expected "" means the view is not visible rather than
        // blank.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private static String shown(Activity activity) {
        // Host.screen renders an activity as text: a "== Name \"title\"" line, then one indented
        // line per visible text.
        return Host.screen(activity);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals label, or null;
     * contentEquals lets a CharSequence with spans compare equal to the plain label.
     */
    private static View find(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // Idling first commits pending fragment transactions such as a dialog just shown or
        // dismissed; null then means no fragment of that type is attached.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Lets the drawer animation run, drawing each frame as a device would. */
    private static void settle(Activity activity) {
        // A 1x1 canvas suffices, because the point is only to call draw, once per 16 ms step for
        // 40 steps (640 ms), so animations that advance while drawing progress.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Whether the image from the content server replaced the placeholder within a few seconds. */
    private boolean fetched(ImageView image) {
        // The image loads off the main thread, so this waits on wall-clock time, pumping 100 ms at
        // a time for up to five seconds, until the drawable's class is PicassoDrawable.
        long deadline = System.currentTimeMillis() + 5000;
        while (!image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) {
            if (System.currentTimeMillis() > deadline) return false;
            host.pump(100);
        }
        return true;
    }

    private static String store(String pkg) {
        // The store link the app is expected to open for a package id.
        return "https://play.google.com/store/apps/details?id=" + pkg;
    }

    @Test
    public void homeShowsCarouselAndTabs() throws Exception {
        // The ops package installed at version 1 and parts at 30002 lead to an Update button on
        // one card and no action button on the other; neither package is launchable.
        install("com.google.android.gms", 12451000, false);
        install("com.wellatec.ops", 1, false);
        install("com.wellatec.parts", 30002, false);
        AppsActivity home = start(0);

        assertEquals(5, home.carouselAdapter.features.size());
        assertTrue(home.carousel.pagingEnabled);
        assertEquals("Update", text(featured(home, "Operations Center"), R.id.action_button));
        assertEquals("Learn More", text(featured(home, "Operations Center"), R.id.app_action));
        assertEquals("", text(featured(home, "Parts Catalog"), R.id.action_button));
        // This relies on the local server answering the image request.
        assertTrue(fetched(featured(home, "Operations Center").findViewById(R.id.image)));
        assertEquals("Coming Soon", text(featured(home, "Harvest Monitor"), R.id.app_action));
        assertEquals("", text(featured(home, "Harvest Monitor"), R.id.action_button));

        // With the interval zeroed and the delay set to a minute, one touch-down must still move
        // the carousel exactly one page; the loop mixes real sleeps with looper idles until the
        // page changes or five seconds pass.
        int page = home.carousel.getCurrentItem();
        home.carouselInterval = 0;
        home.carouselDelay = 60000;
        home.carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long deadline = System.currentTimeMillis() + 5000;
        while (home.carousel.getCurrentItem() == page && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(page + 1, home.carousel.getCurrentItem());

        // Tab 0 groups the industry's apps under disabled category rows, and tab 1 lists only the
        // two installed packages.
        assertEquals(Arrays.asList("# Equipment operation", "Operations Center", "# Farm management", "Field Planner",
                "# Parts and service", "Dealer Locator", "Parts Catalog"), rows(home, 0));
        assertEquals(Arrays.asList("Operations Center", "Parts Catalog"), rows(home, 1));
        // Favorites start empty, and the tab then shows its empty-state message.
        assertEquals(Arrays.asList(), rows(home, 2));
        assertEquals("No favorites yet.", text(tab(home, 2).getView(), R.id.empty));
        assertEquals(Arrays.asList("Parts Catalog", "Operations Center", "Field Planner", "Dealer Locator"), rows(home, 3));
        // The log is cleared just before tab 4 opens, so the first FirebaseAnalytics entry comes
        // from opening that alphabetical tab.
        ShadowLog.clear();
        assertEquals(Arrays.asList("Dealer Locator", "Field Planner", "Operations Center", "Parts Catalog"), rows(home, 4));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString(),
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.matches("A_Z \\{.*action=Agriculture_Turf.*"));
    }

    @Test
    @Config(qualifiers = "en-rAU")
    public void homeWithoutFeaturedAppsStopsPagingAndSaysWhy() {
        AppsActivity home = start(1);
        assertEquals(0, home.carouselAdapter.features.size());
        assertFalse(home.carousel.pagingEnabled);
        assertEquals(0, home.carousel.getPaddingLeft());
        assertEquals(Arrays.asList(), rows(home, 0));
        // The "all" tab and the favorites tab show the same empty message for this industry.
        assertEquals("No construction apps available.", text(tab(home, 0).getView(), R.id.empty));
        assertEquals("No construction apps available.", text(tab(home, 2).getView(), R.id.empty));
    }

    @Test
    public void rowsOfferTheUpdateOnceThenDetailsAndLaunch() {
        install("com.wellatec.ops", 1, true);
        install("com.wellatec.parts", 1, false);
        AppsActivity home = start(0);
        AppListFragment all = tab(home, 0);

        // The first tap on a row with an update shows the update dialog; tapping Update opens the
        // store and closes the dialog.
        row(all, "Operations Center").performClick();
        UpdateDialogFragment update = fragment(home, UpdateDialogFragment.class);
        assertTrue(shown(home).contains("An update for Operations Center is available."));
        update.getView().findViewById(R.id.button_update).performClick();
        assertEquals(store("com.wellatec.ops"), started().getDataString());
        assertEquals(null, fragment(home, UpdateDialogFragment.class));
        // The second tap gets no dialog and goes straight to the details screen, so the offer is
        // shown once per app.
        row(all, "Operations Center").performClick();
        assertEquals(null, fragment(home, UpdateDialogFragment.class));
        host.pump(0);
        assertEquals("Operations Center", ((AppInfoActivity) host.top()).app.name);
        host.top().finish();

        // For parts, closing the dialog instead of updating still opens its details.
        row(all, "Parts Catalog").performClick();
        fragment(home, UpdateDialogFragment.class).getView().findViewById(R.id.button_close).performClick();
        host.pump(0);
        assertEquals("Parts Catalog", ((AppInfoActivity) host.top()).app.name);
        assertEquals(null, fragment(home, UpdateDialogFragment.class));

        // The row's action button reads "Open" for a launchable install and starts that package.
        View open = row(all, "Operations Center").findViewById(R.id.action);
        assertEquals("Open", ((TextView) open).getText().toString());
        open.performClick();
        assertEquals("com.wellatec.ops", started().getComponent().getPackageName());
        // Parts has no launcher entry, so its action button opens the store instead.
        View noLauncher = row(all, "Parts Catalog").findViewById(R.id.action);
        noLauncher.performClick();
        assertEquals(store("com.wellatec.parts"), started().getDataString());
        // The web app's row shows "Launch" and opens its web address.
        View web = row(all, "Dealer Locator").findViewById(R.id.action);
        assertEquals("Launch", ((TextView) web).getText().toString());
        web.performClick();
        assertEquals("https://dealers.example/locator", started().getDataString());
        // From here on, starts must resolve to an activity, so the same click produces the
        // missing-browser toast instead.
        shadowOf(host.app).checkActivities(true);
        web.performClick();
        assertEquals("No app store or web browser found.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Clearing this preferences file makes the update offer appear again for parts; with
        // nothing to resolve the store intent, Update shows the toast and still dismisses the
        // dialog.
        host.app.getSharedPreferences("appcenter.prefs_file.version", 0).edit().clear().commit();
        row(all, "Parts Catalog").performClick();
        fragment(home, UpdateDialogFragment.class).getView().findViewById(R.id.button_update).performClick();
        assertEquals("No app store or web browser found.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, fragment(home, UpdateDialogFragment.class));
    }

    @Test
    public void featuredItemsOpenComingSoonDetailsOrStore() {
        AppsActivity home = start(0);
        // A coming-soon feature opens a dialog with its name, description and supported devices
        // rather than a details screen.
        featured(home, "Harvest Monitor").performClick();
        ComingSoonDialogFragment soon = fragment(home, ComingSoonDialogFragment.class);
        assertTrue(shown(home), shown(home).contains("Harvest Monitor\n  Live yield and moisture while you harvest.\n"
                + "  Available for phone and tablet\n"));
        soon.getView().findViewById(R.id.button_close).performClick();
        assertEquals(null, fragment(home, ComingSoonDialogFragment.class));

        // A tablet-only app's details hide the action button with INVISIBLE, so the layout keeps
        // its space.
        featured(home, "Field Planner").performClick();
        host.pump(0);
        assertTrue(shown(host.top()), shown(host.top()).contains("\"Field Planner\""));
        assertTrue(shown(host.top()).contains("Tablet only"));
        assertEquals(View.INVISIBLE, host.top().findViewById(R.id.action).getVisibility());

        // The web app's details end with its version, web access and a Launch action.
        featured(home, "Dealer Locator").performClick();
        host.pump(0);
        assertTrue(shown(host.top()), shown(host.top()).contains("Version 1.0.0\n  Web accessible\n  Launch\n"));
        // Nothing is installed in this test, so the installed tab shows its empty message.
        assertEquals("No apps installed.", text(tab(home, 1).getView(), R.id.empty));

        // An app that is not installed offers Install on its card, which opens the store.
        View install = featured(home, "Operations Center").findViewById(R.id.action_button);
        assertEquals("Install", ((TextView) install).getText().toString());
        install.performClick();
        assertEquals(store("com.wellatec.ops"), started().getDataString());
    }

    @Test
    public void detailsShowTheAppAndItsActions() {
        // Installed at version 1 and launchable, the app's details show both Open and Update.
        install("com.wellatec.ops", 1, true);
        AppsActivity home = start(0);
        featured(home, "Operations Center").performClick();
        host.pump(0);
        AppInfoActivity details = (AppInfoActivity) host.top();
        // The dump must list, in order, title, a line ending in the year, version, actions, and
        // description; the middle (?s).* skips the header lines.
        assertTrue(shown(details), shown(details).matches("(?s)== AppInfoActivity \"Operations Center\"\n.*"
                + "  Operations Center\n  .*2021\n  Version 4.2.0\n  Open\n  Update\n  Add to Favorites\n"
                + "  Tell Friends\n  Submit Feedback\n  See every machine, field and job in one place.\n"));

        assertTrue(fetched(details.findViewById(R.id.header_image)) && fetched(details.findViewById(R.id.icon)));

        details.findViewById(R.id.update).performClick();
        assertEquals(store("com.wellatec.ops"), started().getDataString());
        details.findViewById(R.id.action).performClick();
        assertEquals("com.wellatec.ops", started().getComponent().getPackageName());
        // Favoriting flips the button label, and the favorites tab at the end of the test then
        // lists the app.
        details.findViewById(R.id.favorite_button).performClick();
        assertEquals("Remove from Favorites", ((TextView) details.findViewById(R.id.favorite_button)).getText().toString());

        // Tell Friends is found by its label, because only its text is known here; it starts a
        // chooser that wraps a send intent with the store link.
        find(details.getWindow().getDecorView(), "Tell Friends").performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Operations Center", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Check out Operations Center: " + store("com.wellatec.ops"),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        find(details.getWindow().getDecorView(), "Submit Feedback").performClick();
        host.pump(0);
        assertTrue(host.top() instanceof FeedbackActivity);
        // Feedback fields 1 and 2 are filled with the app's name and version before the feedback
        // screen opens.
        assertEquals("Operations Center", FeedbackHelper.getField(host.app, 1));
        assertEquals("4.2.0", FeedbackHelper.getField(host.app, 2));
        host.top().finish();

        // Every fragment on the details screen is cast to ScreenshotFragment, so any other
        // fragment type there would throw.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (((ScreenshotFragment) f).imagePath.endsWith("ops-2.png")) ((ScreenshotFragment) f).imageView.performClick();
        }
        host.pump(0);
        FullScreenshotActivity full = (FullScreenshotActivity) host.top();
        // Tapping the second screenshot opens the full-screen pager at index 1, and tapping the
        // full image finishes that activity.
        assertEquals(1, full.pager.getCurrentItem());
        for (Fragment f : full.getSupportFragmentManager().getFragments()) {
            if (((FullScreenshotFragment) f).imagePath.endsWith("ops-2.png")) ((FullScreenshotFragment) f).imageView.performClick();
        }
        assertTrue(full.isFinishing());
        // With unresolved starts now failing, Update on the details screen shows the toast.
        shadowOf(host.app).checkActivities(true);
        details.findViewById(R.id.update).performClick();
        assertEquals("No app store or web browser found.", ShadowToast.getTextOfLatestToast());
        details.finish();

        assertEquals(Arrays.asList("Operations Center"), rows(home, 2));
    }

    @Test
    public void drawerSwitchesIndustryOpensItsScreensAndChangesEnvironment() throws Exception {
        AppsActivity ag = start(0);
        // The menu item opens the right-hand drawer; settle() draws frames so the open animation
        // finishes before isDrawerOpen is read.
        ag.onOptionsItemSelected(ag.optionsMenu.findItem(R.id.action_menu));
        settle(ag);
        assertTrue(ag.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // While the drawer is open, the menu icon carries a PorterDuff tint with this exact color.
        assertEquals(0xFFFFDE00, ((PorterDuffColorFilter) ag.optionsMenu.findItem(R.id.action_menu).getIcon().getColorFilter()).getColor());
        assertEquals(View.VISIBLE, ag.appMenu.industryAgView.findViewById(R.id.icon).getVisibility());
        assertEquals(View.INVISIBLE, ag.appMenu.industryConstView.findViewById(R.id.icon).getVisibility());
        // Choosing the other industry closes the drawer, finishes this home screen and starts a
        // new one for industry 1, which keeps the same app bar tint.
        ag.appMenu.industryConstView.performClick();
        settle(ag);
        assertFalse(ag.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        host.pump(0);
        AppsActivity home = (AppsActivity) host.top();
        assertTrue(ag.isFinishing());
        assertEquals(0xFFFFDE00, AppUtils.getAppBarTintColor(home));
        assertEquals(View.VISIBLE, home.appMenu.industryConstView.findViewById(R.id.icon).getVisibility());
        assertEquals(View.INVISIBLE, home.appMenu.industryAgView.findViewById(R.id.icon).getVisibility());
        assertEquals(Arrays.asList("Dealer Locator", "Fleet Tracker", "Operations Center", "Parts Catalog"), rows(home, 0));

        home.appMenu.eulaView.performClick();
        host.pump(0);
        assertTrue(host.top() instanceof EulaActivity);
        home.appMenu.softwareView.performClick();
        host.pump(0);
        // The licenses screen must load the bundled licenses.html asset exactly as stored.
        assertTrue(shown(host.top()).startsWith("== LegalActivity \"Software Licenses\""));
        WebView page = host.top().findViewById(R.id.content);
        assertEquals(AppUtils.readStream(host.app.getAssets().open("licenses.html")), shadowOf(page).getLastLoadData().data);
        home.appMenu.feedbackView.performClick();
        host.pump(0);
        // The app menu's feedback entry fills in the app's own name and version.
        assertTrue(shown(host.top()), shown(host.top()).contains("Application: AppCenter\nVersion: 3.7.1\n"));
        home.appMenu.locatorView.performClick();
        assertEquals("http://find.example", started().getDataString());
        home.appMenu.shareView.performClick();
        assertEquals("Check out AppCenter: " + store("com.wellatec.appcenter"),
                ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        home.appMenu.analyticsOptinView.performClick();
        host.pump(0);
        assertTrue(host.top() instanceof AnalyticsOptInActivity);
        // After this, the locator entry finds no browser and shows its own toast text.
        shadowOf(host.app).checkActivities(true);
        home.appMenu.locatorView.performClick();
        assertEquals("No web browser found.", ShadowToast.getTextOfLatestToast());

        // A bitmap is put into the memory cache first, so the cache being emptied by the
        // environment switch can be seen.
        PicassoSetup.memoryCache.set("image", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // A long press on the version entry opens the environment picker.
        home.appMenu.versionView.performLongClick();
        DialogFragment environments = fragment(home, EnvironmentDialogFragment.class);
        // The list is reached through the parent of the "QA" label; item 1 is then clicked.
        ListView list = (ListView) find(environments.getDialog().getWindow().getDecorView(), "QA").getParent();
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Switching environment stores its base address, empties the image cache, deletes the
        // catalog file, clears the finished-setup flag and restarts the home screen.
        assertEquals("https://qa-cdn.example", prefs().getString("appcenter.pref.env", null));
        assertEquals(0, PicassoSetup.memoryCache.size());
        assertFalse(((AppCenterApplication) host.app).appsFile.exists());
        assertFalse(prefs().getBoolean("appcenter.pref.setup_complete", true));
        assertTrue(home.isFinishing());
        assertEquals(AppsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void optInScreenSwitchesBothConsentsAndInfoScreenShowsItsTitle() {
        start(0).appMenu.analyticsOptinView.performClick();
        host.pump(0);
        AnalyticsOptInActivity optIn = (AnalyticsOptInActivity) host.top();
        // The opt-in screen loads its text into a WebView as data; the last loaded data is checked
        // for both headings and for having no '%' at all.
        String page = shadowOf(optIn.webView).getLastLoadData().data;
        assertTrue(page, page.contains("Data Sharing") && page.contains("We never collect personal information."));
        assertFalse(page.contains("%"));
        assertTrue(optIn.checkBox.isChecked());
        AnalyticsTracker.FirebaseAnalyticsTracker tracker =
                (AnalyticsTracker.FirebaseAnalyticsTracker) ((AppCenterApplication) host.app).analytics;
        // Tapping the opt-in row clears the checkbox, disables the tracker and sets both the
        // analytics and crashlytics preferences to false together.
        optIn.findViewById(R.id.analytics_optin).performClick();
        assertFalse(optIn.checkBox.isChecked() || tracker.enabled);
        assertFalse(prefs().getBoolean("appcenter.pref.analytics", true) || prefs().getBoolean("appcenter.pref.crashlytics", true));
        // Checking the box again turns the tracker and both preferences back on.
        optIn.checkBox.performClick();
        assertTrue(tracker.enabled && prefs().getBoolean("appcenter.pref.analytics", false)
                && prefs().getBoolean("appcenter.pref.crashlytics", false));

        // The info screen shows the "title" extra both as its title and as its first text line.
        Activity info = host.launch(InfoDeclarationsActivity.class, new Intent().putExtra("title", "Declarations"));
        assertEquals("== InfoDeclarationsActivity \"Declarations\"\n  Declarations\n  Information and Declarations\n", shown(info));
    }

    /**
     * Runs the list loader directly and synchronously, with the same filters a tab would set; the
     * result is three strings: package names, the showCategories flag and the category list.
     */
    private List<String> load(String region, int industry, boolean favorites, boolean installed, boolean soon, String tag) {
        AppListLoader loader = new AppListLoader(host.app);
        loader.categoryFilter = region;
        loader.filter = Industry.forIndex(host.app, industry);
        loader.showFavoritesOnly = favorites;
        loader.showInstalledOnly = installed;
        loader.hideSoonApps = soon;
        loader.tagFilter = tag;
        AppListResult result = loader.loadInBackground();
        List<String> names = new ArrayList<>();
        // substring(13) drops the shared 13-character package prefix, so the ops package compares
        // as "ops".
        for (app.catalog.AppInfo app : result.apps) names.add(app.packageName.substring(13));
        return Arrays.asList(names.toString(), String.valueOf(result.showCategories), result.categories.toString());
    }

    @Test
    public void listLoaderFilters() {
        // The service writes the catalog cache that the loader reads.
        host.runService(new Intent(host.app, AppsDownloadService.class));
        install("com.wellatec.parts", 1, false);
        // Favorites are kept in their own "favorites" preferences file, keyed by package name.
        host.app.getSharedPreferences("favorites", 0).edit().putBoolean("com.wellatec.fieldplan", true).commit();
        String categories = "[Farm management, Equipment operation, Parts and service]";
        // Industry 0 in the US region with no filters lists all five apps, in catalog order, with
        // categories shown.
        assertEquals(Arrays.asList("[ops, fieldplan, parts, harvest, dealer]", "true", categories),
                load("US", 0, false, false, false, null));
        // The industry 1 list with coming-soon apps hidden and the "US" tag has three apps.
        assertEquals("[ops, fleet, parts]", load("US", 1, false, false, true, "US").get(0));
        assertEquals("[fieldplan]", load("US", 0, true, false, true, null).get(0));
        assertEquals("[parts]", load("US", 1, false, true, false, null).get(0));
        // Region "AU" in industry 1 has no apps, and showCategories is false even though the
        // category list stays filled.
        assertEquals(Arrays.asList("[]", "false", categories), load("AU", 1, false, false, false, null));
        ((AppCenterApplication) host.app).appsFile.delete();
        // Without the cache file the loader returns an empty list and empty categories, not an
        // error.
        assertEquals(Arrays.asList("[]", "true", "[]"), load("US", 0, false, false, false, null));
    }
}
