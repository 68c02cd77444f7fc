/*
 * Loads the app catalog in the background from the application's JSON apps file. It then narrows
 * the list by whichever public filter fields are set and returns the apps, the category names and
 * the hasApps flag as one AppListResult. The filter fields must be set before a load starts,
 * because loadInBackground reads them at that point. The last result is cached in result, so a
 * restart delivers it at once and reloads only when content changed or nothing is cached. A reset
 * clears that cache.
 */
package app.listing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellatec.appcenter.AppCenterApplication;

import appcenter.ui.AppUtils;

import app.catalog.AppInfo;
import app.catalog.AppLauncher;
import app.catalog.AppParser;
import app.catalog.Industry;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppListLoader extends androidx.loader.content.AsyncTaskLoader<AppListResult>
{
    /**
     * A null or false filter is skipped. The filters run in a fixed order, with category first and
     * tag last.
     */
    public Industry filter = null;
    public boolean showFavoritesOnly = false;
    public  boolean showInstalledOnly = false;
    public boolean hideSoonApps = false;
    public String categoryFilter = null;
    public String tagFilter = null;

    public AppListResult result;
    /**
     * Only applyFilter reassigns this, so it keeps its last value across loads in which no
     * industry filter is set.
     */
    public boolean hasApps = true;

    public AppListLoader(Context context)
    {
        super(context);
    }

    @Override
    public AppListResult loadInBackground()
    {
        // Both lists start empty, so a missing file or any failure still yields a result holding
        // whatever had been assigned before the error.
        ArrayList<AppInfo> apps = new ArrayList<>();
        ArrayList<String> categories = new ArrayList<>();

        try {

            AppCenterApplication application = (AppCenterApplication) getContext().getApplicationContext();
            FileInputStream fis = new FileInputStream(application.appsFile);
            String data = AppUtils.readStream(fis);

            JSONObject appsJson = new JSONObject(data);
            apps = AppParser.JsonAppParser.parseApps(appsJson);

            // the categories are only kept once all of them were read
            ArrayList<String> parsedCategories = new ArrayList<>();
            JSONArray array = appsJson.getJSONArray("categories");

            for (int i = 0, n = array.length(); i < n; i++) {

                parsedCategories.add(array.getString(i));
            }

            categories = parsedCategories;

            // filterByCategory and filterByTag return new lists, while the other steps remove
            // entries from apps in place.
            if (null != categoryFilter) {

                apps = filterByCategory(apps, categoryFilter);
            }

            if (null != filter) {

                applyFilter(apps, filter);
            }

            if (showFavoritesOnly) {

                removeUnfavorited(getContext(), apps);
            }

            if (showInstalledOnly) {

                removeUninstalled(getContext(), apps);
            }

            if (hideSoonApps) {

                removeSoonApps(apps);
            }

            if (null != tagFilter) {

                apps = filterByTag(apps, tagFilter);
            }

        } catch (FileNotFoundException e) {

            // A missing apps file returns empty apps and categories.
            Log.w(tag, "no cache");
        } catch (Exception e) {

            Log.e(tag, "apps list loader error", e);
        }

        return new AppListResult(apps, categories, hasApps);
    }

    /** Called when there is new data to deliver to the client. */
    @Override
    public void deliverResult(AppListResult data)
    {
        // The result is cached even while the loader is stopped, so onStartLoading can deliver it
        // later.
        this.result = data;

        if (isStarted())
        {
            super.deliverResult(data);
        }
    }

    /** Handles a request to start the loader. */
    @Override protected void onStartLoading()
    {
        if (result != null)
        {
            deliverResult(result);
        }

        // The flag is consumed, and the change is kept as processing so a rollback can restore it.
        boolean changed = takeContentChanged();

        // A reload runs only when content changed or nothing is cached yet; otherwise the cached
        // result stands on its own.
        if (changed || null == result)
        {
            forceLoad();
        }
    }

    /** Handles a request to stop the loader. */
    @Override protected void onStopLoading()
    {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /** Handles a request to completely reset the loader. */
    @Override protected void onReset()
    {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Dropping the cache makes the next start force a fresh load.
        result = null;
    }

    public void applyFilter(ArrayList<AppInfo> applist, Industry filter)
    {
        // Matches are collected first and removed afterwards, because removing from the list while
        // iterating over it would throw ConcurrentModificationException.
        ArrayList<AppInfo> removeThese = new ArrayList<>();

        for (AppInfo app : applist)
        {
            if (!app.industries.contains(filter.tag))
            {
                removeThese.add(app);
            }
        }

        applist.removeAll(removeThese);

        // Example: if none of three apps lists the industry's tag, all three are removed and
        // hasApps becomes false.
        hasApps = applist.size() > 0;
    }

    public static ArrayList<AppInfo> filterByCategory(ArrayList<AppInfo> applist, String category)
    {
        ArrayList<AppInfo> matching = new ArrayList<>();

        for (AppInfo app : applist) {

            // Membership in regionsAvailable decides the match, and the original order of applist
            // is kept.
            if (app.regionsAvailable.contains(category)) {

                matching.add(app);
            }
        }

        return matching;
    }

    public static ArrayList<AppInfo> filterByTag(ArrayList<AppInfo> applist, String tag)
    {
        ArrayList<AppInfo> matching = new ArrayList<>();

        for (AppInfo app : applist) {

            // Matching uses regionsFeatured, so a tag absent from every app yields an empty list.
            if (app.regionsFeatured.contains(tag)) {

                matching.add(app);
            }
        }

        return matching;
    }

    public static void removeUnfavorited(Context context, ArrayList<AppInfo> appList)
    {
        List<AppInfo> removeThese = new ArrayList<>();
        // Favorites are booleans keyed by package name, and an absent key reads as false, so that
        // app is removed.
        SharedPreferences settings = context.getSharedPreferences("favorites", 0);

        for (AppInfo app : appList)
            if (!settings.getBoolean(app.packageName, false))
                removeThese.add(app);

        appList.removeAll(removeThese);
    }

    public static void removeSoonApps(ArrayList<AppInfo> appList)
    {
        ArrayList<AppInfo> removeThese = new ArrayList<>();

        // Apps whose types include "soon" are dropped.
        for (AppInfo app : appList)
            if (app.types.contains("soon"))
                removeThese.add(app);

        appList.removeAll(removeThese);
    }

    public static void removeUninstalled(Context context, ArrayList<AppInfo> appList)
    {
        List<AppInfo> removeThese = new ArrayList<>();

        for (AppInfo app : appList)
            if (!AppLauncher.isInstalled(context, app.packageName))
                removeThese.add(app);

        appList.removeAll(removeThese);
    }

    private final static String tag = "AppListLoader";
}
