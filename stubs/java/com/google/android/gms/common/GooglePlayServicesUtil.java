/* Stand-in for Google Play services' availability check: not the real library; answers from the device's
 * package "com.google.android.gms" and its version code. */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

    /** Minimum version used by the one-argument check: any installed version will do. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return isGooglePlayServicesAvailable(context, GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }

    /** 0 (SUCCESS), 1 (SERVICE_MISSING) or 2 (SERVICE_VERSION_UPDATE_REQUIRED). */
    public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // Only presence and version code are checked; the library also reports a disabled or
        // invalid package with other result codes.
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        return info.versionCode < minApkVersion ? 2 : 0;
    }
}
