/*
 * Resolves how the catalog UI acts on an app entry: the button label, the URI to open, and whether
 * and at what version the package is installed. Web entries always use their own url; other
 * entries go through the store link and the installed-package checks.
 */
package app.catalog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.wellatec.appcenter.R;

public final class AppLauncher
{

//  Public static
    public static String getOptionLabel(Context context, AppInfo appInfo)
    {
        // Web entries always get the launch label. Others get open if the package is installed,
        // else install.
        return context.getString(
                appInfo.isWeb() ? R.string.launch_option : isInstalled(context, appInfo.packageName)
                    ? R.string.open_option : R.string.install_option);
    }

    /**
     * For non-web entries the package name fills the format placeholder in the play_store_link
     * string resource.
     */
    public static Uri getAppUri(Context context, AppInfo appInfo)
    {
        Uri uri;
        if(appInfo.isWeb())
            uri = appInfo.url;
        else
            uri = Uri.parse(
                    String.format(context.getString(R.string.play_store_link), new Object[] {
                        appInfo.packageName
                    }));
        return uri;
    }

    public static int getInstalledVersion(Context context, AppInfo appInfo)
    {
        try
        {
            // versionCode of the installed package. Any exception, including a package that is not
            // installed, yields 0, so 0 also means not installed.
            return context.getPackageManager().getPackageInfo(appInfo.packageName, PackageManager.GET_META_DATA).versionCode;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    public static boolean isInstalled(Context context, String packageName)
    {
        boolean flag;
        try
        {
            // Only the lookup's success matters; NameNotFoundException is the not-installed
            // answer.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            flag = true;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            flag = false;
        }
        return flag;
    }

}
