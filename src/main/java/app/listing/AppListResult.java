/*
 * Holds one load's outcome: the filtered apps, the category names, and a flag that the loader
 * fills from its hasApps field.
 */
package app.listing;

import app.catalog.AppInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppListResult {

    public List<AppInfo> apps;
    public List<String> categories;
    public boolean showCategories;

    public AppListResult(ArrayList<AppInfo> apps, ArrayList<String> categories, boolean showCategories)
    {
        this.apps = apps;
        this.categories = categories;
        this.showCategories = showCategories;
    }

}
