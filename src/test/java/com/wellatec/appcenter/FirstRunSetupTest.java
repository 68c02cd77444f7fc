/*
 * Robolectric tests of the first-run setup dialog shown over AppsActivity: an industry page, a
 * consent page and a loading page that tracks the catalog preload. Each test starts a Host with
 * its content server, drives the dialog through list clicks and buttons, and checks that finishing
 * setup restarts the home screen in the chosen industry's theme with setup_complete stored.
 */
package com.wellatec.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import app.setup.SetupDialogFragment;

import com.wellatec.appcenter.async.AppsDownloadService;
import com.wellatec.appcenter.async.CatalogDownloadTest;

import contentserver.ContentServer;

import host.Host;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunSetupTest {
    private Host host;
    private SharedPreferences prefs;

    /**
     * Host.start supplies host.app and host.server; the server is stopped after each test.
     */
    @Before
    public void start() throws Exception {
        host = Host.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    @After
    public void stop() throws Exception {
        host.server.stop();
    }

    private static SetupDialogFragment setup(AppsActivity activity) {
        return (SetupDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("setup");
    }

    private static void pick(SetupDialogFragment setup, int row) {
        ListView list = setup.getDialog().findViewById(R.id.answer_list);
        // The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static void tap(SetupDialogFragment setup, int id) {
        setup.getDialog().findViewById(id).performClick();
    }

    private static String percent(SetupDialogFragment setup) {
        return setup.loadingView.percentText.getText().toString();
    }

    /**
     * Polls up to 100 times, pumping the host by 250 between checks, then fails if the condition
     * still does not hold.
     */
    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) host.pump(250);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Checks the restart result: the top activity is an AppsActivity using the given theme, has no
     * setup dialog, and setup_complete is true.
     */
    private AppsActivity restartedIn(int style) {
        AppsActivity home = (AppsActivity) host.top();
        assertEquals(style, (int) shadowOf(home).callGetThemeResId());
        assertNull(setup(home));
        assertTrue(prefs.getBoolean("appcenter.pref.setup_complete", false));
        return home;
    }

    @Test
    public void firstRunSetsUpTheChosenIndustry() {
        host.launch(LaunchActivity.class, null);
        host.pump(1000);
        AppsActivity first = (AppsActivity) host.top();
        SetupDialogFragment setup = setup(first);
        // The industry page opens first, and the answer is given only after the preload reaches
        // 100%.
        assertSame(setup.industryView, setup.flipper.getCurrentView());
        waitFor(() -> "100%".equals(percent(setup)));
        // Row 1 later yields the Const theme and stores industry 1; answering moves on to the
        // consent page.
        pick(setup, 1);
        assertSame(setup.optInView, setup.flipper.getCurrentView());
        // Yes sets both analytics and crashlytics consent and finishes this activity so a fresh
        // one replaces it.
        tap(setup, R.id.button_yes);
        host.pump(0);
        assertTrue(first.isFinishing());
        String screen = Host.screen(restartedIn(R.style.Const));
        assertTrue(screen, screen.contains("Fleet Tracker") && !screen.contains("Harvest Monitor"));
        assertEquals(1, prefs.getInt("appcenter.pref.industry", 2));
        assertTrue(prefs.getBoolean("appcenter.pref.analytics", false) && prefs.getBoolean("appcenter.pref.crashlytics", false));

        // A second launch must skip setup entirely.
        host.launch(LaunchActivity.class, null);
        host.pump(1000);
        restartedIn(R.style.Const);
    }

    @Test
    public void anAnswerBeforeThePreloadWaitsOnTheLoadingPage() {
        AppsActivity first = host.launch(AppsActivity.class, null);
        SetupDialogFragment setup = setup(first);
        pick(setup, 0);
        // Answering while the preload is still running parks on the loading page at 0%; the
        // activity finishes only once it reaches 100%.
        tap(setup, R.id.button_no);
        assertSame(setup.loadingView, setup.flipper.getCurrentView());
        assertEquals("0%", percent(setup));
        assertFalse(first.isFinishing());
        waitFor(first::isFinishing);
        assertEquals("100%", percent(setup));
        restartedIn(R.style.Ag);
        // No stores analytics consent as false; row 0 gives the Ag theme.
        assertFalse(prefs.getBoolean("appcenter.pref.analytics", true));
    }

    @Test
    public void aFailedDownloadOffersARetry() throws Exception {
        // With the server down the download fails and the loading page shows its retry button.
        host.server.stop();
        AppsActivity first = host.launch(AppsActivity.class, null);
        host.pump(0);
        SetupDialogFragment setup = setup(first);
        pick(setup, 1);
        tap(setup, R.id.button_yes);
        assertSame(setup.loadingView, setup.flipper.getCurrentView());
        assertEquals(View.VISIBLE, setup.loadingView.retryButton.getVisibility());
        ContentServer server = ContentServer.start();
        try {
            // The env preference points later downloads at the new server, so retry succeeds and
            // hides the button.
            prefs.edit().putString("appcenter.pref.env", server.baseUrl()).commit();
            tap(setup, R.id.retry_button);
            assertEquals(View.GONE, setup.loadingView.retryButton.getVisibility());
            waitFor(first::isFinishing);
            restartedIn(R.style.Const);
        } finally {
            server.stop();
        }
    }

    @Test
    public void backClosesTheApp() {
        AppsActivity first = host.launch(AppsActivity.class, null);
        // Back on the setup dialog finishes the activity rather than just dismissing the dialog.
        setup(first).getDialog().onBackPressed();
        host.pump(0);
        assertTrue(first.isFinishing());
    }

    @Test
    public void nothingNewArrivingAfterTheAnswerCompletesSetup() throws Exception {
        // A cached catalog and stored locale leave the preload nothing new to fetch; setup must
        // still complete after the answer.
        AppsDownloadService.writeCache(((AppCenterApplication) host.app).appsFile, CatalogDownloadTest.served());
        prefs.edit().putString("appcenter.pref.locale", "en_US").commit();
        AppsActivity first = host.launch(AppsActivity.class, null);
        SetupDialogFragment setup = setup(first);
        pick(setup, 0);
        tap(setup, R.id.button_yes);
        assertSame(setup.loadingView, setup.flipper.getCurrentView());
        waitFor(first::isFinishing);
        restartedIn(R.style.Ag);
    }

    @Test
    public void aNewVersionAsksOnlyForMissingConsent() throws Exception {
        AppsDownloadService.writeCache(((AppCenterApplication) host.app).appsFile, CatalogDownloadTest.served());
        // Complete setup with both consents and prev_version 26 shows no dialog.
        prefs.edit().putBoolean("appcenter.pref.setup_complete", true).putInt("appcenter.pref.industry", 0)
                .putBoolean("appcenter.pref.analytics", true).putBoolean("appcenter.pref.crashlytics", true)
                .putInt("appcenter.pref.prev_version", 26).commit();
        assertNull(setup(host.launch(AppsActivity.class, null)));

        // Clearing analytics consent alone brings the dialog back with only the consent page.
        prefs.edit().putInt("appcenter.pref.prev_version", 26).putBoolean("appcenter.pref.analytics", false).commit();
        AppsActivity first = host.launch(AppsActivity.class, null);
        SetupDialogFragment setup = setup(first);
        // Industry and loading pages are never created when only consent is missing, so their
        // fields stay null.
        assertNull(setup.industryView);
        assertNull(setup.loadingView);
        assertSame(setup.optInView, setup.flipper.getCurrentView());
        tap(setup, R.id.button_yes);
        host.pump(0);
        assertTrue(prefs.getBoolean("appcenter.pref.analytics", false));
        restartedIn(R.style.Ag);
    }
}
