package com.wellatec.appcenter.async;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.wellatec.appcenter.AppCenterApplication;
import com.wellatec.appcenter.R;

import appcenter.ui.AppUtils;

import app.catalog.AppInfo;
import app.catalog.AppParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import images.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Attempts to download the latest published set of apps from the App Center
 * Content Provider (ACCP). If anything goes wrong, fallback to previously
 * cached content. The results of the download are broadcast to interested
 * parties. This service can be invoked as often as needed.
 * <p>
 * When updated apps are discovered the service will initiate a refresh of
 * persistently cached assets. This ensures that apps which use the latest
 * content have that content available even when offline mode is entered.
 * <p>
 * Register with a LocalBroadcastManager instance against the Intent Filter defined
 * by ACTION_FILTER to receive messages about the state of the download.
 * <p>
 * The {@link AppsDownloadService#EXTRA_RESULT} extra contains a value appropriate
 * for a given state:
 * <ul>
 *     <li>0 content has been downloaded without updated apps</li>
 *     <li>{@link #RESULT_UPDATE} new content with updated apps or a changed locale</li>
 *     <li>{@link #RESULT_DOWNLOAD} unable to download new content, cache is used</li>
 *     <li>{@link #RESULT_NO_CACHE} unable to download and no cached content</li>
 *     <li>{@link #RESULT_PRELOAD} assets of updated apps to preload</li>
 *     <li>{@link #RESULT_VERSION} downloaded JSON version is not supported</li>
 * </ul>
 * When updated apps are found the preload broadcast contains the {@link Uri}
 * list of their assets.
 * <p>
 * Currently a 2.x version of JSON is expected. When the major version is
 * different the content is considered invalid.
 */
public class AppsDownloadService extends IntentService {
    /**
     * This tag also serves as the broadcast action: ACTION_FILTER and every Intent sent here are
     * built from it, so changing it changes what listeners must register for.
     */
    private static final String LOG_TAG = "AppsDownloadService";

    /**
     * The reason for the broadcast. See the result constants of this service.
     */
    public static final String EXTRA_RESULT = "service.result";

    /**
     * The list of asset urls of updated apps.
     * This is only sent when the EXTRA_RESULT is {@link #RESULT_PRELOAD}.
     */
    public static final String EXTRA_PRELOAD = "service.preload";

    /**
     * The intent filter that can be used to register for broadcast events.
     */
    public static final IntentFilter ACTION_FILTER = new IntentFilter(LOG_TAG);

    /**
     * New content has been downloaded with updated apps or after a locale change.
     */
    public static final int RESULT_UPDATE = 0x01;

    /**
     * Could not download content; cached content exists as a fallback.
     */
    public static final int RESULT_DOWNLOAD = 0x02;

    /**
     * Could not download content and without any cache.
     */
    public static final int RESULT_NO_CACHE = 0x03;

    /**
     * Updated apps found, begin a preload process.
     */
    public static final int RESULT_PRELOAD = 0x04;

    /**
     * JSON version does not match what is expected
     */
    public static final int RESULT_VERSION = 0x05;

    /**
     * Broadcasts the request state.
     */
    public LocalBroadcastManager broadcaster;

    /**
     * IntentService runs onHandleIntent on a worker thread named by this tag, one intent at a
     * time, so the blocking network and file work below stays off the main thread.
     */
    public AppsDownloadService() {
        super(LOG_TAG);
    }

    /**
     * Fetches content from the specified URL with a GET request. You must execute on a non-main thread.
     * Includes a time out setting.
     * @param urlString url for request
     * @return the downloaded data
     * @throws IOException on connection exception
     */
    public static String fetchUrl(final String urlString) throws IOException {
        HttpURLConnection urlConnection = null;
        final URL url = new URL(urlString);

        Log.d(LOG_TAG, String.format("GET %s", urlString));

        try {
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            }
            else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            // Add timeout values to prevent devices from hanging
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // Skips the HTTP cache so each run compares against the content currently published
            // rather than a stored response.
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Each timeout is 5000 ms. The read timeout applies to each blocking read, not to the
            // whole body.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            final int responseCode = urlConnection.getResponseCode();
            final String message = urlConnection.getResponseMessage();

            Log.d(LOG_TAG, String.format("%d %s", responseCode, message));

            // Only 200 counts as success. Any other code, including other 2xx codes, becomes an
            // IOException that the caller treats as a download failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The return value is fully read before the finally block disconnects the
                // connection.
                return AppUtils.readStream(urlConnection.getInputStream());
            }
            else {
                throw new IOException(String.format("failed json request, received %d", responseCode));
            }
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Writes the retrieved json to the cache file.
     * @param fallback the file instance for writing retrieved json
     * @param json the retrieved json
     */
    public static void writeCache(final File fallback, final String json) throws IOException {
        // Opened without append, so an existing cache file is replaced entirely by the new JSON.
        final FileOutputStream os = new FileOutputStream(fallback);
        try {
            // getBytes() uses the platform default charset.
            os.write(json.getBytes());
        }
        finally {
            Log.d(LOG_TAG, String.format("wrote cache file: %s", fallback.getAbsolutePath()));

            os.close();
        }
    }

    /**
     * Compares metadata between remote and cached apps. The current contentVersion
     * information is kept per app in our cache and the JSON provided from the
     * up-to-date source. The logic below determines which apps from the
     * remote data are newer.
     * @param cached cache json data
     * @param server server json data
     * @return the remote apps with a newer contentVersion, or all remote apps without a cache
     * @throws JSONException when json is bad
     */
    public static ArrayList<AppInfo> findUpdatedApps(final JSONObject cached, final JSONObject server)
            throws JSONException {

        ArrayList<AppInfo> updatedApps = new ArrayList<>();
        ArrayList<AppInfo> remoteApps;

        // A parse failure here throws JSONException before any comparison is made.
        remoteApps = AppParser.JsonAppParser.parseApps(server);

        // Without a cache every remote app counts as updated, so a first run preloads all of them.
        // The parser's list is returned as is.
        if (cached == null) {
            updatedApps = remoteApps;
        }
        else {
            final ArrayList<AppInfo> cachedApps = AppParser.JsonAppParser.parseApps(cached);

            // An app is reported when it is missing from the cache or has a higher remote
            // contentVersion. If a package appears twice in the cache, the same remote app can be
            // added twice.
            for (final AppInfo remote : remoteApps) {
                boolean cachedBefore = false;
                for (AppInfo cache : cachedApps) {

                    // Matching apps by their package so we can compare their
                    // contentVersion values. If the remote value is more recent
                    // then we add it to the list of download candidates.
                    if (remote.packageName.equals(cache.packageName)) {
                        cachedBefore = true;
                        int cachedVer = cache.contentVersion;
                        int remoteVer = remote.contentVersion;
                        // For example, cached 3 and remote 4 is reported, while cached 4 and
                        // remote 4 is not.
                        if (remoteVer > cachedVer) {
                            Log.d(LOG_TAG, String.format("found updated app:%s cachedVer:%d serverVer%d", remote.packageName, cachedVer, remoteVer));
                            updatedApps.add(remote);
                        }
                    }
                }
                if (!cachedBefore) {
                    updatedApps.add(remote);
                }
            }
        }
        return updatedApps;
    }

    /**
     * Notify the interested parties about the assets of apps with a more recent content version.
     * @param updatedApps the list of updated apps
     */
    public final void broadcastPreload(final ArrayList<AppInfo> updatedApps) {
        final ArrayList<Uri> assetUris = new ArrayList<>();

        for (AppInfo app : updatedApps) {
            // Only the featured and icon Uris go into the preload list. Uri.EMPTY entries are left
            // out. featuredDetail and screenshots are queued only by cacheAssets.
            if (!Uri.EMPTY.equals(app.featured)) {
                assetUris.add(app.featured);
            }

            if (!Uri.EMPTY.equals(app.icon)) {
                assetUris.add(app.icon);
            }
        }

        final int result = RESULT_PRELOAD;

        Log.d(LOG_TAG, String.format("broadcast result %d", result));

        Intent message = new Intent(LOG_TAG)
                .putExtra(EXTRA_RESULT, result)
                .putParcelableArrayListExtra(EXTRA_PRELOAD, assetUris);
        // broadcaster is assigned in onHandleIntent. Calling this before then fails on a null
        // field.
        broadcaster.sendBroadcast(message);
    }

    /**
     * Send back the result so clients can relay errors as needed.
     * The result field is any of the response values for the broadcast
     * described in the docs for this service.
     * @param result the result of the operation
     */
    public final void broadcastResult(final int result) {
        Log.d(LOG_TAG, String.format("broadcast result %d", result));

        Intent message = new Intent(LOG_TAG).putExtra(EXTRA_RESULT, result);
        broadcaster.sendBroadcast(message);
    }

    /**
     * Cache all assets for referenced apps.
     * @param updatedApps List of apps that should be cached
     */
    public final void cacheAssets(final ArrayList<AppInfo> updatedApps) {
        // Queue the app assets with the image loader so that offline mode has them.
        for (AppInfo app : updatedApps) {
            // An empty list queues nothing.
            ImageLoader imageLoader = ImageLoader.getInstance(this);
            imageLoader.queue(app.icon);
            imageLoader.queue(app.featured);
            imageLoader.queue(app.featuredDetail);

            for (Uri screenshot : app.screenshots) {
                imageLoader.queue(screenshot);
            }
        }
    }

    @Override
    public final void onHandleIntent(final Intent operation) {
        final AppCenterApplication application = (AppCenterApplication)getApplicationContext();
        final File cachedAppsFile = application.appsFile;
        final Locale deviceLocale = Locale.getDefault();
        List<String> acceptedLocales = Arrays.asList(application.getResources().getStringArray(R.array.supportedLanguages));
        String language;

        // The exact locale string is tried first, then the bare language, then English. For
        // example, device de_AT with only "de" supported gives "de".
        if (acceptedLocales.contains(deviceLocale.toString())) {
            language = deviceLocale.toString();
        }
        else if (acceptedLocales.contains(deviceLocale.getLanguage())) {
            language = deviceLocale.getLanguage();
        }
        else {
            language = "en"; // english only as last resort
        }

        // The content environment can be overridden in the preferences.
        final String env = application.preferences.getString("appcenter.pref.env", "https://content.example");

        final String acpUrl = String.format("%s/android/%s/android-apps.json", env, language);
        int result = 0;

        /* Track language info for analytics */
        application.analytics.track("Globalization", "Language_Loaded", language);

        /* track and update locale if different for analytics */
        String currentLocale = application.preferences.getString("appcenter.pref.locale", "not available");
        // The new locale is stored only after its content is cached, so a failed run leaves the
        // change for the next run.
        String locale = Locale.getDefault().toString();

        // The "not available" default never equals a real locale string, so the first run always
        // reports a change.
        final boolean localeChanged = !currentLocale.equals(locale);

        /* track locale if it is different from the previous session */
        if (localeChanged) {
            application.analytics.track("Globalization", "Language_Switched", Locale.getDefault().toString());
        }

        try {
            // Must be assigned before any broadcast method is called. Everything after this relies
            // on it.
            broadcaster = LocalBroadcastManager.getInstance(this);

            // Attempt to download the remote content. Any errors fall back to the cache below.
            final String json = fetchUrl(acpUrl);
            final JSONObject data = new JSONObject(json);
            // A missing "ver" throws JSONException, which is reported as a download failure below.
            final String version = data.getString("ver");

            application.analytics.track("JSON_Versions", "JSON_Protocol_Version", version);

            // For the time being we only allow 2.x content.
            boolean compatible = false;
            try {
                // Only the major part is checked. "2.3" and "2" pass, "20.1" does not. An input
                // like "." splits into an empty array, and the resulting exception leaves
                // compatible false.
                compatible = "2".equals(version.split("\\.")[0]);
            }
            catch (final Exception e) {
                // ignore
            }

            if (!compatible) {
                // Content is not compatible, alert listeners.
                broadcastResult(RESULT_VERSION);
                // Sends only RESULT_VERSION. The final broadcast is skipped and the existing cache
                // file is left untouched.
                return;
            }

            JSONObject cache = null;
            // The contentVersion of the apps can only be compared with the local cache.
            if (cachedAppsFile.exists()) {
                // A cache file that fails to parse counts as no cache, so the download replaces it.
                try {
                    final String cachedJson = AppUtils.readStream(new FileInputStream(cachedAppsFile));
                    cache = new JSONObject(cachedJson);

                    Log.d(LOG_TAG, String.format("cached JSON v%s", cache.getString("ver")));
                }
                catch (final JSONException e) {
                    cache = null;
                }
            }
            else {
                Log.d(LOG_TAG, "cached JSON not available");
            }

            ArrayList<AppInfo> updatedApps = findUpdatedApps(cache, data);

            Log.d(LOG_TAG, String.format("%d app updates found", updatedApps.size()));

            // Even if there is no content to cache we still want to update our content
            // after a locale change.
            if (!updatedApps.isEmpty() || localeChanged) {
                cacheAssets(updatedApps);
                broadcastPreload(updatedApps);
                result = RESULT_UPDATE;
            }
            // Has to come after findUpdatedApps, because it overwrites the cache the comparison
            // reads. A write failure is reported as a download error even after a preload was
            // broadcast.
            writeCache(cachedAppsFile, json);
            application.preferences.edit()
                    .putString("appcenter.pref.locale", locale.toString()).apply();
        }
        catch (final Exception e) {
            // Report the error to clients; the cached content remains the fallback.
            if (cachedAppsFile.exists()) {
                Log.w(LOG_TAG, "download error, fallback to cache", e);
                result = RESULT_DOWNLOAD;
            }
            else {
                Log.w(LOG_TAG, "download error, no cache available", e);
                result = RESULT_NO_CACHE;
            }
        }

        // Reached on success and after caught errors. A result of 0 means content was downloaded
        // without updated apps.
        broadcastResult(result);
    }
}
