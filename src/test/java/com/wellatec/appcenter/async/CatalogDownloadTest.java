/*
 * Checks the catalog download service against the local content server by collecting every result
 * broadcast with a local receiver and comparing the sequence of EXTRA_RESULT codes per run.
 * serve() replaces the catalog the server hands out with edited JSON, which drives the version
 * check, content-version changes, server failures and cache recovery. After a run the tests also
 * read the preload list from the first broadcast, the cache file's text and per-path hit counts on
 * the server.
 */
package com.wellatec.appcenter.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.AppInfo;
import appcenter.ui.AppUtils;

import com.wellatec.appcenter.AppCenterApplication;
import com.wellatec.appcenter.AppsActivity;
import com.wellatec.appcenter.ForceUpdateDialogFragment;
import com.wellatec.appcenter.LaunchActivity;
import com.wellatec.appcenter.R;

import host.Host;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogDownloadTest {
    /**
     * Path of the catalog on the server, and under "www/" among the test resources.
     */
    static final String CATALOG = "android/en/android-apps.json";

    private Host host;
    private final List<Intent> results = new ArrayList<>();

    public static String served() throws Exception {
        // The unedited catalog text; the cache checks compare it byte for byte with what the
        // service saved.
        return AppUtils.readStream(CatalogDownloadTest.class.getClassLoader().getResourceAsStream("www/" + CATALOG));
    }

    @Before
    public void start() throws Exception {
        host = Host.start();
        // Registered before any test code runs, so broadcasts from launch-time downloads are
        // captured as well.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, AppsDownloadService.ACTION_FILTER);
    }

    @After
    public void stop() throws Exception {
        host.server.stop();
    }

    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        // -1 stands for a broadcast that carries no result code.
        for (Intent intent : results) codes.add(intent.getIntExtra(AppsDownloadService.EXTRA_RESULT, -1));
        return codes;
    }

    private List<Integer> download() {
        // Each run starts from an empty list, so the returned codes belong to this run only;
        // pump(0) delivers its broadcasts first.
        results.clear();
        host.runService(new Intent(host.app, AppsDownloadService.class));
        host.pump(0);
        return codes();
    }

    private List<Uri> preloaded() {
        // Only the first broadcast of the last run is read for the preload list.
        return results.get(0).getParcelableArrayListExtra(AppsDownloadService.EXTRA_PRELOAD);
    }

    private void serve(JSONObject catalog) {
        host.server.put(CATALOG, catalog.toString().getBytes());
    }

    @Test
    public void startDownloadsTheCatalogItsAssetsAndTheCache() throws Exception {
        host.launch(LaunchActivity.class, null);
        host.pump(1000);
        // A launch yields codes 4 then 1, and the preload list holds each app's featured image
        // then its icon, in catalog order.
        assertEquals(Arrays.asList(4, 1), codes());
        JSONObject catalog = new JSONObject(served());
        JSONArray apps = catalog.getJSONArray("apps");
        List<Uri> previews = new ArrayList<>();
        List<String> assets = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            previews.addAll(Arrays.asList(Uri.parse(app.getString("featured")), Uri.parse(app.getString("icon"))));
            assets.addAll(Arrays.asList(app.getString("icon"), app.getString("featured"), app.getString("featuredDetail")));
            for (int j = 0; j < app.getJSONArray("screenshots").length(); j++) {
                assets.add(app.getJSONArray("screenshots").getString(j));
            }
        }
        assertEquals(previews, preloaded());
        // Asset fetches go on after the broadcasts, so this pumps for up to 100 rounds of 250 ms
        // until every icon, featured image, detail image and screenshot has been requested.
        for (int i = 0; i < 100 && !assets.stream().allMatch(a -> host.server.hits(a) > 0); i++) host.pump(250);
        for (String asset : assets) assertTrue(asset, host.server.hits(asset) > 0);
        AppCenterApplication application = (AppCenterApplication) host.app;
        assertEquals(served(), AppUtils.readStream(new FileInputStream(application.appsFile)));

        // An unchanged catalog gives the single code 0.
        assertEquals(Arrays.asList(0), download());
        // Raising app 3's contentVer gives 4, 1 again, and only that app's featured image and icon
        // are preloaded.
        apps.getJSONObject(3).put("contentVer", apps.getJSONObject(3).getInt("contentVer") + 1);
        serve(catalog);
        assertEquals(Arrays.asList(4, 1), download());
        assertEquals(Arrays.asList(Uri.parse("images/featured/parts.png"), Uri.parse("images/icons/parts.png")), preloaded());
        assertEquals(Arrays.asList(0), download());

        // With the server down, the run reports 2 while a cache exists, and 3 once the cache file
        // is gone.
        host.server.stop();
        assertEquals(Arrays.asList(2), download());
        assertTrue(application.appsFile.delete());
        assertEquals(Arrays.asList(3), download());
    }

    @Test
    public void unsupportedVersionAsksForAnUpdate() throws Exception {
        // A catalog with version "3.0" is rejected with code 5 and is never written to the cache.
        serve(new JSONObject(served()).put("ver", "3.0"));
        AppsActivity home = host.launch(AppsActivity.class, null);
        host.pump(0);
        assertEquals(Arrays.asList(5), codes());
        assertFalse(((AppCenterApplication) host.app).appsFile.exists());
        // The setup fragment is not shown; the force-update dialog is shown instead.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("setup"));
        ForceUpdateDialogFragment dialog = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForceUpdateDialogFragment) dialog = (ForceUpdateDialogFragment) fragment;
        }
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.button_update).performClick();
        host.pump(0);
        // The store intent has no handler here, so it ends up in host.unresolved rather than
        // starting anything.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.wellatec.appcenter"),
                host.unresolved.get(0).getData());
        assertFalse(home.isFinishing());
        // Cancelling the dialog finishes the home screen, while Update alone leaves it open.
        dialog.getDialog().cancel();
        host.pump(0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void onlyMajorVersionTwoIsAccepted() throws Exception {
        JSONObject catalog = new JSONObject(served());
        // "20.1" is rejected although it starts with "2", so the whole major number must equal 2;
        // "2.7" is accepted, and a missing "ver" gives code 2.
        serve(catalog.put("ver", "20.1"));
        assertEquals(Arrays.asList(5), download());
        serve(catalog.put("ver", "2.7"));
        assertEquals(Arrays.asList(4, 1), download());
        catalog.remove("ver");
        serve(catalog);
        assertEquals(Arrays.asList(2), download());
    }

    @Test
    public void onlyAppsWithANewerContentVersionAreUpdated() throws Exception {
        JSONObject cached = new JSONObject(served());
        JSONObject server = new JSONObject(served());
        JSONArray apps = server.getJSONArray("apps");
        // With no cached catalog, every server app counts as updated.
        assertEquals(apps.length(), AppsDownloadService.findUpdatedApps(null, server).size());
        // App 0's contentVer goes up and app 1's goes down, and app 2 gets a new appId; only app 0
        // and the new id come back, in server order, so a lower content version never counts.
        apps.getJSONObject(0).put("contentVer", apps.getJSONObject(0).getInt("contentVer") + 1);
        apps.getJSONObject(1).put("contentVer", apps.getJSONObject(1).getInt("contentVer") - 1);
        apps.getJSONObject(2).put("appId", "com.wellatec.new");
        List<String> updated = new ArrayList<>();
        for (AppInfo app : AppsDownloadService.findUpdatedApps(cached, server)) updated.add(app.packageName);
        assertEquals(Arrays.asList(apps.getJSONObject(0).getString("appId"), "com.wellatec.new"), updated);
    }

    @Test
    public void aBrokenCacheIsReplacedByTheDownload() throws Exception {
        AppCenterApplication application = (AppCenterApplication) host.app;
        JSONObject noVersion = new JSONObject(served());
        noVersion.remove("ver");
        // A truncated JSON file and a catalog without "ver" are both treated as no cache: each run
        // gives 4, 1 and overwrites the file with the served catalog.
        for (String broken : new String[] {"{\"apps\": [", noVersion.toString()}) {
            AppsDownloadService.writeCache(application.appsFile, broken);
            assertEquals(Arrays.asList(4, 1), download());
            assertEquals(served(), AppUtils.readStream(new FileInputStream(application.appsFile)));
        }
    }

    @Test
    public void otherLanguagesFallBackToEnglishAndALocaleChangeRefreshes() throws Exception {
        assertEquals(Arrays.asList(4, 1), download());
        // The default locale is reset to US in finally so later tests are not affected.
        Locale.setDefault(Locale.FRANCE);
        try {
            // Under the French locale the service still requests the English path, and a body that
            // is not JSON gives code 2.
            host.server.put(CATALOG, "unavailable".getBytes());
            assertEquals(Arrays.asList(2), download());
            serve(new JSONObject(served()));
            assertEquals(Arrays.asList(4, 1), download());
        } finally {
            Locale.setDefault(Locale.US);
        }
        // The last run preloads nothing, as the content matches the first download; three hits
        // show the English path was fetched once per run.
        assertTrue(preloaded().isEmpty());
        assertEquals(3, host.server.hits(CATALOG));
    }
}
