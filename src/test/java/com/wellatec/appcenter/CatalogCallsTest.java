/*
 * Robolectric tests of catalog code: JSON parsing and validation in AppParser, Parcel round trips
 * of AppInfo, Pair equality, EditorInfoUtils, AppListAdapter grouping and sorting, and AppLauncher
 * labels and URIs. Fixtures come from the ENTRY JSON or the app helper, and describe flattens an
 * AppInfo into one comparable string.
 */
package com.wellatec.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.FragmentActivity;

import app.accessibility.EditorInfoUtils;
import app.catalog.AppInfo;
import app.catalog.AppLauncher;
import app.catalog.AppParser;
import app.catalog.Industry;
import app.listing.AppListResult;
import appcenter.ui.AppListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.Pair;

@RunWith(RobolectricTestRunner.class)
public class CatalogCallsTest {
    /**
     * One complete catalog entry in lenient org.json syntax; tests copy it and drop or spoil
     * single fields. featuredDetail is empty, which shows up as two adjacent spaces in describe
     * output.
     */
    private static final String ENTRY = "{appId:'a.b', url:'https://s/a.b', name:'Ab', description:'d', type:['phone'],"
            + " industry:['ag'], category:'C', icon:'i/a.png', featured:'f/a.png', featuredDetail:'', regionsAvailable:['US'],"
            + " regionsFeatured:[], screenshots:['s/1.png','s/2.png'], releaseDate:'2021-03-15', aVer:'1.0', aVerNum:7,"
            + " contentVer:3}";

    @Test
    public void parserKeepsCompleteEntriesOnly() throws Exception {
        JSONObject noFeatured = new JSONObject(ENTRY);
        noFeatured.remove("featured");
        JSONObject noName = new JSONObject(ENTRY);
        noName.remove("name");
        // Of five entries only the first and the one missing featured survive: a missing name,
        // month 13 and a non-numeric aVerNum each drop their entry.
        JSONObject catalog = new JSONObject().put("apps", new org.json.JSONArray()
                .put(new JSONObject(ENTRY)).put(noName).put(new JSONObject(ENTRY).put("releaseDate", "2021-13-01"))
                .put(new JSONObject(ENTRY).put("aVerNum", "x")).put(noFeatured));
        List<AppInfo> apps = AppParser.JsonAppParser.parseApps(catalog);
        assertEquals(2, apps.size());
        AppInfo app = apps.get(0);
        assertEquals("a.b https://s/a.b Ab d [phone] [ag] C i/a.png f/a.png  [US] [] [s/1.png, s/2.png] 1.0 7 3",
                describe(app));
        assertEquals(AppParser.DATE_FORMAT.parse("2021-03-15"), app.releaseDate);
        // A missing optional image becomes Uri.EMPTY rather than null, the same value parseUri
        // gives for null.
        assertEquals(Uri.EMPTY, apps.get(1).featured);
        assertEquals(Uri.EMPTY, AppParser.JsonAppParser.parseUri(null));
        // A catalog without an apps array fails with JSONException instead of returning an empty
        // list.
        try {
            AppParser.JsonAppParser.parseApps(new JSONObject());
            fail();
        } catch (JSONException expected) {
        }
    }

    /**
     * Fields in a fixed order separated by single spaces; lists print through their toString and
     * null fields as "null".
     */
    private static String describe(AppInfo a) {
        return a.packageName + " " + a.url + " " + a.name + " " + a.description + " " + a.types + " " + a.industries + " "
                + a.category + " " + a.icon + " " + a.featured + " " + a.featuredDetail + " " + a.regionsAvailable + " "
                + a.regionsFeatured + " " + a.screenshots + " " + a.appVersion + " " + a.appVersionNum + " "
                + a.contentVersion;
    }

    private static AppInfo roundTrip(AppInfo app) {
        Parcel parcel = Parcel.obtain();
        app.writeToParcel(parcel, 0);
        // Reading must start from offset 0, since writing leaves the position at the end of the
        // data.
        parcel.setDataPosition(0);
        AppInfo copy = AppInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void appInfoSurvivesAParcelWithNullAndEmptyLists() throws Exception {
        AppInfo full = (AppInfo) AppParser.JsonAppParser.parseApps(new JSONObject("{apps:[" + ENTRY + "]}")).get(0);
        full.summary = "s";
        AppInfo copy = roundTrip(full);
        assertEquals(describe(full), describe(copy));
        assertEquals(full.releaseDate, copy.releaseDate);
        assertEquals("s", copy.summary);

        // A bare AppInfo checks that null lists stay null while an empty list comes back empty,
        // and unset numbers read 0: expected output shows regionsFeatured as [] and contentVersion
        // as 0.
        AppInfo bare = new AppInfo();
        bare.name = "n";
        bare.appVersionNum = 5;
        bare.regionsFeatured = new ArrayList<>();
        copy = roundTrip(bare);
        assertEquals("null null n null null null null null null null null [] null null 5 0", describe(copy));
        assertNull(copy.releaseDate);
    }

    @Test
    public void pairsAreAllEqualAndEditorInfoGetsTheSurroundingText() {
        // Pair equality ignores type arguments: two default pairs are equal, hash to 0 and print
        // as Pair{null null}, yet a string with that text is not equal.
        assertTrue(new Pair<String, Integer>().equals(new Pair<Long, Long>()));
        assertFalse(new Pair<String, Integer>().equals("Pair{null null}"));
        assertEquals(0, new Pair<String, Integer>().hashCode());
        assertEquals("Pair{null null}", new Pair<String, Integer>().toString());

        EditorInfo info = new EditorInfo();
        info.initialSelStart = 2;
        info.initialSelEnd = 4;
        // With selection 2 to 4 in "abcdef", the text splits into "ab" before, "cd" selected and
        // "ef" after.
        EditorInfoUtils.setInitialSurroundingText(info, "abcdef");
        assertEquals("ab", info.getInitialTextBeforeCursor(10, 0).toString());
        assertEquals("cd", info.getInitialSelectedText(0).toString());
        assertEquals("ef", info.getInitialTextAfterCursor(10, 0).toString());
    }

    private static AppInfo app(String name, String category, int year, String... types) {
        AppInfo app = new AppInfo();
        app.name = name;
        app.packageName = name;
        app.category = category;
        // 31_556_952_000 ms is the mean Gregorian year, so year 20 gives a date in 1990 and larger
        // years sort as newer.
        app.releaseDate = new java.util.Date(year * 31_556_952_000L);
        app.types = Arrays.asList(types);
        return app;
    }

    /**
     * Four apps: B and a share a category spelled with different case, c is in another listed
     * category and d's category "Other" is not in the list, which also holds an unused "Empty".
     * Disabled rows, the group headers, are returned with a "# " prefix.
     */
    private static List<String> rows(FragmentActivity activity, int industry, String view) {
        ArrayList<AppInfo> apps = new ArrayList<>(Arrays.asList(app("B", "farm MANAGEMENT", 20), app("a", "Farm management", 21),
                app("c", "Equipment operation", 19), app("d", "Other", 22)));
        ArrayList<String> categories = new ArrayList<>(Arrays.asList("Farm management", "Empty", "Equipment operation"));
        AppListAdapter adapter = new AppListAdapter(activity, Industry.forIndex(activity, industry), view,
                new AppListResult(apps, categories, true), null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.isEnabled(i) ? adapter.getItem(i).name : "# " + adapter.getItem(i).name);
        }
        return names;
    }

    @Test
    public void listAdapterGroupsAllForAgAndSortsTheOtherViews() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // Industry 0 with view All groups by category: headers in name order, Empty skipped for
        // having no apps, d dropped as unlisted, case-insensitive category match puts B under Farm
        // management, and a sorts before B ignoring case.
        assertEquals(Arrays.asList("# Equipment operation", "c", "# Farm management", "a", "B"), rows(activity, 0, "All"));
        // Industry 1 All and Favorites give one flat list by name ignoring case; Newest orders by
        // release date, latest first (22, 21, 20, 19); any other view keeps the input order B, a,
        // c, d.
        assertEquals(Arrays.asList("a", "B", "c", "d"), rows(activity, 1, "All"));
        assertEquals(Arrays.asList("a", "B", "c", "d"), rows(activity, 0, "Favorites"));
        assertEquals(Arrays.asList("d", "a", "B", "c"), rows(activity, 0, "Newest"));
        assertEquals(Arrays.asList("B", "a", "c", "d"), rows(activity, 0, "Other"));
    }

    @Test
    public void launcherLabelsAndUris() {
        Application context = RuntimeEnvironment.getApplication();
        Host.install("p", 9);
        AppInfo web = app("p", "C", 20, "web");
        web.url = Uri.parse("https://w.example/x");
        AppInfo installed = app("p", "C", 20, "phone");
        AppInfo missing = app("q", "C", 20, "phone");
        assertEquals("Launch Open Install", AppLauncher.getOptionLabel(context, web) + " "
                + AppLauncher.getOptionLabel(context, installed) + " " + AppLauncher.getOptionLabel(context, missing));
        assertEquals(9, AppLauncher.getInstalledVersion(context, installed));
        assertEquals(0, AppLauncher.getInstalledVersion(context, missing));
        assertEquals("https://w.example/x", AppLauncher.getAppUri(context, web).toString());
        assertEquals("https://play.google.com/store/apps/details?id=q", AppLauncher.getAppUri(context, missing).toString());
    }

    @Test
    public void parsersOnManyThreadsReadTheSameDates() throws Exception {
        org.json.JSONArray entries = new org.json.JSONArray();
        // Nine entries get dates 2011-01-11 through 2019-09-19 (i = 3 gives "2013-03-13"); a
        // single-threaded parse sets the expected string, then 400 parses on eight threads must
        // each produce it, so shared date parsing must not mix results across threads.
        for (int i = 1; i < 10; i++) entries.put(new JSONObject(ENTRY).put("releaseDate", "20" + (10 + i) + "-0" + i + "-1" + i));
        String catalog = new JSONObject().put("apps", entries).toString();
        String expected = dates(AppParser.JsonAppParser.parseApps(new JSONObject(catalog)));
        List<java.util.concurrent.Future<String>> results = new ArrayList<>();
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(8);
        for (int i = 0; i < 400; i++) {
            results.add(pool.submit(() -> dates(AppParser.JsonAppParser.parseApps(new JSONObject(catalog)))));
        }
        for (java.util.concurrent.Future<String> result : results) assertEquals(expected, result.get());
        pool.shutdown();
    }

    /**
     * Name followed by release time in milliseconds for each app; any null releaseDate throws
     * here.
     */
    private static String dates(List<AppInfo> apps) {
        StringBuilder out = new StringBuilder();
        for (AppInfo app : apps) out.append(app.name).append(app.releaseDate.getTime()).append(' ');
        return out.toString();
    }
}
